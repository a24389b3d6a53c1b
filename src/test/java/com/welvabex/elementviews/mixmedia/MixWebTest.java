package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.factory.AutoInstallTest;
import com.welvabex.utils.FileDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A web page's calls into the player through its Android JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public class MixWebTest {

    private void installApk(String autoRun) throws Exception {
        AppConfig.APP_Context = null; // as in a fresh process: the statics outlive the test before
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        AutoInstallTest.installServiceAndApp(activity.getPackageManager());
        MixWeb web = new MixWeb(activity);
        web.new JavaScriptInterface(web).installApk("{\"package_name\":\"com.example.app\",\"apk_version\":6,\"use_service\":true,"
                + "\"url\":\"http://127.0.0.1/app.apk\"" + autoRun + "}", "installed");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installApkKeepsThePagesAutoRunFalse() throws Exception {
        installApk(",\"auto_run\":false");
        assertFalse(AutoInstallTest.updateApk().getBooleanExtra("auto_run", true));
    }

    @Test
    public void hasWebHttpRequestOnlyOnceThePageRegistersARoute() {
        AppConfig.APP_Context = null;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        MixWeb web = new MixWeb(activity);
        assertFalse(web.hasWebHttpRequest());

        web.new JavaScriptInterface(web).serverRoute("/hello", "onHello", "get");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(web.hasWebHttpRequest());
    }

    @Test
    public void aPageWritesAndDeletesFilesOnlyInThePlayersFolder() throws Exception {
        AppConfig.APP_Context = null;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        MixWeb web = new MixWeb(activity);
        MixWeb.JavaScriptInterface api = web.new JavaScriptInterface(web);
        File written = new File(FileDetector.getDirElement() + "/web", "note.txt");
        api.writeFile("note", "note.txt");
        assertTrue(written.isFile());
        File outside = Files.createTempDirectory("outside").toFile();
        File kept = new File(outside, "kept.txt");
        Files.write(kept.toPath(), "kept".getBytes());

        api.writeFile("x", "written.txt", outside.getPath());
        api.writeFile("x", "../../written.txt", FileDetector.getDirElement());
        assertFalse(new File(outside, "written.txt").exists());
        assertFalse(new File(FileDetector.getDirElement(), "../../written.txt").exists());
        api.deleteFile(kept.getPath());
        api.deleteDirectory(outside.getPath());
        assertTrue(kept.isFile());

        api.deleteFile(written.getPath());
        assertFalse(written.exists());
    }
}
