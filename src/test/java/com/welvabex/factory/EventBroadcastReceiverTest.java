package com.welvabex.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Broadcasts Android gives the player's receiver. */
@RunWith(RobolectricTestRunner.class)
public class EventBroadcastReceiverTest {

    @Test
    public void bootCompletedWithAutoBootStartsThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "device_info", "{\"auto_boot\":true}");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("player not started on boot", started);
        assertEquals(DisplayActivity.class.getName(), started.getComponent().getClassName());
    }
}
