package com.welvabex.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.welvabex.checkin.StandIn;
import com.welvabex.common.AppConfig;
import com.welvabex.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A USB volume mounted while the player runs (MEDIA_MOUNTED), its welvabex folder imported, then removed. */
@RunWith(RobolectricTestRunner.class)
public class UsbImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DisplayActivity activity;
    private File usb;

    /** One always-on template named name (id), with one element showing a picture. */
    static JSONArray campaign(int id, String name) throws Exception {
        JSONObject source = new JSONObject().put("type", "image").put("url", "pic.jpg").put("is_remote", "0")
                .put("param_source", new JSONArray().put(new JSONObject().put("duration", 5000)));
        JSONObject template = new JSONObject().put("user_template_id", id).put("user_template_name", name)
                .put("width", 1280).put("height", 720).put("modified_time", "1").put("require_schedule", 2)
                .put("elements", new JSONArray().put(new JSONObject().put("element_id", 1)
                        .put("sources", new JSONArray().put(source))));
        JSONObject schedule = new JSONObject().put("user_template_id", id).put("require_schedule", 2);
        return new JSONArray().put(new JSONObject().put("type", "templates").put("templates", new JSONArray().put(template)))
                .put(new JSONObject().put("type", "schedules").put("schedules", new JSONArray().put(schedule)));
    }

    @Before
    public void start() throws Exception {
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "server", "{\"server_url\":\"http://127.0.0.1:1\"}");
        CommonUtil.savePrefData(app, "device_info", "{\"username\":\"u\",\"device_id\":1,\"group_id\":3}");
        CommonUtil.savePrefData(app, "schedule_json", campaign(1, "Server campaign").toString());
        activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        usb = tmp.newFolder("usb");
        new File(usb, "welvabex").mkdirs();
    }

    /** StandIn.loop with 200 ms steps. */
    private static boolean loop(long seconds, BooleanSupplier done) throws Exception {
        return StandIn.loop(seconds, 200, done);
    }

    private boolean showing(String name) {
        return StandIn.showing(activity).contains(name);
    }

    /** The volume as Android lists it, and the broadcast the player listens for. */
    private void mount(String state) throws Exception {
        StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB drive", Process.myUserHandle(), state)
                .setIsRemovable(true).build());
        activity.sendBroadcast(new Intent(Environment.MEDIA_MOUNTED.equals(state) ? Intent.ACTION_MEDIA_MOUNTED
                : Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(usb)));
    }

    private void write(String name, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(usb, "welvabex/" + name))) {
            out.write(content);
        }
    }

    @Test
    public void cybArchiveIsShownUntilTheVolumeIsRemoved() throws Exception {
        assertTrue("server campaign", loop(30, () -> showing("Server campaign")));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(usb, "welvabex/show.CYB")))) {
            zip.putNextEntry(new ZipEntry("tmpheader.json"));
            zip.write(campaign(2, "USB campaign").toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pic.jpg"));
            zip.write(new byte[]{1, 2, 3});
        }

        mount(Environment.MEDIA_MOUNTED);
        assertTrue("USB campaign", loop(30, () -> showing("USB campaign") && !showing("Server campaign")));

        mount(Environment.MEDIA_UNMOUNTED);
        assertTrue("back to the server campaign", loop(30, () -> showing("Server campaign") && !showing("USB campaign")));
    }

    @Test
    public void folderOfMediaIsShownAsAPlaylist() throws Exception {
        write("a.jpg", new byte[]{1});
        write("b.mp4", new byte[]{1});
        write("c.mp3", new byte[]{1});

        mount(Environment.MEDIA_MOUNTED);
        assertTrue("USB Viewer", loop(30, () -> showing("USB Viewer") && !showing("Server campaign")));
    }

    @Test
    public void newerPlayerApkIsInstalled() throws Exception {
        File apk = new File(usb, "player.apk");
        write("../player.apk", new byte[]{1});
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.versionCode = activity.getPackageManager().getPackageInfo(info.packageName, 0).versionCode + 1;
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);

        mount(Environment.MEDIA_MOUNTED);
        assertTrue("installer started", loop(30, () -> {
            Intent started = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).peekNextStartedActivityForResult().intent;
            return started != null && Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction());
        }));
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/player.apk"));
    }
}
