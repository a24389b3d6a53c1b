package com.welvabex.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.LogDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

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

    @Test
    public void packageUsbAndStartAppEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogDevice.setEnable(true); // an earlier test may leave the diagnostic's pause of the log
        ArrayList<Integer> codes = new ArrayList<>();
        ArrayList<String> messages = new ArrayList<>();
        LogDevice.setListener((code, message, time) -> {
            codes.add(code);
            messages.add(message);
        });
        // Robolectric does not deliver these to the manifest filter with their package data, so as Android calls it:
        new EventBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")));
        new EventBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.welvabex")));
        shadowOf(Looper.getMainLooper()).idle();
        LogDevice.setListener(null);
        assertTrue("package removal not logged: " + codes, codes.contains(138));
        PackageInfo own = app.getPackageManager().getPackageInfo("com.welvabex", 0);
        String version = own.versionName + " (" + own.versionCode + ")";
        assertTrue("own update not logged as " + version + ": " + messages, messages.get(codes.indexOf(135)).contains(version));

        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean forwarded = false;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            forwarded |= "com.welvabex.USB_DEVICE_ATTACHED".equals(i.getAction());
        assertTrue("USB event not forwarded", forwarded);

        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        app.sendBroadcast(new Intent("com.welvabex.START_APP").putExtra("package_name", "com.other.app"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("START_APP did not launch", started);
        assertEquals("com.other.app", started.getComponent().getPackageName());
    }
}
