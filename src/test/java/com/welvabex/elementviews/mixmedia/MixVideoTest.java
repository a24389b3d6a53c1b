package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.elementviews.MixElement;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.LogDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** A video element on screen and the error check that BaseActivity runs on it. */
@RunWith(RobolectricTestRunner.class)
public class MixVideoTest {

    static Template template(String source) throws Exception {
        return new Template(new JSONObject("{\"user_template_id\":1,\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":1,"
                + "\"sources\":[" + source + "]}]}"));
    }

    static FrameLayout show(Template t, Activity activity, boolean prepared) {
        FrameLayout layer = new FrameLayout(activity);
        layer.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        t.display(layer, prepared);
        return layer;
    }

    @Test
    public void thumbOfVideoIsTheFrameAtTheAskedSecond() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        File video = new File(FileDetector.getDirElement() + "/video/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 5000000L,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Template t = template("{\"type\":\"video\",\"url\":\"clip.mp4\",\"param_source\":[{\"duration\":-1}]}");
        show(t, activity, false);

        String thumb = ((MixElement) t.getElement(1)).generateThumbSources(5).getJSONObject(0).getString("thumb_path");
        assertTrue(thumb, new File(thumb).length() > 0);
    }

    @Test
    public void deadVideoIsRebuiltTwiceThenGivenUpWithCode390() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        ArrayList<Integer> codes = new ArrayList<>();
        LogDevice.setListener((code, message, time) -> codes.add(code));
        Template t = template("{\"type\":\"video\",\"is_remote\":1,\"url\":\"file:///none.mp4\",\"param_source\":[{\"duration\":-1}]}");
        show(t, activity, true);
        for (int pass = 0; pass < 5; pass++) {
            t.checkElements();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        LogDevice.setListener(null);

        assertTrue(codes.toString(), codes.contains(390));
    }
}
