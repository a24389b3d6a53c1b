package com.welvabex.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvabex.PlayerStart;
import com.welvabex.R;
import com.welvabex.activities.BaseActivity;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Template;
import com.welvabex.service.WelvabexService;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PlayerServer;

/**
 * The server stand-in (stubs/server/PlayerServer) on a free port with the given data folder and
 * one account (demo / secret, PIN 1234), and what tests do with it: start the player pointed at it
 * as PlayerStart does it with start.server, log in, and serve a campaign of templates.
 */
public class StandIn {

    public final PlayerServer server;
    public final File data;
    public final String url;

    public StandIn(File data) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        this.data = data;
        url = "http://127.0.0.1:" + port;
        JSONObject login = new JSONObject().put("type", "device").put("device_info", "true")
                .put("username", "demo").put("user_id", 7).put("device_id", 11)
                .put("device_time", "2025-06-01 10:00:00").put("secure_ssl", false);
        JSONObject checkin = new JSONObject(login.toString()).put("padding_h", 24).put("checkin_interval", 180000);
        JSONObject json = new JSONObject()
                .put("getserver", new JSONArray().put(new JSONObject().put("type", "device")
                        .put("device_info", "change server").put("server_url", url)))
                .put("unregistered", new JSONArray().put(new JSONObject().put("type", "display").put("show", "login")))
                .put("refused", "Invalid user name or password")
                .put("accounts", new JSONArray().put(new JSONObject().put("username", "demo")
                        .put("password", "secret").put("pin", "1234")
                        .put("login", new JSONArray().put(login))
                        .put("checkin", new JSONArray().put(checkin))));
        write(new File(data, "server.json"), json.toString(1));
        server = new PlayerServer(data, port).begin();
        AppConfig.APP_Context = null; // a new activity per test, as at a fresh start
    }

    /** DisplayActivity started as PlayerStart does it with start.server. */
    public Activity start() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PlayerStart.pointAt(RuntimeEnvironment.getApplication(), url);
        return Robolectric.buildActivity(DisplayActivity.class).setup().get();
    }

    /** The player started and logged in as demo. */
    public Activity login() throws Exception {
        Activity activity = start();
        if (!loop(30, () -> loginDialog() != null))
            throw new AssertionError("no login dialog");
        submit(loginDialog(), "demo", "secret");
        return activity;
    }

    /** The folder the stand-in serves files from (GET /a answers files/a). */
    public File files() {
        File files = new File(data, "files");
        new File(files, "media").mkdirs();
        return files;
    }

    public JSONObject json() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, "server.json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Serves the templates as a campaign: cache.json (cache number 3, or without cacheno), a
     * schedule file that shows every template together (layer by order), and the account's login
     * and check-in answers with group_id, cache_url, schedule_urls, a short cache_interval and
     * the given device settings.
     */
    public void serve(boolean cacheno, JSONObject settings, JSONObject... templates) throws Exception {
        File files = files();
        JSONObject cache = new JSONObject().put("type", "groupsetting");
        if (cacheno)
            cache.put("cacheno", 3);
        write(new File(files, "cache.json"), new JSONArray().put(cache).toString());
        JSONArray schedules = new JSONArray();
        for (int i = 0; i < templates.length; i++)
            schedules.put(new JSONObject().put("schedule_id", i + 1)
                    .put("user_template_id", templates[i].getInt("user_template_id"))
                    .put("require_schedule", 2).put("overlap_mode", 3).put("sche_layer", i + 1));
        write(new File(files, "schedule.json"), new JSONArray()
                .put(new JSONObject().put("type", "templates").put("templates", new JSONArray(templates)))
                .put(new JSONObject().put("type", "schedules").put("schedules", schedules)).toString());

        JSONObject json = json();
        JSONObject account = json.getJSONArray("accounts").getJSONObject(0);
        for (String key : new String[]{"login", "checkin"}) {
            JSONObject answer = account.getJSONArray(key).getJSONObject(0).put("group_id", 5).put("group_name", "demo group")
                    .put("cache_url", url + "/cache.json").put("cache_interval", 3000)
                    .put("schedule_urls", new JSONArray().put(new JSONObject()
                            .put("url", url + "/schedule.json").put("cache", 3)));
            for (Iterator<String> names = settings.keys(); names.hasNext(); ) {
                String name = names.next();
                answer.put(name, settings.get(name));
            }
        }
        write(new File(data, "server.json"), json.toString(1));
    }

    /** A 1280x720 template of the given elements. */
    public static JSONObject template(int id, JSONObject... elements) throws Exception {
        return new JSONObject().put("user_template_id", id).put("user_template_name", "t" + id)
                .put("width", 1280).put("height", 720).put("modified_time", "2025-06-01 09:00:00")
                .put("elements", new JSONArray(elements));
    }

    /** Runs the main looper in small steps (AsyncTasks run on real threads) until done or timeout. */
    public static boolean loop(long seconds, BooleanSupplier done) throws Exception {
        return loop(seconds, 100, done);
    }

    /** As loop(seconds, done), the looper's clock moving stepMillis a step. */
    public static boolean loop(long seconds, long stepMillis, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (done.getAsBoolean())
                return true;
        }
        return false;
    }

    /** The names of the templates the player shows. */
    public static List<String> showing(BaseActivity activity) {
        List<String> names = new ArrayList<>();
        for (Template template : activity.getActiveTemplates())
            names.add(template.name);
        return names;
    }

    /**
     * What Android does with the intents the player passed to startService: runs those for
     * WelvabexService on one service, made on the first, and returns it.
     */
    public static ServiceController<WelvabexService> runStartedServices(ServiceController<WelvabexService> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(WelvabexService.class.getName()))
                continue;
            if (service == null)
                service = Robolectric.buildService(WelvabexService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }

    /** Android binds paho's MqttService (declared in the manifest) for the push driver "service". */
    public static void bindMqttService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
    }

    public static Dialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.loginUsername) != null)
                return dialog;
        return null;
    }

    public static void submit(Dialog dialog, String user, String password) {
        ((TextView) dialog.findViewById(R.id.loginUsername)).setText(user);
        ((TextView) dialog.findViewById(R.id.loginPassword)).setText(password);
        dialog.findViewById(R.id.submit).performClick();
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The first view of the class in the tree (depth first). */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
