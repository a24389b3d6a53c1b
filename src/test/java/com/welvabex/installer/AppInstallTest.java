package com.welvabex.installer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.webkit.WebView;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.checkin.StandIn;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.LogDevice;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.PlayerServer;

/**
 * Apps installed and removed as the server or a page asks: the APK downloaded from the server stand-in
 * (stubs/server/PlayerServer, files/apps/app.apk), installed through a PackageInstaller session, and the
 * status that Android sends to the session's status intent handed to the player's mInstallEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppInstallTest.CommittedSession.class)
public class AppInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlayerServer mServer;
    private String mUrl;
    private File mData;
    private DisplayActivity activity;
    private final List<Integer> logged = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        mUrl = "http://127.0.0.1:" + port;
        mData = tmp.newFolder("data");
        new File(mData, "files/apps").mkdirs();
        Files.write(new File(mData, "files/apps/app.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        mServer = new PlayerServer(mData, port).begin();
        CommittedSession.status = null;
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        ShadowSettings.setCanDrawOverlays(true);
        LogDevice.setEnable(true);
        LogDevice.setBackgroundListener((code, message, date) -> logged.add(code));
    }

    @After
    public void stopServer() {
        LogDevice.setBackgroundListener(null);
        mServer.stop();
    }

    /** The server's check-in answer for the logged-in device u, with these install_app records. */
    private void checkInAnswers(JSONArray installApp) throws Exception {
        JSONObject checkin = new JSONObject().put("type", "device").put("device_info", "true").put("username", "u")
                .put("user_id", 1).put("device_id", 1).put("group_id", 3).put("device_time", "2025-06-01 10:00:00")
                .put("secure_ssl", false).put("install_app", installApp);
        JSONObject data = new JSONObject().put("accounts", new JSONArray().put(new JSONObject().put("username", "u")
                .put("checkin", new JSONArray().put(checkin))));
        Files.write(new File(mData, "server.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void startPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "server", "{\"server_url\":\"" + mUrl + "\"}");
        CommonUtil.savePrefData(app, "device_info", "{\"username\":\"u\",\"device_id\":1,\"user_id\":1,\"group_id\":3,\"secure_ssl\":false}");
        activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
    }

    /** com.example.app as Android lists it once installed, with its launcher activity. */
    private void installedOnDevice() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        app.versionCode = 6;
        pm.installPackage(app);
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static boolean loop(long seconds, BooleanSupplier done) throws Exception {
        return StandIn.loop(seconds, 200, done);
    }

    /** The status intent of the committed install session, or null while none is committed. */
    private static IntentSender committed() {
        return CommittedSession.status;
    }

    /**
     * An install session as Android commits it: the status comes later, from the installer, as the test
     * sends it (Robolectric's own session sends an empty status at once).
     */
    @Implements(value = PackageInstaller.Session.class, minSdk = 21)
    public static class CommittedSession extends ShadowPackageInstaller.ShadowSession {
        static volatile IntentSender status;

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            status = statusReceiver;
        }
    }

    /** What Android sends to a status intent when it is done. */
    private void sendStatus(IntentSender status, String packageName) throws Exception {
        Intent result = new Intent();
        result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        result.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
        status.sendIntent(activity, 0, result, null, null);
    }

    private boolean launched(String packageName) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return started != null && started.getComponent() != null && packageName.equals(started.getComponent().getPackageName());
    }

    @Test
    public void checkInsInstallAppIsDownloadedInstalledAndStarted() throws Exception {
        checkInAnswers(new JSONArray().put(new JSONObject().put("package_name", "com.example.app").put("apk_version", 6)
                .put("url_download", mUrl + "/apps/app.apk").put("use_session", true).put("auto_run", true)));
        startPlayer();

        assertTrue("session committed", loop(60, () -> committed() != null));
        assertTrue("downloaded", logged.contains(130));
        installedOnDevice();
        sendStatus(committed(), "com.example.app");

        assertTrue("com.example.app started", loop(10, () -> launched("com.example.app")));
    }

    /**
     * Of the check-in's install_app, an app installed at the record's apk_version, or named by a
     * record without apk_version, is not downloaded again.
     */
    @Test
    public void installedVersionIsNotDownloadedAgain() throws Exception {
        JSONObject record = new JSONObject().put("package_name", "com.example.app").put("apk_version", 6)
                .put("url_download", mUrl + "/apps/app.apk").put("use_session", true);
        JSONObject unversioned = new JSONObject(record.toString());
        unversioned.remove("apk_version");
        checkInAnswers(new JSONArray().put(record).put(unversioned)
                .put(new JSONObject(record.toString()).put("package_name", "com.example.new")));
        installedOnDevice();
        startPlayer();

        File apks = new File(activity.getExternalFilesDir(null), "apk");
        assertTrue("com.example.new downloaded", loop(60, () -> new File(apks, "com.example.new.apk").isFile()));
        loop(3, () -> false);
        assertFalse(new File(apks, "com.example.app.apk").exists());
    }

    @Test
    public void packageTriggerRemovesTheApp() throws Exception {
        checkInAnswers(new JSONArray());
        startPlayer();
        installedOnDevice();
        Intent trigger = new Intent("com.welvabex.TRIGGER");
        trigger.putExtra("trigger", "PACKAGE");
        trigger.putExtra("data", "{\"package_name\":\"com.example.app\",\"package_remove\":true}");
        activity.sendBroadcast(trigger);

        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        assertTrue("uninstall asked", loop(10, () -> shadowOf(installer).getLastUninstalledStatusReceiver("com.example.app") != null));
        sendStatus(shadowOf(installer).getLastUninstalledStatusReceiver("com.example.app"), "com.example.app");

        assertTrue("uninstall reported", loop(10, () -> logged.contains(138)));
    }

    @Test
    public void serverSettingsRecordIsInstalled() throws Exception {
        checkInAnswers(new JSONArray());
        JSONObject settings = new JSONObject().put("type", "serversettings").put("package_name", "com.example.app")
                .put("url_download", mUrl + "/apps/app.apk").put("apk_install", true).put("use_session", true);
        CommonUtil.savePrefData(RuntimeEnvironment.getApplication(), "schedule_json", new JSONArray().put(settings).toString());
        startPlayer();

        assertTrue("session committed", loop(30, () -> committed() != null));
    }

    @Test
    public void webPagesInstallApkIsAnsweredOnItsCallback() throws Exception {
        checkInAnswers(new JSONArray());
        JSONObject page = new JSONObject().put("type", "web").put("url", mUrl + "/page.html").put("is_remote", "1")
                .put("param_source", new JSONArray().put(new JSONObject().put("duration", -1)));
        JSONObject template = new JSONObject().put("user_template_id", 1).put("user_template_name", "Page")
                .put("width", 1280).put("height", 720).put("modified_time", "1").put("require_schedule", 2)
                .put("elements", new JSONArray().put(new JSONObject().put("element_id", 1).put("sources", new JSONArray().put(page))));
        JSONArray campaign = new JSONArray()
                .put(new JSONObject().put("type", "templates").put("templates", new JSONArray().put(template)))
                .put(new JSONObject().put("type", "schedules").put("schedules", new JSONArray()
                        .put(new JSONObject().put("user_template_id", 1).put("require_schedule", 2))));
        CommonUtil.savePrefData(RuntimeEnvironment.getApplication(), "schedule_json", campaign.toString());
        startPlayer();
        assertTrue("page shown", loop(30, () -> webView() != null));

        MixWeb web = MixWeb.getAllWebElement().get(0);
        web.new JavaScriptInterface(web).installApk("{\"package_name\":\"com.example.app\",\"url\":\"" + mUrl
                + "/apps/app.apk\",\"use_session\":true,\"auto_run\":false}", "installed");
        assertTrue("session committed", loop(30, () -> committed() != null));
        installedOnDevice();
        sendStatus(committed(), "com.example.app");

        String answer = "javascript:installed('com.example.app', 'success')";
        assertTrue("callback", loop(10, () -> answer.equals(shadowOf(webView()).getLastLoadedUrl())));
    }

    private static WebView webView() {
        for (MixWeb web : MixWeb.getAllWebElement())
            for (int i = 0; i < web.getChildCount(); i++)
                if (web.getChildAt(i) instanceof WebView)
                    return (WebView) web.getChildAt(i);
        return null;
    }
}
