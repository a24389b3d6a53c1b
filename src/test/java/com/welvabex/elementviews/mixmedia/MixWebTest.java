package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvabex.activities.DisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web element in the running player, driven through its page's Android interface. */
@RunWith(RobolectricTestRunner.class)
public class MixWebTest {

    @Test
    public void hasWebHttpRequestOnlyOnceThePageRegistersARoute() {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        MixWeb web = new MixWeb(activity);
        assertFalse(web.hasWebHttpRequest());

        web.new JavaScriptInterface(web).serverRoute("/hello", "onHello", "get");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(web.hasWebHttpRequest());
    }
}
