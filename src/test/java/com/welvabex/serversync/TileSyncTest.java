package com.welvabex.serversync;

import static com.welvabex.checkin.StandIn.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.welvabex.activities.BaseActivity;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.FileDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/** A video wall of two 960x540 tiles; this player is tile 2 (right), the master tile 1 is a peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TileSyncTest {

    @Test
    public void tileIsScaledShiftedAndFollowsThePeer() throws Exception {
        AppConfig.APP_Context = null;
        ServerSocket master = new ServerSocket(0);
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Application app = RuntimeEnvironment.getApplication();
        JSONObject tile = new JSONObject().put("layout", new JSONObject("{\"number_of_device\":2,\"max_rows\":1,"
                + "\"max_cols\":2,\"base_width\":960,\"base_height\":540,\"tile_col_gap\":0}"))
                .put("devices", new JSONArray()
                        .put(new JSONObject().put("device_id", 1).put("parent_id", 1).put("pos_row", 1).put("pos_col", 1)
                                .put("remoteip", "127.0.0.1").put("port", master.getLocalPort()))
                        .put(new JSONObject().put("device_id", 2).put("parent_id", 1).put("pos_row", 1).put("pos_col", 2)
                                .put("remoteip", "127.0.0.1").put("port", port)));
        CommonUtil.savePrefData(app, "device_info", new JSONObject().put("device_id", 2).put("device_tile", tile).toString());
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        FrameLayout layers = (FrameLayout) activity.getTemplateView();
        assertEquals(2f, layers.getScaleX(), 0.001f);
        assertEquals(1f, layers.getScaleY(), 0.001f);
        assertEquals(-960f, layers.getTranslationX(), 0.001f);

        // one element over the whole wall: its corner is on the master's tile, so this tile follows
        String blank = "{\"type\":\"blank\",\"param_source\":[{\"duration\":1000}]}";
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":960,\"height\":540,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":7,"
                + "\"sources\":[" + blank + "," + blank + "," + blank + "]}]}"));
        activity.createLayerCampaign(t, new ArrayList<Template>(), true);
        idle(3);
        ViewAnimator flipper = (ViewAnimator) ((FrameLayout) layers.getChildAt(0)).getChildAt(0);
        assertEquals("a follower tile does not advance by itself", 0, flipper.getDisplayedChild());

        send(port, "[{\"type\":\"element\",\"elements\":[{\"element_id\":7,\"action\":\"GO_TO_VIEW\",\"active_index\":1}]}]");
        assertTrue("peer's slide message not followed", waitFor(flipper, 1));

        activity.triggerHandler(BaseActivity.MSG_ACTION.REQUEST_TILE_SYNC);
        idle(1);
        master.setSoTimeout(5000);
        JSONObject update = null;
        while (update == null || !update.getString("type").equals("update")) // skip the notices sent at the start
            try (Socket s = master.accept(); InputStream in = s.getInputStream()) {
                update = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0);
            }
        assertEquals("update", update.getString("type"));
        assertEquals(2, update.getJSONObject("from").getInt("device_id"));
        send(port, "[{\"type\":\"element\",\"elements\":[{\"element_id\":7,\"action\":\"GO_TO_VIEW\",\"active_index\":2}]}]");
        assertTrue("master's answer not followed", waitFor(flipper, 2));
        master.close();
        SyncListener.stop();
    }

    private static void send(int port, String message) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port); OutputStream out = s.getOutputStream()) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean waitFor(ViewAnimator flipper, int child) throws Exception {
        for (int i = 0; i < 50 && flipper.getDisplayedChild() != child; i++) {
            Thread.sleep(100);
            idle(0);
        }
        return flipper.getDisplayedChild() == child;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + 1000L * seconds));
    }

    @Test
    public void videoFollowsThePeersPosition() throws Exception {
        AppConfig.APP_Context = null;
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        JSONObject tile = new JSONObject().put("layout", new JSONObject("{\"number_of_device\":2,\"max_rows\":1,"
                + "\"max_cols\":2,\"base_width\":960,\"base_height\":540,\"tile_col_gap\":0}"))
                .put("devices", new JSONArray()
                        .put(new JSONObject().put("device_id", 1).put("parent_id", 1).put("pos_row", 1).put("pos_col", 1)
                                .put("remoteip", "127.0.0.1").put("port", 9))
                        .put(new JSONObject().put("device_id", 2).put("parent_id", 1).put("pos_row", 1).put("pos_col", 2)
                                .put("remoteip", "127.0.0.1").put("port", port)));
        CommonUtil.savePrefData(RuntimeEnvironment.getApplication(), "device_info", new JSONObject().put("device_id", 2)
                .put("device_tile", tile).put("video_player", "android").toString());
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        File clip = new File(FileDetector.getDirElement() + "/video/clip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        Template t = new Template(new JSONObject("{\"user_template_id\":1,\"width\":960,\"height\":540,"
                + "\"user_template_name\":\"t\",\"modified_time\":\"1\",\"elements\":[{\"element_id\":7,"
                + "\"sources\":[{\"type\":\"video\",\"url\":\"clip.mp4\",\"source_list_id\":9,"
                + "\"param_source\":[{\"duration\":-1}]}]}]}"));
        activity.createLayerCampaign(t, new ArrayList<Template>(), true);
        idle(2);
        VideoView video = find(activity.getTemplateView(), VideoView.class);
        assertTrue("video playing", video != null && video.isPlaying());

        send(port, "[{\"type\":\"video\",\"videos\":[{\"source_list_id\":9,\"is_playing\":true,\"current_position\":5000}]}]");
        for (int i = 0; i < 50 && video.getCurrentPosition() != 5000; i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals("peer's video position not followed", 5000, video.getCurrentPosition());
        SyncListener.stop();
    }
}
