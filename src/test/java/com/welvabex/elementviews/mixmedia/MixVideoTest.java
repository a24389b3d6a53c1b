package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.LogDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** A video element on screen and the error check that BaseActivity runs on it. */
@RunWith(RobolectricTestRunner.class)
public class MixVideoTest {

    @Test
    public void deadVideoIsRebuiltTwiceThenGivenUpWithCode390() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        ArrayList<Integer> codes = new ArrayList<>();
        LogDevice.setListener((code, message, time) -> codes.add(code));
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":1,\"sources\":"
                + "[{\"type\":\"video\",\"is_remote\":1,\"url\":\"file:///none.mp4\",\"param_source\":[{\"duration\":-1}]}]}]}"));
        FrameLayout layer = new FrameLayout(activity);
        layer.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        t.display(layer, true);
        for (int pass = 0; pass < 5; pass++) {
            t.checkElements();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        LogDevice.setListener(null);

        assertTrue(codes.toString(), codes.contains(390));
    }
}
