package com.selnelor.dtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.AtvChannelNode;
import com.mimeren.dtv.channel.ChannelNode;
import com.mimeren.dtv.epg.LocalEPGEvent;
import com.selnelor.R;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.EnFavTag;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.epg.EPG;
import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.epg.EPGEventFilter;
import com.selnelor.dtv.message.IDTVListener;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.play.EnPlayStatus;
import com.selnelor.dtv.play.EnStopType;
import com.selnelor.dtv.play.Player;
import com.selnelor.dtv.pvrfileplay.PVRFilePlayer;
import com.selnelor.dtv.record.PVREncryption;
import com.selnelor.dtv.record.Recorder;
import com.selnelor.dtv.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
        node.LCN = serviceId;
        return node;
    }

    /** The first TV channel after a scan of News alone. */
    private Channel scanNews() {
        device.putOnAir(474000, service("News", 1, 0x01));
        scanDtmb();
        return dtv.getChannelManager().getUseGroups().get(0).getChannelByIndex(0);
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

        assertEquals("Sport", dtv.getChannelManager().getChannelByNo(2).getChannelName());
        assertNull(dtv.getChannelManager().getChannelByNo(3)); // radio: not in the used TV group
        tv.getChannelByIndex(1).setFavTag(Arrays.asList(EnFavTag.FAV_2), true);
        List<ChannelList> favourites = dtv.getChannelManager().getUseFavGroups();
        assertEquals(1, favourites.size());
        assertEquals(1, favourites.get(0).getChannelCount());
        assertEquals("Sport", favourites.get(0).getChannelByIndex(0).getChannelName());
    }

    @Test
    public void analogueListGivesTheChannelsUpToItsEnd() {
        for (String name : new String[] {"A", "B", "C"}) {
            AtvChannelNode node = new AtvChannelNode();
            node.strName = name;
            device.putOnAir(node);
        }
        ScanType type = new ScanType();
        type.setBaseType(ScanType.EnBaseScanType.AUTO_FULL);
        assertEquals(0, dtv.getNetworkManager().getNetworks(EnNetworkType.RF).get(0).startScan(type));

        List<Channel> channels = dtv.getAtvChannelManager().getAllChannelList().getChannels(1, 5);
        assertEquals(2, channels.size());
        assertEquals("C", channels.get(1).getChannelName());
    }

    private LocalEPGEvent event(Channel channel, int eventId, int startSec, int minutes) {
        LocalEPGEvent event = new LocalEPGEvent(device);
        event.setChannelId(channel.getChannelID());
        event.setEventId(eventId);
        event.setStartTime(new Date(startSec * 1000L));
        event.setEndTime(new Date((startSec + minutes * 60) * 1000L));
        return event;
    }

    @Test
    public void epgGivesTheEventsOnTheAir() {
        Channel news = scanNews();
        int t0 = 1700000000;
        device.putEpgOnAir(event(news, 1, t0, 30), event(news, 2, t0 + 1800, 60), event(news, 3, t0 + 3 * 3600, 60));
        EPG epg = dtv.getEPG();

        assertEquals(1, epg.getPresentEvent(news).getEventId());
        assertEquals(2, epg.getFollowEvent(news).getEventId());
        List<EPGEvent> twoHours = news.getEvents(t0, 120);
        assertEquals(2, twoHours.size());
        assertEquals(2, twoHours.get(1).getEventId());
        EPGEventFilter fromAnHourOn = new EPGEventFilter();
        fromAnHourOn.setChannel(news);
        fromAnHourOn.setStartTime(new Date((t0 + 3600) * 1000L));
        List<EPGEvent> page = epg.getEvents(fromAnHourOn, 1, 5);
        assertEquals(1, page.size());
        assertEquals(3, page.get(0).getEventId());
    }

    @Test
    public void eventsPastOnePageOfAThousandAreAllRead() {
        Channel news = scanNews();
        int t0 = 1700000000;
        EPGEvent[] day = new EPGEvent[1500];
        for (int i = 0; i < day.length; i++)
            day[i] = event(news, i, t0 + i * 60, 1);
        device.putEpgOnAir(day);

        List<EPGEvent> fromChannel = news.getEvents(t0, 1500);
        assertEquals(1500, fromChannel.size());
        assertEquals(1499, fromChannel.get(1499).getEventId());
        assertEquals(1500, dtv.getEPG().getEvents(news, t0, 1500 * 60).size());
    }

    @Test
    public void recordingKeepsItsStateAndPlaysBackForTheDurationKept() {
        Channel news = scanNews();
        File file = new File("news.ts");
        Recorder recorder = dtv.getRecordManager().createRecorder();

        assertEquals(0, recorder.start(news, file, 30));
        assertEquals(news.getChannelID(), recorder.getChannel().getChannelID());
        assertEquals(file, recorder.getRecordFile());
        assertEquals(60, recorder.getDuration());
        recorder.stop();
        assertEquals(Recorder.EnStatus.UNSTART, recorder.getRecordStatus());
        assertEquals(0, dtv.getRecordManager().createRecorder().start(news, new File("sealed.ts"), 45, new PVREncryption()));

        PVRFilePlayer files = dtv.getPVRFilePlayer();
        assertEquals(0, files.start(file.getAbsolutePath()));
        assertEquals(60, files.getPVRFileInfo().getDuration());
        assertEquals(0, files.seekTo(20));
        assertEquals(20, files.getCurrentPosition());
        files.start(new File("sealed.ts").getAbsolutePath());
        assertEquals(60, files.getPVRFileInfo().getDuration());
    }

    @Test
    public void changeChannelAndStopReachTheDevice() {
        Channel news = scanNews();
        Player player = dtv.getPlayerManager().createPlayer();

        assertEquals(0, player.changeChannel(news));
        assertEquals(news.getChannelID(), player.getCurrentChannel().getChannelID());
        assertEquals(EnPlayStatus.PLAY, player.getStatus());
        assertEquals(0, player.stop(EnStopType.BLACKSCREEN));
        assertEquals(EnPlayStatus.STOP, player.getStatus());
        assertEquals(-1, player.changeChannel(null));
    }

    @Test
    public void expressScanScreenShowsTheScanSavesItAndClosesAtItsEnd() {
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
        // The saved tables hold the channel found: restoring them keeps it.
        assertEquals(0, dtv.getChannelManager().recover());
        assertEquals(1, dtv.getChannelManager().getUseGroups().get(0).getChannelCount());

        controller.pause().stop().destroy(); // a closed screen hears no later scan
        Robolectric.buildActivity(ExpressScanActivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) activity.findViewById(R.id.full_tvcount_txt)).getText().toString());
    }
}
