package com.welvabex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** A fresh device that starts offline asks to open the network settings. */
@RunWith(RobolectricTestRunner.class)
public class OnlineHelpTest {

    @Test
    public void freshOfflineDeviceShowsTheOnlineHelp() {
        AppConfig.APP_Context = null;
        ShadowSettings.setCanDrawOverlays(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no online help", help);
        assertTrue(help.isShowing());
        assertEquals("Internet Connection required", shadowOf(help).getTitle().toString());
        assertTrue(activity.mInitializecheck.hideOnlineHelpDialog());
    }
}
