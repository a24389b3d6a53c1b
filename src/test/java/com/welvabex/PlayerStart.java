package com.welvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.checkin.StandIn;
import com.welvabex.service.WelvabexService;
import com.welvabex.utils.CommonUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start under Robolectric, its host here (README "Start"): DisplayActivity is
 * created, started and resumed as Android does it, the main looper runs in step with the clock
 * for start.seconds while the app's log goes to stdout, and what the screen shows (the activity
 * and any dialog over it) is written as a PNG to start.png. With start.server set (a URL such as
 * http://127.0.0.1:PORT) the device setting login_server_url is stored first, as a provisioning
 * user would, so the player logs in and checks in there. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String server = System.getProperty("start.server", "");
        if (!server.isEmpty())
            pointAt(RuntimeEnvironment.getApplication(), server);
        StandIn.bindMqttService(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        ServiceController<WelvabexService> service = null; // MQTT and the local web server, once started
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            service = StandIn.runStartedServices(service);
        }
        String png = System.getProperty("start.png", "screen.png");
        screenshot(activity, new File(png));
        System.out.println("PlayerStart: screen written to " + png);
    }

    /**
     * Stores the device settings login_server_url (and secure_ssl false, so URLs stay plain http)
     * in device_info, where Initializecheck.loadDeviceData takes them at the start, and grants the
     * draw-over-apps permission as the user would (without it onResume goes to the background and
     * never schedules the check-in).
     */
    public static void pointAt(Context context, String url) throws Exception {
        String stored = CommonUtil.getPrefData(context, "device_info", "");
        JSONObject info = stored.isEmpty() ? new JSONObject() : new JSONObject(stored);
        info.put("login_server_url", url);
        info.put("secure_ssl", false);
        CommonUtil.savePrefData(context, "device_info", info.toString());
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Draws the activity's window and the dialogs shown over it, centred, into a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
