package com.welvabex.checkin;

import static com.welvabex.checkin.StandIn.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvabex.R;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.PlayerStart;
import com.welvabex.common.AppConfig;
import com.welvabex.utils.FileDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PlayerServer;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server stand-in's data folder: the lookup answers this server, the account's device check
     * (param=6) answers a "pin" record with the sample campaign's URL; the sample is a schedule file
     * of one template with an image (its media file is downloaded) shown by schedule.
     */
    private PlayerServer server(String url, int port) throws Exception {
        File data = tmp.newFolder("data");
        File files = new File(data, "files");
        new File(files, "media").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(files, "media/sample.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject template = new JSONObject().put("user_template_id", 1).put("user_template_name", "sample")
                .put("width", 1280).put("height", 720).put("modified_time", "2025-06-01 09:00:00")
                .put("elements", new JSONArray().put(new JSONObject().put("element_id", 1).put("type", "image")
                        .put("x", 0).put("y", 0).put("w", 1280).put("h", 720)
                        .put("sources", new JSONArray().put(new JSONObject().put("type", "image")
                                .put("url", url + "/media/sample.png").put("is_remote", 0)
                                .put("size", new File(files, "media/sample.png").length())
                                .put("param_source", new JSONArray().put(new JSONObject().put("duration", -1)))))));
        Files.write(new File(files, "sample.json").toPath(), new JSONArray()
                .put(new JSONObject().put("type", "templates").put("templates", new JSONArray().put(template)))
                .put(new JSONObject().put("type", "schedules").put("schedules", new JSONArray().put(new JSONObject()
                        .put("schedule_id", 1).put("user_template_id", 1).put("require_schedule", 2)
                        .put("overlap_mode", 3).put("sche_layer", 1))))
                .toString().getBytes(StandardCharsets.UTF_8));
        JSONObject json = new JSONObject()
                .put("getserver", new JSONArray().put(new JSONObject().put("type", "device")
                        .put("device_info", "change server").put("server_url", url)))
                .put("unregistered", new JSONArray().put(new JSONObject().put("type", "display").put("show", "login")))
                .put("accounts", new JSONArray().put(new JSONObject().put("username", "demo").put("password", "secret")
                        .put("diagnostics", new JSONArray().put(new JSONObject().put("type", "pin").put("status", true)
                                .put("message", "Device known").put("schedule_url", url + "/sample.json")))));
        Files.write(new File(data, "server.json").toPath(), json.toString(1).getBytes(StandardCharsets.UTF_8));
        return new PlayerServer(data, port).begin();
    }

    private static Dialog shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null)
                return dialog;
        return null;
    }

    @Test
    public void diagnosticRunsItsFiveChecksAndShowsEachResult() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port;
        PlayerServer server = server(url, port);
        try {
            AppConfig.APP_Context = null;
            PlayerStart.pointAt(RuntimeEnvironment.getApplication(), url);
            DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
            assertTrue("login dialog", loop(30, () -> shown(R.id.loginUsername) != null));
            Dialog login = shown(R.id.loginUsername);
            ((TextView) login.findViewById(R.id.loginUsername)).setText("demo");
            login.findViewById(R.id.btnDiagnostic).performClick();
            assertTrue("diagnostic dialog", loop(5, () -> shown(R.id.layContent) != null));
            Dialog diagnostic = shown(R.id.layContent);
            View done = diagnostic.findViewById(R.id.btnDone), exit = diagnostic.findViewById(R.id.btnExit);
            boolean ended = loop(60, () -> done.getVisibility() == View.VISIBLE || exit.getVisibility() == View.VISIBLE);
            ViewGroup items = diagnostic.findViewById(R.id.layContent);
            List<String> results = new ArrayList<>();
            for (int i = 0; i < items.getChildCount(); i++)
                results.add(((TextView) items.getChildAt(i).findViewById(R.id.txtName)).getText() + ": "
                        + ((TextView) items.getChildAt(i).findViewById(R.id.txtResponse)).getText());
            assertTrue("checks ended", ended);
            assertEquals(results.toString(), View.VISIBLE, done.getVisibility()); // Exit when a check fails
            assertTrue(results.get(0), results.get(0).startsWith("Network connection: LAN IP: "));
            assertEquals("Server connection: " + url, results.get(1));
            assertEquals("Device registration: Device known", results.get(2));
            assertTrue(results.get(3), results.get(3).contains("100%") && results.get(3).endsWith("Successful"));
            assertTrue(new File(FileDetector.getDirElement("image"), "sample.png").isFile());
            assertEquals("Sample campaign: sample", results.get(4));
            // check 5 shows the sample on the screen; Done takes it away and it stays away
            assertTrue("sample shown", loop(10, () -> StandIn.showing(activity).equals(Arrays.asList("sample")) && !activity.isSplashScreenShown()));
            done.performClick();
            loop(3, () -> false);
            assertEquals(Arrays.asList(), StandIn.showing(activity));
            assertTrue(activity.isSplashScreenShown());
        } finally {
            server.stop();
        }
    }
}
