package com.welvabex.utils;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.elementviews.Template;
import com.welvabex.elementviews.mixmedia.Players.MixAudioExo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JSON settings as the elements read them. */
@RunWith(RobolectricTestRunner.class)
public class JSONHandlerTest {

    @Test
    public void audioSourceWithoutParamSourceStaysAudio() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\","
                + "\"elements\":[{\"element_id\":1,\"sources\":[{\"type\":\"audio\",\"url\":\"a.mp3\"}]}]}"));
        FrameLayout layer = new FrameLayout(activity);
        layer.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        t.display(layer, false);

        assertTrue(layer.getChildAt(0).getClass().getName(), layer.getChildAt(0) instanceof MixAudioExo);
    }
}
