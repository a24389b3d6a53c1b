package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvabex.activities.BaseActivity;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Template;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Elements that MixWeb's page API and BaseActivity's SET_ACTIVE_SOURCE look up by id. */
@RunWith(RobolectricTestRunner.class)
public class MixWebElementsTest {

    static Template template(int id, int elementId) throws Exception {
        return new Template(new JSONObject("{\"user_template_id\":" + id + ",\"width\":1920,\"height\":1080,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":" + elementId + "}]}"));
    }

    @Test
    public void elementOfAnyTemplateLayerIsFound() throws Exception {
        Robolectric.buildActivity(DisplayActivity.class).setup();
        BaseActivity activity = AppConfig.APP_Context; // the activity MixWeb looks in
        ArrayList<Template> shown = new ArrayList<>();
        activity.createLayerCampaign(template(1, 11), shown, true);
        activity.createLayerCampaign(template(2, 22), shown, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(22, MixWeb.getElementById(22).element_id);
        assertEquals(11, MixWeb.getElementById(11).element_id);
    }
}
