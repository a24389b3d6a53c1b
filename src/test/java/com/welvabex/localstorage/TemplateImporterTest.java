package com.welvabex.localstorage;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
}
