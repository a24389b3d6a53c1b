package com.welvabex.factory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The check-in's install_app records handed to the welvabex service. */
@RunWith(RobolectricTestRunner.class)
public class AutoInstallTest {

    private DisplayActivity activity;

    @Before
    public void start() throws Exception {
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        installServiceAndApp(activity.getPackageManager());
    }

    /** The welvabex service, with its receiver of UPDATE_APK, and com.example.app version 5. */
    public static void installServiceAndApp(android.content.pm.PackageManager packageManager) throws Exception {
        ShadowPackageManager pm = shadowOf(packageManager);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        app.versionCode = 5;
        pm.installPackage(app);
        PackageInfo service = new PackageInfo();
        service.packageName = "com.welvabex.service";
        pm.installPackage(service);
        ComponentName receiver = new ComponentName("com.welvabex.service", "com.welvabex.service.Receiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("com.welvabex.service.UPDATE_APK"));
    }

    /** The last UPDATE_APK sent to the service, or null. */
    public static Intent updateApk() {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.welvabex.service.UPDATE_APK".equals(intent.getAction()))
                found = intent;
        return found;
    }

    private void install(int version) {
        new AutoInstall(activity, null, "[{\"package_name\":\"com.example.app\",\"apk_version\":" + version
                + ",\"use_service\":true,\"url_download\":\"http://127.0.0.1/app.apk\"}]", true);
    }

    @Test
    public void installedVersionIsNotSentForInstallAgain() {
        install(5);
        assertNull(updateApk());
    }

    @Test
    public void newerVersionIsSentForInstall() {
        install(6);
        assertNotNull(updateApk());
    }
}
