package com.welvabex.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvabex.R;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The login dialog of a fresh device and its diagnostic checks, against a login server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {

    @Test
    public void diagnosticServerLookupAsksTheLoginServerOnce() throws Exception {
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        CheckInTest.Server server = new CheckInTest.Server();
        try {
            Arrays.fill(AppConfig.URL_SERVER_LOGINS, "http://127.0.0.1:" + server.getListeningPort());
            activity.mInitializecheck.showLoginDialog();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDiagnostic).performClick();

            // the lookup (check 1) finds no server, so the checks stop there
            for (int i = 0; i < 120 && (server.paths.isEmpty() || i < 40); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Arrays.asList(AppConfig.URL_GET_SERVER), server.paths);
        } finally {
            server.stop();
        }
    }
}
