package com.welvabex.checkin;

import static com.welvabex.checkin.StandIn.find;
import static com.welvabex.checkin.StandIn.loginDialog;
import static com.welvabex.checkin.StandIn.loop;
import static com.welvabex.checkin.StandIn.submit;
import static com.welvabex.checkin.StandIn.write;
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.PlayerStart;
import com.welvabex.R;
import com.welvabex.activities.BaseActivity;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.dialogs.PinDialog;
import com.welvabex.elementviews.RotateLayout;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImage;
import com.welvabex.elementviews.mixmedia.ImgViewers.MixImageGlide;
import com.welvabex.elementviews.mixmedia.MixText;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.ConfigSetting;
import com.welvabex.utils.DeviceTimeSync;
import com.welvabex.utils.FileDetector;
import com.welvabex.schedule.ScheduleTime;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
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
        TextView title = pin.findViewById(android.R.id.title);
        assertTrue("PIN title", title != null && title.isShown() && title.getText().toString().equals("Enter PIN"));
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
        Activity activity = mStandIn.login();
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
        campaign(cacheno, 16);
    }

    /** The same campaign with a red picture of side x side pixels, noisy below its first row (a larger file, its size given). */
    private void campaign(boolean cacheno, int side) throws Exception {
        File files = new File(mData, "files");
        new File(files, "media").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Random random = new Random(1);
        for (int y = 1; y < side; y++)
            for (int x = 0; x < side; x++)
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
        try (FileOutputStream out = new FileOutputStream(new File(files, "media/pic.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject image = StandIn.template(1, new JSONObject().put("element_id", 1).put("type", "image")
                .put("x", 0).put("y", 0).put("w", 1280).put("h", 600)
                .put("sources", new JSONArray().put(new JSONObject().put("type", "image")
                        .put("url", mUrl + "/media/pic.png").put("is_remote", 0)
                        .put("size", side == 16 ? null : new File(files, "media/pic.png").length()) // README's has none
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
        Activity activity = mStandIn.login();
        assertTrue("campaign shown", loop(90, () -> showsCampaign(activity)));
        assertTrue(new File(FileDetector.getDirElement("image"), "pic.png").isFile());
        MixImage image = find(activity.findViewById(R.id.templatelayout), MixImage.class);
        assertTrue(image instanceof MixImageGlide);
        ImageView glide = find(image, ImageView.class);
        assertTrue("Glide (the default image_player) draws the picture", loop(30, () -> glide.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) glide.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED));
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
        Activity activity = mStandIn.login();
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

    private JSONObject serverJson() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(mData, "server.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The texts of the files the player uploaded in the form field (screenshot, logfile), one after the other. */
    private String uploads(String field) {
        StringBuilder text = new StringBuilder();
        try {
            for (String line : received().split("\n"))
                if (!line.isEmpty() && new JSONObject(line).getJSONObject("files").has(field))
                    text.append(new String(Files.readAllBytes(new File(mData, "received/"
                            + new JSONObject(line).getJSONObject("files").getString(field)).toPath()), StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return text.toString();
    }

    /**
     * Check-ins every checkin_interval (2 s) upload the log and a screenshot (enable_screenshot) and apply
     * the answer: rotation, the message of a saved devicesettings entry, a web dialog, the clock from
     * device_time; then device_info "false" deregisters and the login dialog comes back.
     */
    @Test
    public void checkInUploadsAndAppliesTheAnswer() throws Exception {
        long interval = AppConfig.CHECKIN_INTERVAL, screenshots = AppConfig.SCREENSHOT_INTERVAL;
        try {
            JSONObject data = serverJson();
            data.getJSONArray("accounts").getJSONObject(0).getJSONArray("login").getJSONObject(0).put("checkin_interval", 2000);
            JSONArray answer = data.getJSONArray("accounts").getJSONObject(0).getJSONArray("checkin");
            answer.getJSONObject(0).put("checkin_interval", 2000).put("rotation", 90).put("enable_screenshot", true)
                    .put("screenshot_interval", 2000).put("device_time", "2030-01-01 12:00:00");
            answer.put(new JSONObject().put("type", "devicesettings").put("save_offline", true).put("message", "Welcome"))
                    .put(new JSONObject().put("type", "display").put("message", "<b>Notice</b>"));
            write(new File(mData, "server.json"), data.toString());
            Activity activity = mStandIn.login();
            assertTrue("log and screenshot uploaded", loop(60, () -> uploads("logfile").contains("\"code\":111")
                    && uploads("logfile").contains("demo") && uploads("screenshot").startsWith("\u00ff\u00d8"))); // a JPEG
            assertEquals(2000, AppConfig.CHECKIN_INTERVAL);
            assertEquals(90, ((RotateLayout) activity.findViewById(R.id.screenoverlay)).getRotatedAngle());
            assertEquals("Welcome", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
            assertTrue("web dialog", WebDialog.isShown());
            assertTrue(Math.abs(DeviceTimeSync.getTime() - ScheduleTime.getTime("2030-01-01 12:00:00")) < 60000);

            data.getJSONArray("accounts").getJSONObject(0).put("checkin",
                    new JSONArray().put(new JSONObject().put("type", "device").put("device_info", "false")));
            write(new File(mData, "server.json"), data.toString());
            assertTrue("deregistered", loop(60, () -> loginDialog() != null && !deviceInfo().contains("username")));
        } finally {
            WebDialog.remove();
            AppConfig.CHECKIN_INTERVAL = interval;
            AppConfig.SCREENSHOT_INTERVAL = screenshots;
        }
    }

    /**
     * The schedule file served encrypted (schedule.md5: base64 of AES/CBC/PKCS5, with the key and IV the test
     * sets in ConfigSetting) is decrypted and shown; the progress bar follows the media download (the picture
     * comes from a slow host here, 16 KB every 50 ms) and is hidden when it is done.
     */
    @Test
    public void encryptedScheduleAndDownloadProgress() throws Exception {
        campaign(true, 300);
        File files = new File(mData, "files"), pic = new File(files, "media/pic.png");
        NanoHTTPD slow = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return newFixedLengthResponse(Response.Status.OK, "image/png", new FilterInputStream(new FileInputStream(pic)) {
                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                throw new IOException(e);
                            }
                            return super.read(b, off, len);
                        }
                    }, pic.length());
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
                }
            }
        };
        slow.start();
        String schedule = new String(Files.readAllBytes(new File(files, "schedule.json").toPath()), StandardCharsets.UTF_8)
                .replace(mServer.getListeningPort() + "\\/media", slow.getListeningPort() + "\\/media"); // JSON writes \/
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes(StandardCharsets.UTF_8)));
        write(new File(files, "schedule.md5"), Base64.getEncoder().encodeToString(cipher.doFinal(schedule.getBytes(StandardCharsets.UTF_8))));
        new File(files, "schedule.json").delete();
        write(new File(mData, "server.json"), serverJson().toString().replace("schedule.json", "schedule.md5"));
        ConfigSetting.KEY_SECRET = "0123456789abcdef";
        ConfigSetting.VI_SECRET = "fedcba9876543210";
        try {
            Activity activity = mStandIn.login();
            ProgressBar bar = activity.findViewById(R.id.downloadProgress);
            Set<Integer> shown = new TreeSet<>();
            assertTrue("campaign shown", loop(90, () -> {
                if (bar.getVisibility() == View.VISIBLE)
                    shown.add(bar.getProgress());
                return showsCampaign(activity);
            }));
            assertTrue(shown.toString(), shown.contains(0) && shown.size() > 3);
            assertEquals(View.INVISIBLE, bar.getVisibility());
            assertEquals(pic.length(), new File(FileDetector.getDirElement("image"), "pic.png").length());
        } finally {
            slow.stop();
            ConfigSetting.KEY_SECRET = "";
            ConfigSetting.VI_SECRET = "";
        }
    }

    /** Sets the device_time (and more) that the stand-in answers to the next check-ins. */
    private void answer(String deviceTime, String contractEnd) throws Exception {
        JSONObject data = serverJson();
        JSONObject checkin = data.getJSONArray("accounts").getJSONObject(0).getJSONArray("checkin").getJSONObject(0);
        checkin.put("device_time", deviceTime).put("checkin_interval", 2000).putOpt("contract_end_date", contractEnd);
        data.getJSONArray("accounts").getJSONObject(0).getJSONArray("login").getJSONObject(0).put("checkin_interval", 2000);
        write(new File(mData, "server.json"), data.toString());
    }

    private static boolean shows(Activity activity, Class<? extends View> type) {
        return activity.findViewById(R.id.splashscreen).getVisibility() != View.VISIBLE
                && find(activity.findViewById(R.id.templatelayout), type) != null;
    }

    /**
     * The schedules choose the templates by the device clock (device_time of the check-ins): the image
     * template from 09:00 to 10:30, the text template from 10:30 to 11:00; at 11:30 none shows and the
     * splash screen comes back; a contract_end_date before the clock stops the campaign.
     */
    @Test
    public void schedulesChooseTemplatesByTime() throws Exception {
        long interval = AppConfig.CHECKIN_INTERVAL;
        try {
            campaign(true);
            File file = new File(mData, "files/schedule.json");
            JSONArray schedule = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray schedules = schedule.getJSONObject(1).getJSONArray("schedules");
            schedules.getJSONObject(0).put("require_schedule", 1)
                    .put("start_time", "2025-06-01 09:00:00").put("end_time", "2025-06-01 10:30:00");
            schedules.getJSONObject(1).put("require_schedule", 1)
                    .put("start_time", "2025-06-01 10:30:00").put("end_time", "2025-06-01 11:00:00");
            write(file, schedule.toString());
            answer("2025-06-01 10:00:00", null);
            Activity activity = mStandIn.login();
            assertTrue("image at 10:00", loop(90, () -> shows(activity, MixImage.class)));
            assertFalse(shows(activity, MixText.class));

            answer("2025-06-01 10:45:00", null);
            assertTrue("text at 10:45", loop(30, () -> shows(activity, MixText.class) && !shows(activity, MixImage.class)));

            answer("2025-06-01 11:30:00", null);
            assertTrue("splash screen at 11:30", loop(30, () -> activity.findViewById(R.id.splashscreen).getVisibility() == View.VISIBLE));
            assertEquals(1, BaseActivity.CURRENT_STATUS);

            answer("2025-06-01 10:45:00", "2025-06-01 10:40:00");
            assertTrue("contract ended", loop(30, () -> BaseActivity.CURRENT_STATUS == 4));
            loop(5, () -> false);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
            assertFalse(shows(activity, MixText.class));
        } finally {
            AppConfig.CHECKIN_INTERVAL = interval;
        }
    }
}
