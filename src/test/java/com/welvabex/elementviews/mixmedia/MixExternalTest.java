package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.ChannelNode;
import com.selnelor.R;
import com.selnelor.TvInputTest;
import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.vo.RectInfo;
import com.selnelor.dtv.DTV;
import com.selnelor.dtv.ExpressScanActivity;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.util.Constant;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.camera.CameraActivityOne;
import com.welvabex.elementviews.MixElement;
import com.welvabex.external.BroadcastHelper;
import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tvapi.common.vo.TvOsType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** An element of type "external" named TV on the selnelor device, with channels on the air. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvInputTest.ShadowTvSurfaceView.class)
public class MixExternalTest {

    @Before
    public void noChannelsYet() throws Exception {
        Field dtv = DTV.class.getDeclaredField("mLocalDTV");
        dtv.setAccessible(true);
        dtv.set(null, null);
    }

    /** The player resumed in front (it has the overlay permission): it is AppConfig.APP_Context. */
    private static DisplayActivity startPlayer() {
        AppConfig.APP_Context = null; // no settings of an earlier test's player
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(DisplayActivity.class).setup().get();
    }

    /** Puts three TV services on the air of the device stand-in. */
    private static DTV putThreeChannelsOnAir() {
        DTV dtv = DTV.getInstance(Constant.DTV_PLUGIN_NAME);
        HiDtvMediaPlayer device = ((LocalDTV) dtv).getHiDtvMediaPlayer();
        for (int i = 0; i < 3; i++) {
            ChannelNode node = new ChannelNode();
            node.OrignalServiceName = "Channel " + i;
            node.serviceID = i + 1;
            node.serviceType = 0x01;
            device.putOnAir(474000 + 8000 * i, node);
        }
        return dtv;
    }

    /** Puts three TV services on the air and scans them in, as the channel scan does. */
    private static void scanThreeChannels() {
        DTV dtv = putThreeChannelsOnAir();
        Network network = dtv.getNetworkManager().getNetworks(EnNetworkType.DTMB).get(0);
        dtv.getNetworkManager().setNetworkType(network, EnNetworkType.DTMB);
        ScanType type = new ScanType();
        type.setBaseType(ScanType.EnBaseScanType.AUTO_FULL);
        type.setFTAFilter(EnScrambleFilter.ALL);
        type.setTVRadioFilter(EnTVRadioFilter.ALL);
        network.startScan(type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An external element as a template builds it: setSource with the element's rectangle. */
    private static MixExternal element(DisplayActivity activity, Rect rect, String source) throws Exception {
        MixElement parent = new MixElement();
        parent.dst = rect;
        MixExternal external = new MixExternal(activity);
        external.setSource(parent, new JSONObject(source));
        return external;
    }

    private static String tunedChannel() {
        return DTV.getInstance(Constant.DTV_PLUGIN_NAME).getPlayerManager().getPlayers().get(0)
                .getCurrentChannel().getChannelName();
    }

    private static int selectedSource() {
        return HitvManager.getInstance().getSourceManager().getSelectSourceId();
    }

    private static void press(DisplayActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void tvElementTunesItsDefaultChannelOnSourceTwoInTheElementsWindow() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = startPlayer();
        scanThreeChannels();
        MixExternal tv = element(activity, new Rect(100, 50, 740, 410),
                "{\"type\":\"external\",\"name\":\"TV\",\"param_source\":[{\"default_channel_name\":\"Channel 1\"}]}");

        tv.prepareSource();
        tv.startSource();

        assertEquals(2, selectedSource());
        assertEquals("Channel 1", tunedChannel());
        RectInfo window = TvInputTest.deviceWindow();
        assertEquals(100, TvInputTest.field(window, "mX"));
        assertEquals(50, TvInputTest.field(window, "mY"));
        assertEquals(640, TvInputTest.field(window, "mW"));
        assertEquals(1, tv.getChildCount());
    }

    @Test
    public void rememberedChannelIsTunedAgainWhenTheElementComesBack() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = startPlayer();
        scanThreeChannels();
        String source = "{\"type\":\"external\",\"name\":\"TV\",\"source_list_id\":\"7\","
                + "\"param_source\":[{\"remember_channel\":\"1\"}]}";
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), source);
        tv.startSource();
        tv.setSourceText("TV,2");
        tv.destroySource();

        MixExternal again = element(activity, new Rect(0, 0, 640, 360), source);
        again.startSource();

