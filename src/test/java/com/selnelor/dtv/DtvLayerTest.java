package com.selnelor.dtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.ChannelNode;
import com.selnelor.R;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.message.IDTVListener;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The digital-TV layer as the program joins it: DTV.getInstance, its managers and the device. */
@RunWith(RobolectricTestRunner.class)
public class DtvLayerTest {
    private static final int SCAN_PROGRESS = 0xB80007;
    private static final int SCAN_NEW_SERVICE = 0xB8000A;
    private static final int SCAN_FINISHED = 0xB80009;

    private DTV dtv;
    private HiDtvMediaPlayer device;

    @Before
    public void freshDtv() {
        DTV.mLocalDTV = null;
        dtv = DTV.getInstance(Constant.DTV_PLUGIN_NAME);
        device = ((LocalDTV) dtv).getHiDtvMediaPlayer();
    }

    private static ChannelNode service(String name, int serviceId, int serviceType) {
        ChannelNode node = new ChannelNode();
        node.OrignalServiceName = name;
        node.serviceID = serviceId;
        node.serviceType = serviceType;
        return node;
    }

    /** Scans the first DTMB network through Network.startScan and returns the events seen. */
    private List<int[]> scanDtmb() {
        final List<int[]> events = new ArrayList<int[]>();
        IDTVListener listener = new IDTVListener() {
            @Override
            public void notifyMessage(int what, int arg1, int arg2, Object data) {
                events.add(new int[] {what, arg1, arg2});
            }
        };
        dtv.subScribeEvent(SCAN_PROGRESS, listener, 0);
        dtv.subScribeEvent(SCAN_NEW_SERVICE, listener, 0);
        dtv.subScribeEvent(SCAN_FINISHED, listener, 0);
        Network network = dtv.getNetworkManager().getNetworks(EnNetworkType.DTMB).get(0);
        dtv.getNetworkManager().setNetworkType(network, EnNetworkType.DTMB);
        ScanType type = new ScanType();
        type.setBaseType(ScanType.EnBaseScanType.AUTO_FULL);
        type.setFTAFilter(EnScrambleFilter.ALL);
        type.setTVRadioFilter(EnTVRadioFilter.ALL);
        assertEquals(0, network.startScan(type));
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void getInstanceHandsOutItsManagersAndRefusesOtherPlugins() {
        assertTrue(dtv == DTV.getInstance("dtv-live://another"));
        assertNotNull(dtv.getChannelManager());
        assertNotNull(dtv.getNetworkManager());
        assertNotNull(dtv.getPlayerManager());
        assertNotNull(dtv.getEPG());
        try {
            new LocalDTV("file://plugin");
            throw new AssertionError("a plugin name without dtv-live:// is taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void scanReportsProgressAndFoundChannelsToSubscribedListener() {
        device.putOnAir(474000, service("News", 1, 0x01));
        device.putOnAir(482000, service("Music FM", 2, 0x02));

        List<int[]> events = scanDtmb();

        int found = 0;
        int lastProgress = -1;
        for (int[] e : events) {
            if (e[0] == SCAN_NEW_SERVICE) {
                found++;
                assertNotNull(dtv.getChannelManager().getChannelByID(e[2]));
            } else if (e[0] == SCAN_PROGRESS) {
                assertTrue(e[1] >= lastProgress);
                lastProgress = e[1];
            }
        }
        assertEquals(2, found);
        assertEquals(100, lastProgress);
        assertEquals(SCAN_FINISHED, events.get(events.size() - 1)[0]);
    }

    @Test
    public void channelListsComeFromWhatTheDeviceHolds() {
        device.putOnAir(474000, service("News", 1, 0x01));
        device.putOnAir(474000, service("Sport", 2, 0x01));
        device.putOnAir(482000, service("Music FM", 3, 0x02));
        scanDtmb();

        dtv.getChannelManager().setChannelServiceTypeMode(EnTVRadioFilter.TV);
        dtv.getChannelManager().rebuildAllGroup();
        ChannelList tv = dtv.getChannelManager().getUseGroups().get(0);
        assertEquals(2, tv.getChannelCount());
        assertEquals("News", tv.getChannelByIndex(0).getChannelName());
        assertEquals("Sport", tv.getChannelByIndex(1).getChannelName());
    }

    @Test
    public void changeChannelReachesTheDevice() {
        device.putOnAir(474000, service("News", 1, 0x01));
        scanDtmb();
        Channel news = dtv.getChannelManager().getUseGroups().get(0).getChannelByIndex(0);
        Player player = dtv.getPlayerManager().createPlayer();

        assertEquals(0, player.changeChannel(news));
        assertEquals(news.getChannelID(), player.getCurrentChannel().getChannelID());
        assertEquals(-1, player.changeChannel(null));
    }

    @Test
    public void expressScanScreenShowsTheScanAndClosesAtItsEnd() {
        device.putOnAir(474000, service("News", 1, 0x01));
        ActivityController<ExpressScanActivity> controller =
                Robolectric.buildActivity(ExpressScanActivity.class).create().start().resume();
        ExpressScanActivity activity = controller.get();
        SeekBar bar = activity.findViewById(R.id.widget_seekbar);
        assertNotNull(bar);

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, bar.getProgress());
        assertEquals("1", ((TextView) activity.findViewById(R.id.full_tvcount_txt)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
