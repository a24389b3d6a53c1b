package com.welvabex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvabex.activities.BaseActivity;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.FileDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/** Check-ins of a logged-in device against a server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private static final String DEVICE = "\"username\":\"u\",\"device_id\":1,\"user_id\":1";

    private Server server;
    private DisplayActivity activity;
    private int checkins;

    @Before
    public void start() throws IOException {
        server = new Server();
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "server", "{\"server_url\":\"http://127.0.0.1:" + server.getListeningPort() + "\"}");
        CommonUtil.savePrefData(app, "device_info", "{" + DEVICE + "}");
        activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uploadedLogIsDeletedWhenSendLogIsAbsent() throws Exception {
        File log = new File(FileDetector.getDirLog(), "sendLog.json");
        try (FileWriter w = new FileWriter(log)) {
            w.write("[{\"code\":103}]");
        }
        checkIn("");
        assertFalse("the uploaded log stays to be sent again", log.exists());
    }

    @Test
    public void settingsChangeWithoutGroupKeepsTheCampaign() throws Exception {
        checkIn("");
        CommonUtil.savePrefData(activity, "schedule_json", "[{\"id\":7}]");
        checkIn(",\"device_name\":\"Lobby\"");
        assertEquals("[{\"id\":7}]", CommonUtil.getPrefData(activity, "schedule_json", ""));
    }

    @Test
    public void reconnectChecksInOnlyWhenTheLastCheckInIsOld() throws Exception {
        long interval = AppConfig.CHECKIN_INTERVAL;
        try {
            checkIn("");
            activity.triggerStopHandler(BaseActivity.MSG_ACTION.CHECKIN);
            activity.mInitializecheck.recheckInDevice();
            assertFalse("a check-in just made is repeated", activity.triggerHasHandler(BaseActivity.MSG_ACTION.CHECKIN));

            AppConfig.CHECKIN_INTERVAL = 1;
            Thread.sleep(5);
            activity.mInitializecheck.recheckInDevice();
            assertTrue("an old check-in is not repeated", activity.triggerHasHandler(BaseActivity.MSG_ACTION.CHECKIN));
        } finally {
            AppConfig.CHECKIN_INTERVAL = interval;
        }
    }

    @Test
    public void sameSettingsHoldingAnEmptyObjectAreUnchanged() throws Exception {
        checkIn(",\"restart\":1,\"screen\":{}");
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        activity.mInitializecheck.checkDeviceToServer(); // the same answer again
        String started = "";
        for (int i = 0; i < 200 && !started.contains("UPDATE_SETTING"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
                started += next.getAction() + " " + next.getStringExtra("trigger") + "; ";
        }
        assertTrue(started, started.contains("UPDATE_SETTING"));
        assertFalse("restarted again: " + started, started.contains("RESTART"));
    }

    /** One check-in, as the CHECKIN message runs it, answered with the device settings plus extra fields. */
    private void checkIn(String extra) throws InterruptedException {
        String mark = "\"checkin\":" + (++checkins);
        server.answer = "[{\"type\":\"devicesettings\",\"device_info\":\"true\",\"device_time\":\"\"," + DEVICE + extra + "," + mark + "}]";
        activity.mInitializecheck.checkDeviceToServer();
        for (int i = 0; i < 200 && !CommonUtil.getPrefData(activity, "device_info", "").contains(mark); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no check-in answer", CommonUtil.getPrefData(activity, "device_info", "").contains(mark));
    }

    /** Answers every request with answer and keeps the paths asked. */
    static class Server extends NanoHTTPD {
        volatile String answer = "[]";
        final List<String> paths = new CopyOnWriteArrayList<>();

        Server() throws IOException {
            super("127.0.0.1", 0);
            start();
        }

        @Override
        public Response serve(IHTTPSession session) {
            paths.add(session.getUri());
            try {
                session.parseBody(new HashMap<>());
            } catch (Exception e) {
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer);
        }
    }
}
