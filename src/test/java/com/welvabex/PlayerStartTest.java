package com.welvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvabex.activities.DisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** The program's start, as scripts/start.sh does it: a fresh device shows the splash screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStartTest {

    @Test
    public void freshDeviceShowsSplashScreenNotLoggedIn() throws Exception {
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
        assertEquals("v2.6.62", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        String deviceLine = ((TextView) activity.findViewById(R.id.txtdeviceinfo)).getText().toString();
        assertTrue(deviceLine, deviceLine.startsWith(activity.getString(R.string.notloggedin)));

        File png = File.createTempFile("screen", ".png");
        PlayerStart.screenshot(activity, png);
        assertTrue(png.length() > 0);
    }

    /** As when the lite build finishes in onCreate because the full app is installed. */
    @Test
    public void playerClosedBeforeItIsShownClosesCleanly() {
        Robolectric.buildActivity(DisplayActivity.class).create().destroy();
    }
}
