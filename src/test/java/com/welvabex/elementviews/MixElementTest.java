package com.welvabex.elementviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.welvabex.activities.DisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** An element with several sources, displayed as its template shows it. */
@RunWith(RobolectricTestRunner.class)
public class MixElementTest {

    @Test
    public void fadeToNextSourceKeepsOutgoingSourceDrawn() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        String blank = "{\"type\":\"blank\",\"param_source\":[{\"duration\":%d}]}";
        Template t = TemplateTest.template("[{\"element_id\":1,\"element_setting\":{\"transition\":\"fade\"},"
                + "\"sources\":[" + String.format(blank, 1000) + "," + String.format(blank, -1) + "]}]");
        FrameLayout layer = new FrameLayout(activity);
        layer.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        t.display(layer, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        ViewAnimator flipper = (ViewAnimator) layer.getChildAt(0);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(flipper.getInAnimation() instanceof AlphaAnimation);
        assertFalse(flipper.getOutAnimation() instanceof AlphaAnimation);
    }
}
