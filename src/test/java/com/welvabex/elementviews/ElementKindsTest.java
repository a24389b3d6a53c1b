package com.welvabex.elementviews;

import static com.welvabex.checkin.StandIn.find;
import static com.welvabex.checkin.StandIn.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvabex.R;
import com.welvabex.checkin.StandIn;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGif;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGlide;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageStd;
import com.welvabex.utils.FileDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Each element kind shows what its source names: the campaign is served by the server stand-in,
 * the player logs in and DisplayActivity shows it (README "Element kinds").
 */
@RunWith(RobolectricTestRunner.class)
public class ElementKindsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandIn mStandIn;

    @Before
    public void startServer() throws Exception {
        mStandIn = new StandIn(tmp.newFolder("data"));
    }

    @After
    public void stopServer() {
        mStandIn.server.stop();
    }

    /** A source of the type; a url names a file in the stand-in's media folder. */
    private JSONObject source(String type, String file, JSONObject param) throws Exception {
        JSONObject source = new JSONObject().put("type", type)
                .put("param_source", new JSONArray().put(param == null ? new JSONObject().put("duration", -1) : param));
        if (file != null)
            source.put("url", mStandIn.url + "/media/" + file).put("save_name", file).put("is_remote", 0)
                    .put("size", new File(mStandIn.files(), "media/" + file).length());
        return source;
    }

    private static JSONObject element(int id, int x, int y, int w, int h, JSONObject... sources) throws Exception {
        return new JSONObject().put("element_id", id).put("type", "mix")
                .put("x", x).put("y", y).put("w", w).put("h", h).put("sources", new JSONArray(sources));
    }

    /** Serves one template of the elements with the device settings, logs in and waits until the splash is gone. */
    private Activity show(JSONObject settings, JSONObject... elements) throws Exception {
        mStandIn.serve(true, settings, StandIn.template(1, elements));
        Activity activity = mStandIn.login();
        assertTrue("campaign shown", loop(60, () -> activity.findViewById(R.id.splashscreen).getVisibility() != View.VISIBLE
                && ((ViewGroup) activity.findViewById(R.id.templatelayout)).getChildCount() > 0));
        return activity;
    }

    private static ViewGroup layer(Activity activity) {
        return activity.findViewById(R.id.templatelayout);
    }

    private File media(String name, byte[] bytes) throws Exception {
        File file = new File(mStandIn.files(), "media/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private File png(String name, int color) throws Exception {
        File file = new File(mStandIn.files(), "media/" + name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 1x1 GIF. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    private static Bitmap bitmapOf(ImageView view) {
        return view != null && view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * image_player std decodes the picture itself; a .gif goes to the GIF view, whose library
     * runs up to loading its native decoder (libpl_droidsonroids_gif.so), which this host lacks.
     */
    @Test
    public void imageStdAndGif() throws Exception {
        png("red.png", Color.RED);
        media("anim.gif", GIF);
        mStandIn.serve(true, new JSONObject().put("image_player", "std"), StandIn.template(1,
                element(1, 0, 0, 640, 720, source("image", "red.png", null)),
                element(2, 640, 0, 640, 720, source("image", "anim.gif", null))));
        Activity activity = mStandIn.login();
        try {
            loop(60, () -> false);
            fail("the GIF's native library was loaded");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("libpl_droidsonroids_gif.so"));
        }
        assertNotNull(find(layer(activity), MixImageGif.class));
        assertTrue(new File(FileDetector.getDirElement("image"), "anim.gif").isFile());
        assertTrue("std bitmap", loop(30, () -> bitmapOf(find(find(layer(activity), MixImageStd.class), ImageView.class)) != null));
        Bitmap bitmap = bitmapOf(find(find(layer(activity), MixImageStd.class), ImageView.class));
        assertEquals(Color.RED, bitmap.getPixel(8, 8));
    }

    /** image_player glide (the default) loads the picture through Glide into its ImageView. */
    @Test
    public void imageGlide() throws Exception {
        png("green.png", Color.GREEN);
        Activity activity = show(new JSONObject(), element(1, 0, 0, 1280, 720, source("image", "green.png", null)));
        assertTrue("glide drawable", loop(30, () -> {
            MixImageGlide glide = find(layer(activity), MixImageGlide.class);
            return glide != null && find(glide, ImageView.class) != null && find(glide, ImageView.class).getDrawable() != null;
        }));
        ImageView view = find(find(layer(activity), MixImageGlide.class), ImageView.class);
        Bitmap bitmap = bitmapOf(view);
        assertNotNull(view.getDrawable().toString(), bitmap);
        assertEquals(Color.GREEN, bitmap.getPixel(8, 8));
    }
}
