package com.welvabex.checkin;

import static com.welvabex.checkin.StandIn.find;
import static com.welvabex.checkin.StandIn.loginDialog;
import static com.welvabex.checkin.StandIn.loop;
import static com.welvabex.checkin.StandIn.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvabex.PlayerStart;
import com.welvabex.R;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.dialogs.PinDialog;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImage;
import com.welvabex.elementviews.mixmedia.MixText;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.FileDetector;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.PlayerServer;

/**
 * Registration and check-in against the server stand-in (stubs/server/PlayerServer), started here
 * on a free port with a temporary data folder; the player is pointed at it as PlayerStart does it
 * with start.server (device setting login_server_url).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandIn mStandIn;
    private PlayerServer mServer;
    private File mData;
    private String mUrl;

    @Before
    public void startServer() throws Exception {
        mStandIn = new StandIn(tmp.newFolder("data"));
        mServer = mStandIn.server;
        mData = mStandIn.data;
        mUrl = mStandIn.url;
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** DisplayActivity started as PlayerStart does it with start.server. */
    private Activity start() throws Exception {
        return mStandIn.start();
    }

    private String deviceInfo() {
        return CommonUtil.getPrefData(RuntimeEnvironment.getApplication(), "device_info", "");
    }

    private String received() throws Exception {
        File file = new File(mData, "received/requests.jsonl");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void registration() throws Exception {
        start();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        Dialog dialog = loginDialog();
        submit(dialog, "demo", "secret");
        assertTrue("settings stored", loop(30, () -> deviceInfo().contains("\"username\":\"demo\"")));
        assertTrue("dialog closed", loop(5, () -> !dialog.isShowing()));
        assertTrue(received().contains("\"uknow\":\"secret\""));
    }

    /** Presses the PIN keypad's buttons (their texts) one after the other. */
    private static void press(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                press(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void pinLogin() throws Exception {
        start();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        Dialog dialog = loginDialog();
        dialog.findViewById(R.id.btnPin).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog);
        for (String key : new String[]{"1", "2", "3", "4", RuntimeEnvironment.getApplication().getString(android.R.string.ok)})
            press(pin.getWindow().getDecorView(), key);
        assertTrue("settings stored", loop(30, () -> deviceInfo().contains("\"username\":\"demo\"")));
        assertTrue("dialogs closed", loop(5, () -> !dialog.isShowing() && !pin.isShowing()));
        assertTrue(received().contains("\"param\":\"5\""));
    }

    @Test
    public void wrongPassword() throws Exception {
        start();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        Dialog dialog = loginDialog();
        submit(dialog, "demo", "wrong");
        assertTrue("toast", loop(30, () -> ShadowToast.getLatestToast() != null));
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(deviceInfo().contains("\"username\""));

        // Without a "refused" text the stand-in answers 404: no reply, the code's own message.
        File json = new File(mData, "server.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        data.remove("refused");
        Files.write(json.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.failedtosignin);
        submit(dialog, "demo", "wrong");
        assertTrue("toast", loop(30, () -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void checkIn() throws Exception {
        Activity activity = start();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        submit(loginDialog(), "demo", "secret");
        assertTrue("settings stored", loop(30, () -> deviceInfo().contains("\"username\":\"demo\"")));
        View root = activity.findViewById(R.id.activity_display).getRootView();
        assertTrue("check-in answered padding_h applied", loop(60, () -> root.getPaddingLeft() == 24));
        String received = received();
        assertTrue(received, received.contains("\"param\":\"1\"") && received.contains("\"username\":\"demo\""));
        assertTrue(received.contains("\"player_status\""));
    }

    /**
     * A campaign in the data folder: cache.json (cache number 3, or without cacheno), a schedule
     * file of two templates shown together, one with an image element (pic.png, made here) and one
     * with a text element; the account's login and check-in answers carry group_id, cache_url,
     * schedule_urls and a short cache_interval.
     */
    private void campaign(boolean cacheno) throws Exception {
        File files = new File(mData, "files");
        new File(files, "media").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(files, "media/pic.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject image = StandIn.template(1, new JSONObject().put("element_id", 1).put("type", "image")
                .put("x", 0).put("y", 0).put("w", 1280).put("h", 600)
                .put("sources", new JSONArray().put(new JSONObject().put("type", "image")
                        .put("url", mUrl + "/media/pic.png").put("is_remote", 0)
                        .put("size", new File(files, "media/pic.png").length())
                        .put("param_source", new JSONArray().put(new JSONObject().put("duration", -1))))));
        JSONObject text = StandIn.template(2, new JSONObject().put("element_id", 2).put("type", "text")
                .put("x", 0).put("y", 600).put("w", 1280).put("h", 120)
                .put("sources", new JSONArray().put(new JSONObject().put("type", "text")
                        .put("param_source", new JSONArray().put(new JSONObject()
                                .put("text", "Hello from the stand-in").put("duration", -1))))));
        mStandIn.serve(cacheno, new JSONObject(), image, text);
    }

    private static boolean showsCampaign(Activity activity) {
        ViewGroup layer = activity.findViewById(R.id.templatelayout);
        return activity.findViewById(R.id.splashscreen).getVisibility() != View.VISIBLE
                && find(layer, MixImage.class) != null && find(layer, MixText.class) != null;
    }

    private static int cacheNo(Activity activity) {
        return activity.getSharedPreferences("com.welvabex.cache", 0).getInt("cacheno", -1);
    }

    @Test
    public void campaignIsDownloadedAndShown() throws Exception {
        campaign(true);
        Activity activity = start();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        submit(loginDialog(), "demo", "secret");
        assertTrue("campaign shown", loop(90, () -> showsCampaign(activity)));
        assertTrue(new File(FileDetector.getDirElement("image"), "pic.png").isFile());
        assertTrue("cache number taken", loop(30, () -> cacheNo(activity) == 3));
        assertTrue(showsCampaign(activity));
    }

    /**
     * A cache_url answer without cacheno: the code takes it as "cache file not found on server":
     * it reports the server offline and takes no cache number (the schedule the login fetched still shows).
     */
    @Test
    public void missingCacheNo() throws Exception {
        campaign(false);
        Activity activity = start();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        submit(loginDialog(), "demo", "secret");
        assertTrue("campaign shown", loop(90, () -> showsCampaign(activity)));
        TextView info = activity.findViewById(R.id.txtdeviceinfo);
        String offline = activity.getString(R.string.offlinemode);
        assertTrue("offline", loop(30, () -> info.getText().toString().endsWith(offline)));
        loop(10, () -> false); // more cache checks, every cache_interval (3 s)
        assertTrue(info.getText().toString().endsWith(offline));
        assertEquals(-1, cacheNo(activity));
    }

    /** The next start, with the stand-in stopped, shows the same campaign from what was kept. */
    @Test
    public void campaignIsShownAgainWithoutTheServer() throws Exception {
        campaign(true);
        PlayerStart.pointAt(RuntimeEnvironment.getApplication(), mUrl);
        ActivityController<DisplayActivity> first = Robolectric.buildActivity(DisplayActivity.class).setup();
        assertTrue("login dialog", loop(30, () -> loginDialog() != null));
        submit(loginDialog(), "demo", "secret");
        assertTrue("campaign kept", loop(90, () -> showsCampaign(first.get()) && cacheNo(first.get()) == 3));
        first.pause().stop().destroy();
        mServer.stop();

        AppConfig.APP_Context = null;
        Activity next = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        assertTrue("campaign shown again", loop(30, () -> showsCampaign(next)));
        assertNull(loginDialog());
    }
}
