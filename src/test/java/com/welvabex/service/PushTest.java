package com.welvabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.welvabex.activities.BaseActivity;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.checkin.StandIn;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.utils.CommonUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.PlayerServer;

/**
 * MQTT from the player's start: the device settings' "push" object points WelvabexService (started
 * by the player's PLAYER_STATUS) at a mosquitto broker on 127.0.0.1, and messages on its topic
 * reach the player as com.welvabex.RECEIVED_MSG.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process broker;
    private int port;
    private DisplayActivity activity;
    private ServiceController<WelvabexService> service;
    private MqttClient client;
    private final List<Integer> keys = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Before
    public void startBroker() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startMosquitto();
    }

    @After
    public void stop() throws Exception {
        // Disconnected to the end, so no late callback of this client reaches the next test's one.
        final boolean[] done = {!PushNotification.isConnected()};
        PushNotification.disconnect(new IMqttActionListener() {
            public void onSuccess(IMqttToken token) {
                done[0] = true;
            }

            public void onFailure(IMqttToken token, Throwable exception) {
                done[0] = true;
            }
        });
        waitFor("no disconnect", () -> done[0]);
        PushNotification.removePusher();
        if (client != null && client.isConnected())
            client.disconnect();
        broker.destroy();
        broker.waitFor();
    }

    private void startMosquitto() throws Exception {
        broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("mosquitto did not start on " + port);
    }

    /** The stored push settings, then the player's start; Android starts the service it asks for. */
    private void startPlayer(String driver, String topic) throws Exception {
        startPlayer(driver, topic, "");
    }

    /** As above, with more device settings (",key:value"). */
    private void startPlayer(String driver, String topic, String settings) throws Exception {
        AppConfig.APP_Context = null;
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        StandIn.bindMqttService(app);
        CommonUtil.savePrefData(app, "device_info", "{\"device_id\":1,\"push\":" + push(driver, topic) + settings + "}");
        started(Robolectric.buildActivity(DisplayActivity.class).setup().get());
    }

    /** The player's keys recorded, the services it asked for run until connected, a test client on player/out. */
    private void started(DisplayActivity player) throws Exception {
        activity = player;
        activity.setKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    keys.add(keyCode);
                return true;
            }
        });
        StandIn.loop(30, () -> (service = StandIn.runStartedServices(service)) != null && PushNotification.isConnected());
        waitFor("no connection to the broker", PushNotification::isConnected);
        client = new MqttClient("tcp://127.0.0.1:" + port, "test", new MemoryPersistence());
        client.connect();
        client.subscribe("player/out", (t, m) -> replies.add(new String(m.getPayload())));
    }

    private String push(String driver, String topic) {
        return "{\"server\":\"tcp://127.0.0.1:" + port + "\",\"id\":\"player1\",\"topic\":\"" + topic
                + "\",\"response\":\"player/out\",\"driver\":\"" + driver + "\",\"ConnectionDelay\":0}";
    }

    private void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            service = StandIn.runStartedServices(service);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Published retained, so the player gets it once its subscription is made. */
    private void send(String topic, String payload) throws Exception {
        MqttMessage m = new MqttMessage(payload.getBytes());
        m.setRetained(true);
        client.publish(topic, m);
    }

    private void keyEventReachesThePlayer(String driver) throws Exception {
        startPlayer(driver, "player/in");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"key_event\",\"data\":66}]");
        waitFor("KEY_EVENT 66 not pressed", () -> keys.contains(66));
    }

    @Test
    public void asyncDriverDeliversATriggerToThePlayer() throws Exception {
        keyEventReachesThePlayer("async");
    }

    @Test
    public void syncDriverDeliversATriggerToThePlayer() throws Exception {
        keyEventReachesThePlayer("sync");
    }

    @Test
    public void serviceDriverDeliversATriggerToThePlayer() throws Exception {
        keyEventReachesThePlayer("service");
    }

    @Test
    public void serviceDriverReportsItsFirstConnectAsASuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.bindMqttService(app);
        final List<Boolean> status = new CopyOnWriteArrayList<>();
        PushNotification.initialise(app, new JSONObject(push("service", "player/in")), "1", new PushNotification.MessageProcess() {
            public void connecting() {
            }

            public void disconnected(IMqttToken token, boolean success, Throwable exception) {
            }

            public void connectStatus(boolean success, Throwable exception) {
                status.add(success);
            }

            public void subscribeStatus(boolean success, IMqttToken token, Throwable exception) {
            }

            public void connectComplete(boolean reconnect) {
            }

            public void message(String topic, String message) {
            }

            public void deliveryCompleted(IMqttToken token, boolean complete, Throwable exception) {
            }
        });
        waitFor("no connection reported", () -> PushNotification.isConnected() && !status.isEmpty());
        assertEquals(List.of(true), status);
    }

    @Test
    public void activeCampaignIsAnsweredOnTheResponseTopic() throws Exception {
        startPlayer("async", "player/in");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"ACTIVE_CAMPAIGN\",\"data\":{\"response\":\"player/out\",\"id\":5}}]");
        JSONObject reply = nextReply("active_campaign");
        assertEquals(5, reply.getJSONObject("request").getInt("id"));
        assertEquals(0, reply.getJSONArray("data").length());
    }

    @Test
    public void showDialogIsAcknowledgedOnTheResponseTopic() throws Exception {
        startPlayer("async", "player/in");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"SHOW_DIALOG\",\"data\":{\"response\":\"player/out\",\"message\":\"hi\"}}]");
        JSONObject reply = nextReply("SHOW_DIALOG");
        assertEquals("showing", reply.getString("status"));
    }

    @Test
    public void topicChangeAtCheckInResubscribes() throws Exception {
        startPlayer("async", "player/in");
        CommonUtil.savePrefData(activity, "device_info", "{\"device_id\":1,\"push\":" + push("async", "player/new") + "}");
        WelvabexService.actionUpdateSetting(activity); // as Initializecheck does after a check-in
        send("player/new", "[{\"type\":\"trigger\",\"trigger\":\"KEY_EVENT\",\"data\":67}]");
        waitFor("KEY_EVENT 67 on the new topic not pressed", () -> keys.contains(67));
    }

    /**
     * The server stand-in, whose check-in answers (to the unregistered device, which registers
     * it, and to demo) carry these push settings, and the player started against it.
     */
    private void registerWith(JSONObject push) throws Exception {
        StandIn standIn = new StandIn(folder.newFolder("data"));
        JSONObject json = standIn.json();
        JSONArray checkin = json.getJSONArray("accounts").getJSONObject(0).getJSONArray("checkin");
        checkin.getJSONObject(0).put("push", push);
        StandIn.write(new File(standIn.data, "server.json"), json.put("unregistered", checkin).toString());
        started((DisplayActivity) standIn.start());
    }

    @Test
    public void pushSettingsOfTheRegistrationConnect() throws Exception {
        JSONObject push = new JSONObject(push("async", "player/in"));
        push.remove("ConnectionDelay"); // the default 1 s
        registerWith(push);
    }

    @Test
    public void lostBrokerIsReconnectedAtTheNextCheckIn() throws Exception {
        registerWith(new JSONObject(push("async", "player/in")));
        client.disconnect();
        broker.destroy();
        broker.waitFor();
        waitFor("the lost broker is still reported connected", () -> !PushNotification.isConnected());
        startMosquitto();
        activity.mInitializecheck.checkDeviceToServer(); // demo's check-in: the registration's settings
        waitFor("no reconnect", PushNotification::isConnected);
        client.connect();
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"KEY_EVENT\",\"data\":66}]");
        waitFor("KEY_EVENT 66 not pressed after the reconnect", () -> keys.contains(66));
    }

    @Test
    public void pagePublishesAndGetsTheMessages() throws Exception {
        startPlayer("async", "player/in");
        MixWeb web = new MixWeb(activity);
        web.setWebview(new WebView(activity));
        web.prepareSource(); // shown, as its element shows it
        web.startSource();
        MixWeb.JavaScriptInterface android = web.new JavaScriptInterface(web);
        android.monitorNotification("onPush");
        shadowOf(Looper.getMainLooper()).idle();

        android.sendNotification("player/out", "{\"type\":\"page\"}");
        nextReply("page");

        send("player/in", "[{\"type\":\"note\"}]");
        WebView view = (WebView) web.getChildAt(0);
        waitFor("the page got no message", () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("note"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSentScaledToTheAskedSize() throws Exception {
        startPlayer("async", "player/in");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"SCREENSHOT\",\"data\":{\"response\":\"player/out\",\"width\":80,\"height\":45}}]");
        byte[] jpeg = Base64.getMimeDecoder().decode(nextReply("image").getString("data"));
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(80, image.getWidth());
        assertEquals(45, image.getHeight());
    }

    @Test
    public void scheduleDataIsAnsweredWithTheStoredSchedule() throws Exception {
        CommonUtil.savePrefData(RuntimeEnvironment.getApplication(), "schedule_json", "[{\"id\":7}]");
        startPlayer("async", "player/in", ",\"username\":\"u\",\"user_id\":1"); // a logged-in device loads it
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"SCHEDULE_DATA\",\"data\":{\"response\":\"player/out\"}}]");
        assertEquals(7, nextReply("schedule_data").getJSONArray("data").getJSONObject(0).getInt("id"));
    }

    @Test
    public void rebootIsAcknowledgedOnTheResponseTopic() throws Exception {
        startPlayer("async", "player/in");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"REBOOT\",\"data\":{\"response\":\"player/out\"}}]");
        JSONObject reply = nextReply("REBOOT");
        assertEquals("rebooting", reply.getString("status"));
        assertEquals("success", reply.getString("result"));
        assertEquals(1, shadowOf(activity.getSystemService(PowerManager.class)).getTimesRebooted());
    }

    @Test
    public void failedRebootIsReportedAsAnError() throws Exception {
        // The device's reboot broadcast carries an extra that cannot be decoded.
        startPlayer("async", "player/in", ",\"reboot_setting\":{\"intent\":\"x.REBOOT\",\"extras\":{\"k_Base64\":\"a\"}}");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"REBOOT\",\"data\":{\"response\":\"player/out\"}}]");
        assertEquals("error", nextReply("REBOOT").getString("result"));
    }

    @Test
    public void playerStatusIsPublishedOnTheResponseTopic() throws Exception {
        startPlayer("async", "player/in");
        send("player/in", "[{\"type\":\"trigger\",\"trigger\":\"PLAYER_STATUS\"}]");
        JSONObject status = nextReply("player_status");
        assertEquals(BaseActivity.CURRENT_STATUS, status.getInt("status"));
        assertFalse(status.getBoolean("online"));
    }

    @Test
    public void checkInReportsTheConnection() throws Exception {
        File data = folder.newFolder("data");
        String device = "\"username\":\"u\",\"user_id\":1";
        Files.write(new File(data, "server.json").toPath(), ("{\"accounts\":[{\"username\":\"u\",\"checkin\":[{"
                + "\"type\":\"devicesettings\",\"device_info\":\"true\",\"device_id\":1," + device + ",\"push\":"
                + push("async", "player/in") + "}]}]}").getBytes(StandardCharsets.UTF_8));
        int serverPort;
        try (ServerSocket free = new ServerSocket(0)) {
            serverPort = free.getLocalPort();
        }
        PlayerServer server = new PlayerServer(data, serverPort).begin();
        try {
            CommonUtil.savePrefData(RuntimeEnvironment.getApplication(), "server",
                    "{\"server_url\":\"http://127.0.0.1:" + serverPort + "\"}");
            startPlayer("async", "player/in", "," + device);
            activity.mInitializecheck.checkDeviceToServer(); // as the CHECKIN message runs it
            File requests = new File(data, "received/requests.jsonl");
            waitFor("no check-in with push_connected true", () -> requests.exists() && new String(
                    readAll(requests), StandardCharsets.UTF_8).contains("\"push_connected\":\"true\""));
        } finally {
            server.stop();
        }
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** The next reply of the given type on player/out. */
    private JSONObject nextReply(String type) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            service = StandIn.runStartedServices(service);
            String r = replies.poll(25, TimeUnit.MILLISECONDS);
            if (r != null && new JSONObject(r).optString("type").equals(type))
                return new JSONObject(r);
        }
        throw new AssertionError("no " + type + " reply; got " + replies);
    }
}