        assertEquals("Channel 2", tunedChannel());
    }

    @Test
    public void channelDownAndTvInputKeysStepChannelAndInput() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = startPlayer();
        scanThreeChannels();
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        tv.startSource();
        assertEquals("Channel 0", tunedChannel());

        press(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("Channel 2", tunedChannel());

        press(activity, KeyEvent.KEYCODE_TV_INPUT);
        assertEquals(9, selectedSource()); // HDMI1
        press(activity, KeyEvent.KEYCODE_TV_INPUT);
        assertEquals(2, selectedSource()); // back to TV
    }

    @Test
    public void leavingTheTvElementReleasesTheTunerAndItsKeys() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = startPlayer();
        scanThreeChannels();
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        tv.startSource();

        tv.destroySource();

        assertEquals(13, selectedSource());
        assertEquals(0, tv.getChildCount());
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(13, selectedSource());
    }

    @Test
    public void hdmiAndTvElementsOnTheMstarDeviceSwitchItsInput() throws Exception {
        DisplayActivity activity = startPlayer();
        activity.mInitializecheck.setDeviceInfo("set_manufacturer", "MStar Semiconductor, Inc.");
        TvCommonManager device = TvCommonManager.getInstance();
        MixExternal hdmi = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"HDMI2\"}");

        hdmi.startSource();
        assertEquals(TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI2, device.getCurrentInputSource());
        assertEquals(5, hdmi.getJsonSource().getJSONArray("input_list").length());
        press(activity, KeyEvent.KEYCODE_TV_INPUT);
        assertEquals(TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI3, device.getCurrentInputSource());
        hdmi.destroySource();
        assertEquals(TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE2, device.getCurrentInputSource());

        // The channel list is empty and this boot's scan has run: the TV element selects TV all the same.
        activity.mHasRebooted = false;
        activity.getSharedPreferences("WelvabexBootReset", 0).edit().putBoolean("stop-scanning-channels", true).apply();
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        tv.startSource();
        assertEquals(TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV, device.getCurrentInputSource());
    }

    @Test
    public void channelUpAfterSetSourceTextTunesTheNextChannel() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = startPlayer();
        scanThreeChannels();
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        tv.prepareSource();
        tv.startSource();
        JSONArray channels = tv.getJsonSource().getJSONArray("input_list").getJSONObject(0)
                .getJSONArray("channels");
        assertTrue(channels.length() >= 3);

        tv.setSourceText("TV,1");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));

        DTV dtv = DTV.getInstance(Constant.DTV_PLUGIN_NAME);
        assertEquals(channels.getJSONObject(2).getString("name"),
                dtv.getPlayerManager().getPlayers().get(0).getCurrentChannel().getChannelName());
    }

    /** The view the wrapper put into the element, its surface now created as on screen. */
    private static void surfaceComesUp(MixExternal external) {
        SurfaceView view = (SurfaceView) external.getChildAt(0);
        for (SurfaceHolder.Callback callback
                : ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks())
            callback.surfaceCreated(view.getHolder());
    }

    @Test
    public void cameraElementPreviewsTheCameraAndSavesACapture() throws Exception {
        DisplayActivity activity = startPlayer();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File saved = new File(activity.getCacheDir(), "captures");
        MixExternal camera = element(activity, new Rect(0, 0, 640, 360),
                "{\"type\":\"external\",\"name\":\"CAMERA\",\"save_path\":\"" + saved + "\"}");

        camera.startSource();
        surfaceComesUp(camera);

        assertEquals("Camera 0", camera.getJsonSource().getJSONArray("input_list").getJSONObject(0)
                .getJSONArray("channels").getJSONObject(0).getString("name"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Field action = MixExternal.class.getDeclaredField("mExternalAction");
        action.setAccessible(true);
        Field open = CameraActivityOne.class.getDeclaredField("mCamera");
        open.setAccessible(true);
        assertTrue(shadowOf((Camera) open.get(action.get(camera))).isPreviewing());

        camera.setSourceText("capture");
        assertEquals(1, saved.listFiles().length);
    }

    @Test
    public void addOnApkInputIsDrivenThroughItsBroadcasts() throws Exception {
        DisplayActivity activity = startPlayer();
        ShadowPackageManager packages = installTuner(activity);
        ComponentName receiver = new ComponentName("com.example.tuner", "com.example.tuner.Receiver");
        packages.addReceiverIfNotPresent(receiver);
        IntentFilter calls = new IntentFilter();
        for (String call : new String[] {".START", ".START_SURFACE", ".INSTRUCTION", ".STOP"})
            calls.addAction("com.example.tuner" + call);
        packages.addIntentFilterForReceiver(receiver, calls);
        activity.mInitializecheck.setDeviceInfo("external_list", new JSONArray(
                "[{\"support\":\"HDMI3\",\"package_name\":\"com.example.tuner\"}]"));
        final List<Object> events = new ArrayList<>();
        MixElement parent = new MixElement() {
            @Override
            public void triggerHandler(MSG_VIEW viewid, int arg1, Object data) {
                if (viewid == MSG_VIEW.SOURCE_EVENT)
                    events.add(arg1 + " " + data);
            }
        };
        parent.dst = new Rect(0, 0, 640, 360);
        MixExternal hdmi = new MixExternal(activity);
        hdmi.setSource(parent, new JSONObject("{\"type\":\"external\",\"name\":\"HDMI3\",\"source_list_id\":5}"));

        Intent start = lastBroadcast(activity);
        assertEquals("com.example.tuner.START", start.getAction());
        assertEquals(5, start.getIntExtra("caller_id", 0));
        assertEquals(receiver, start.getComponent());
        hdmi.prepareSource();
        surfaceComesUp(hdmi);
        Intent surface = lastBroadcast(activity);
        assertEquals("com.example.tuner.START_SURFACE", surface.getAction());
        assertEquals(parent.dst, surface.getParcelableExtra("rect"));
        assertNotNull(surface.getParcelableExtra("surface"));
        hdmi.startSource();
        JSONObject initial = new JSONObject(lastBroadcast(activity).getStringExtra("data"));
        assertEquals("HDMI3", initial.getString("input"));
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("{\"type\":\"KeyInput\",\"keyCode\":" + KeyEvent.KEYCODE_DPAD_UP + "}",
                lastBroadcast(activity).getStringExtra("data"));

        // The add-on reports back to the player.
        activity.sendBroadcast(new Intent(BroadcastHelper.NOTIFY_PLAYER_EXTERNAL)
                .putExtra("package_name", "com.example.tuner").putExtra("event_code", 3)
                .putExtra("data", "{\"state\":\"playing\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3 {\"state\":\"playing\"}]", events.toString());
        activity.sendBroadcast(new Intent(BroadcastHelper.NOTIFY_PLAYER_EXTERNAL)
                .putExtra("package_name", "com.example.tuner").putExtra("event_code", 4)); // no data: no event
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3 {\"state\":\"playing\"}]", events.toString());

        parent.mBeingDestroyed = true;
        hdmi.destroySource();
        assertEquals("com.example.tuner.STOP", lastBroadcast(activity).getAction());
    }

    /** The add-on APK com.example.tuner, installed. */
    private static ShadowPackageManager installTuner(DisplayActivity activity) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo tuner = new PackageInfo();
        tuner.packageName = "com.example.tuner";
        tuner.applicationInfo = new ApplicationInfo();
        tuner.applicationInfo.packageName = tuner.packageName;
        packages.installPackage(tuner);
        return packages;
    }

    private static Intent lastBroadcast(DisplayActivity activity) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void addOnApkWithLaunchOnStartIsLaunchedWhenNotInFront() throws Exception {
        DisplayActivity activity = startPlayer();
        ShadowPackageManager packages = installTuner(activity);
        ComponentName main = new ComponentName("com.example.tuner", "com.example.tuner.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        activity.mInitializecheck.setDeviceInfo("external_list", new JSONArray(
                "[{\"support\":\"HDMI1\",\"package_name\":\"com.example.tuner\",\"launch_on_start\":true}]"));
        MixExternal hdmi = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"HDMI1\"}");

        hdmi.startSource();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the add-on was not launched", started);
        assertEquals(main, started.getComponent());
        assertTrue(started.getBooleanExtra("welvabex_start", false));
    }

    @Test
    public void scanOfAnEmptyChannelListReturnsToThePlayerOnTheFirstChannel() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = startPlayer();
        putThreeChannelsOnAir();
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        tv.startSource();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressScanActivity.class.getName(), scan.getComponent().getClassName());

        ExpressScanActivity screen = Robolectric.buildActivity(ExpressScanActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) screen.findViewById(R.id.full_tvcount_txt)).getText().toString());
        assertTrue(screen.isFinishing());
        assertTrue(activity.isFinishing()); // the scan's end restarts the player

        DisplayActivity restarted = startPlayer();
        MixExternal again = element(restarted, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        again.startSource();
        assertNull(shadowOf(restarted).getNextStartedActivity());
        assertEquals(2, selectedSource());
        assertEquals("Channel 0", tunedChannel());
    }

    @Test
    public void scanOfAnEmptyChannelListLongerThanFiveSecondsIsNotCutShort() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<DisplayActivity> player = Robolectric.buildActivity(DisplayActivity.class);
        DisplayActivity activity = player.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the player is up and active
        MixExternal tv = element(activity, new Rect(0, 0, 640, 360), "{\"type\":\"external\",\"name\":\"TV\"}");
        tv.prepareSource();
        tv.startSource();
        assertEquals(ExpressScanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The scan screen comes in front and scans for longer than five seconds.
        player.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertFalse(activity.isFinishing());
    }
}
