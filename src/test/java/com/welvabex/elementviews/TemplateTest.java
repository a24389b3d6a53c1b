package com.welvabex.elementviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Template rules as BaseActivity uses them: a template built from its JSON and displayed. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

    static Template template(String elements) throws Exception {
        return new Template(data(elements));
    }

    private static JSONObject data(String elements) throws Exception {
        return new JSONObject("{\"user_template_id\":1,\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":" + elements + "}");
    }

    @Test
    public void videoDisableChecksEveryElementAfterVideoThenImage() throws Exception {
        Robolectric.buildActivity(DisplayActivity.class).setup();
        AppConfig.APP_Context.mInitializecheck.setDeviceInfo("video_disable", true);
        try {
            Template t = template("[{\"sources\":[{\"type\":\"video\"},{\"type\":\"image\"}]},"
                    + "{\"sources\":[{\"type\":\"video\"}]}]");
            assertTrue(t.isDisabled());
        } finally {
            AppConfig.APP_Context.mInitializecheck.setDeviceInfo("video_disable", false);
        }
    }

    /** An element without sources (a text) does not end the check, and a reload checks again. */
    @Test
    public void videoDisableIsCheckedPastElementsWithoutSourcesAndOnEachLoad() throws Exception {
        Robolectric.buildActivity(DisplayActivity.class).setup();
        AppConfig.APP_Context.mInitializecheck.setDeviceInfo("video_disable", true);
        try {
            Template t = template("[{\"element_id\":1},{\"sources\":[{\"type\":\"video\"}]}]");
            assertTrue(t.isDisabled());
            t.loadData(data("[{\"element_id\":1},{\"sources\":[{\"type\":\"image\"}]}]"));
            assertFalse(t.isDisabled());
        } finally {
            AppConfig.APP_Context.mInitializecheck.setDeviceInfo("video_disable", false);
        }
    }

    @Test
    public void longestElementIsTheOneWithTheLongestDuration() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        Template t = template("[{\"element_id\":1,\"duration\":30000},{\"element_id\":2,\"duration\":10000}]");
        FrameLayout layer = new FrameLayout(activity);
        layer.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        t.display(layer, false);

        assertEquals(1, t.getLongestElements().element_id);
    }
}
