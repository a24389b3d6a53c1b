package com.welvabex.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGlide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist built from a USB folder of pictures, videos and music. */
@RunWith(RobolectricTestRunner.class)
public class TemplateImporterTest {

    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    @Test
    public void onePictureWithMusicPlaysBoth() throws Exception {
        usb.newFile("photo.jpg");
        usb.newFile("song.mp3");

        JSONArray playlist = TemplateImporter.createBasicTemplate(usb.getRoot().getAbsolutePath(), RuntimeEnvironment.getApplication());

        JSONArray elements = playlist.getJSONObject(0).getJSONArray("templates").getJSONObject(0).getJSONArray("elements");
        assertEquals(2, elements.length());
        JSONObject picture = elements.getJSONObject(1).getJSONArray("sources").getJSONObject(0);
        assertEquals("photo.jpg", picture.getString("name"));
    }

    @Test
    public void folderPicturesAreWhereTheImagePlayersLook() throws Exception {
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        usb.newFile("photo.jpg");

        JSONArray playlist = TemplateImporter.createBasicTemplate(usb.getRoot().getAbsolutePath(), activity);

        JSONObject picture = playlist.getJSONObject(0).getJSONArray("templates").getJSONObject(0).getJSONArray("elements")
                .getJSONObject(0).getJSONArray("sources").getJSONObject(0);
        assertTrue(new MixImageGlide(activity).getSavedRemoteFile(picture).exists());
    }
}
