package com.welvabex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvabex.R;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Dialogs the check-in answer opens, against the stand-in of CheckInTest. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static final String DEVICE = "\"username\":\"u\",\"device_id\":1,\"user_id\":1";

    private CheckInTest.Server server;
    private DisplayActivity activity;
    private int checkins;

    @Before
    public void start() throws Exception {
        server = new CheckInTest.Server();
        AppConfig.APP_Context = null;
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.savePrefData(app, "server", "{\"server_url\":\"http://127.0.0.1:" + server.getListeningPort() + "\"}");
        CommonUtil.savePrefData(app, "device_info", "{" + DEVICE + "}");
        activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        WebDialog.remove();
    }

    @After
    public void stop() {
        WebDialog.remove();
        server.stop();
    }

    @Test
    public void displayRecordShowsTheWebDialogForItsDuration() throws Exception {
        checkIn("", ",{\"type\":\"display\",\"message\":\"<p>Notice</p>\",\"duration\":3000,\"exit-on-cancel\":false,\"hide_logo\":false}");
        assertTrue("no web dialog", WebDialog.isShown());
        ImageView logo = activity.findViewById(R.id.imagelogo);
        assertTrue("logo shown", logo.isShown() && logo.getDrawable() != null && logo.getDrawable().getIntrinsicWidth() > 0);
        WebView web = (WebView) ReflectionHelpers.getField(WebDialog.getInstanceWebDialog(), "mWebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("temp.html"));
        WebDialog.getInstanceWebDialog().cancel();
        assertFalse("exit-on-cancel false closes the player", activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse("dialog outlives its duration", WebDialog.isShown());
    }

    @Test
    public void pageScriptClosesTheDialogAndTriggers() throws Exception {
        checkIn("", ",{\"type\":\"display\",\"message\":\"<p>Notice</p>\"}");
        WebView web = (WebView) ReflectionHelpers.getField(WebDialog.getInstanceWebDialog(), "mWebView");
        Object android = shadowOf(web).getJavascriptInterface("Android");
        ReflectionHelpers.callInstanceMethod(android, "trigger", ReflectionHelpers.ClassParameter.from(String.class, "HIDE_DIALOG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("trigger(HIDE_DIALOG) does not hide", WebDialog.isShown());

        checkIn(",\"n\":2", ",{\"type\":\"display\",\"message\":\"<p>Other</p>\",\"exit-on-cancel\":true}");
        web = (WebView) ReflectionHelpers.getField(WebDialog.getInstanceWebDialog(), "mWebView");
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("Android"), "closeDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("closeDialog does not close", WebDialog.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredContractShowsTheExpiryDialogUntilRenewed() throws Exception {
        String expire = ",{\"type\":\"display_offline\",\"condition\":\"expire\",\"save_offline\":true,\"message\":\"<p>Expired</p>\"}";
        checkIn(",\"contract_end_date\":\"2000-01-01 00:00:00\"", expire);
        assertTrue("no expiry dialog", WebDialog.isShown());
        assertEquals("expire", WebDialog.getInstanceWebDialog().getData().getString("condition"));

        checkIn(",\"contract_end_date\":\"2999-01-01 00:00:00\"", expire);
        assertFalse("expiry dialog stays after renewal", WebDialog.isShown());
    }

    /** One check-in answered with the device settings (plus extra) and further records. */
    private void checkIn(String extra, String records) throws InterruptedException {
        String mark = "\"checkin\":" + (++checkins);
        server.answer = "[{\"type\":\"devicesettings\",\"device_info\":\"true\",\"device_time\":\"\"," + DEVICE + extra + "," + mark + "}" + records + "]";
        activity.mInitializecheck.checkDeviceToServer();
        for (int i = 0; i < 200 && !CommonUtil.getPrefData(activity, "device_info", "").contains(mark); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no check-in answer", CommonUtil.getPrefData(activity, "device_info", "").contains(mark));
    }
}
