package com.welvabex.elementviews.mixmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.ChannelNode;
import com.selnelor.TvInputTest;
import com.selnelor.dtv.DTV;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.util.Constant;
import com.welvabex.activities.DisplayActivity;
import com.welvabex.elementviews.MixElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** An element of type "external" named TV on the selnelor device, with channels on the air. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvInputTest.ShadowTvSurfaceView.class)
public class MixExternalTest {

    /** Puts three TV services on the air and scans them in, as the channel scan does. */
    private static void scanThreeChannels() {
        DTV dtv = DTV.getInstance(Constant.DTV_PLUGIN_NAME);
        HiDtvMediaPlayer device = ((LocalDTV) dtv).getHiDtvMediaPlayer();
        for (int i = 0; i < 3; i++) {
            ChannelNode node = new ChannelNode();
            node.OrignalServiceName = "Channel " + i;
            node.serviceID = i + 1;
            node.serviceType = 0x01;
            device.putOnAir(474000 + 8000 * i, node);
        }
        Network network = dtv.getNetworkManager().getNetworks(EnNetworkType.DTMB).get(0);
        dtv.getNetworkManager().setNetworkType(network, EnNetworkType.DTMB);
        ScanType type = new ScanType();
        type.setBaseType(ScanType.EnBaseScanType.AUTO_FULL);
        type.setFTAFilter(EnScrambleFilter.ALL);
        type.setTVRadioFilter(EnTVRadioFilter.ALL);
        network.startScan(type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelUpAfterSetSourceTextTunesTheNextChannel() throws Exception {
        ShadowBuild.setManufacturer("Selnelor");
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        scanThreeChannels();
        MixElement parent = new MixElement();
        parent.dst = new Rect(0, 0, 640, 360);
        MixExternal tv = new MixExternal(activity);
        tv.setSource(parent, new JSONObject("{\"type\":\"external\",\"name\":\"TV\"}"));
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
}
