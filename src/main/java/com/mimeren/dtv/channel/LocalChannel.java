/*
 * Presents one stored channel record, a ChannelNode, through the Channel interface, backed by the
 * HiDtvMediaPlayer for persistence and lookups. Getters read node fields directly. Each setter
 * follows the same pattern: check the argument's range, change one node field, push the whole node
 * through editChannel, and put the old value back if the player returns nonzero. The multiplex is
 * looked up lazily from node.TPID and cached for the multiplex and network getters. EPG queries go
 * to the player; getEvents also needs mTimeManager, which only the LocalDTV constructor assigns.
 */
package com.mimeren.dtv.channel;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.network.service.LocalAudioComponent;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.EnFavTag;
import com.selnelor.dtv.channel.EnTagType;
import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.epg.EPGEventFilter;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.EnAudioType;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.network.service.EnStreamType;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.network.service.TeletextComponent;
import com.selnelor.dtv.network.si.TimeManager;
import com.selnelor.dtv.play.EnAudioTrackMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalChannel extends Channel {

    private static final String TAG = "LocalChannel";

    /**
     * Every setter writes the node through this player's editChannel, and the EPG, multiplex and
     * component lookups also go through it.
     */
    private HiDtvMediaPlayer hiDtvMediaPlayer = null;
    /**
     * Shared mutable record behind every getter and setter; a failed editChannel must leave it
     * exactly as it was, hence the snapshots taken before each change.
     */
    private ChannelNode node;
    /**
     * Filled on first demand from node.TPID; once non-null it is reused without another lookup,
     * while a null result is retried on the next call.
     */
    private Multiplex mMultiplex = null;
    private LocalDTV mdtv = null;
    /**
     * Converts second counts to Date for the EPG filter in getEvents; it stays null when the
     * HiDtvMediaPlayer-only constructor is used.
     */
    private TimeManager mTimeManager = null;

    /**
     * Leaves mdtv and mTimeManager null, so only methods that do not need the time manager work on
     * instances built this way.
     */
    public LocalChannel(HiDtvMediaPlayer mp, ChannelNode node) {
        Log.v(TAG, "LocalChannel()");

        this.node = node;
        hiDtvMediaPlayer = mp;
    }

    /**
     * Takes both the player and the time manager from ltv, so ltv and its network manager must be
     * available at construction.
     */
    public LocalChannel(LocalDTV ltv, ChannelNode node) {
        Log.v(TAG, "LocalChannel()");

        this.node = node;
        hiDtvMediaPlayer = ltv.getHiDtvMediaPlayer();
        mdtv = ltv;

        mTimeManager = mdtv.getNetworkManager().getTimeManager();
    }

    @Override
    public String getNetWorkProviderName() {
        return null;
    }

    @Override
    public int setFavTag(List<EnFavTag> tags, boolean b) {
        int tempTag;
        int favorTag;
        // Snapshot of the whole bit mask so that every tag change in this call can be undone
        // together if the player rejects the edit.
        favorTag = node.favorTag;
        // A null list returns -1 before the node is touched; an empty list still triggers an
        // editChannel with an unchanged mask.
        if (tags == null)
            return -1;

        for (int i = 0; i < tags.size(); i++) {
            // FAV_ALL occupies ordinal 0, so FAV_n maps to bit n-1
            if (tags.get(i) == EnFavTag.FAV_ALL)
                continue;
            // For example, FAV_3 with ordinal 3 gives 1 << 2 = 4, so b sets bit 2 and !b clears
            // it.
            tempTag = 1 << (tags.get(i).ordinal() - 1);

            if (b) {
                node.favorTag = node.favorTag | tempTag;
            } else {
                node.favorTag = node.favorTag & ~tempTag;
            }
            Log.v(TAG, "favorTag = " + node.favorTag);
        }

        // The whole node is written once after all bits are applied, and a nonzero result restores
        // the mask saved before the loop.
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.favorTag = favorTag;
        }
        return ret;
    }

    @Override
    public List<EnFavTag> getFavTag() {
        List<EnFavTag> enFavTagList = new ArrayList<EnFavTag>();

        if (node.favorTag > 0) {
            enFavTagList.add(EnFavTag.FAV_ALL);
        }

        for (int i = 0; i < EnFavTag.FAV_16.ordinal(); i++) {
            if (((1 << i) & node.favorTag) > 0) {
                enFavTagList.add(EnFavTag.values()[i + 1]);
            }
        }
        return enFavTagList;
    }

    @Override
    public int getChannelID() {
        return node.channelID;
    }

    @Override
    public boolean getTag(EnTagType enTag) {

        if (((1 << enTag.ordinal()) & node.editTag) > 0)
            return true;
        return false;
    }

    @Override
    public int getAudioPID() {

        return node.AudPid;
    }

    @Override
    public int getVideoPID() {
        return node.VidPid;
    }

    @Override
    public int getPCRPID() {
        return node.PcrPID;
    }

    @Override
    public Multiplex getBelongMultiplexe() {
        if (mMultiplex == null)
            mMultiplex = hiDtvMediaPlayer.getTPByID(node.TPID);

        return mMultiplex;
    }

    @Override
    public int getCaTag() {
        return node.bCAMode;
    }

    @Override
    public String getChannelName() {
        return node.OrignalServiceName;
    }

    @Override
    public int getNetWorkID() {
        return node.origNetworkID;
    }

    @Override
    public int getOrignalNetWorkID() {
        return node.origNetworkID;
    }

    @Override
    public int getServiceID() {
        return node.serviceID;
    }

    @Override
    public EnServiceType getServiceType() {

        return EnServiceType.valueOf(node.serviceType);
    }

    @Override
    public int getTSID() {
        return node.TSID;

    }

    @Override
    public int setAudioPID(int id) {

        // 0 to 8191 is the 13-bit PID range of an MPEG transport stream; anything outside returns
        // -1 without calling the player.
        if ((id > 8191) || (id < 0))
            return -1;

        int origAudPid = node.AudPid;

        node.AudPid = id;
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.AudPid = origAudPid;
        }
        return ret;
    }

    @Override
    public int getAudioType() {

        return node.AudType;
    }

    @Override
    public int setAudioType(int type) {

        // The type must fit in one byte, 0 to 255; out-of-range values return -1 with the node
        // untouched.
        if ((type > 255) || (type < 0))
            return -1;

        int origAudType = node.AudType;
        node.AudType = type;
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.AudType = origAudType;
        }

        return ret;
    }

    @Override
    public int setMultiplexe(Multiplex mt) {

        if (mt == null) {
            return -1;
        }

        // Only satellite multiplexes are accepted; null or any other network type returns -1
        // before TPID changes.
        if (mt.getNetworkType() != EnNetworkType.SATELLITE) {
            return -1;
        }

        int TPID = node.TPID;
        node.TPID = mt.getID();

        Log.v(TAG, "setMultiplexe TPID =" + node.TPID);
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.TPID = TPID;
        }
        return ret;
    }

    @Override
    public int setPCRPID(int id) {
        // Same 0 to 8191 PID range check and rollback pattern as setAudioPID.
        if ((id > 8191) || (id < 0))
            return -1;

        int PcrPID = node.PcrPID;
        node.PcrPID = id;
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.PcrPID = PcrPID;
        }
        return ret;

    }

    @Override
    public int setTag(EnTagType enTag, boolean b) {
        if (enTag == null)
            return -1;

        int editTag = node.editTag;
        // An EnTagType with ordinal 2 gives mask 4; b sets that bit and !b clears it, and the
        // previous editTag is restored on failure.
        int tempTag = 1 << enTag.ordinal();

        if (b) {
            node.editTag = node.editTag | tempTag;
        } else {
            node.editTag = node.editTag & ~tempTag;
        }
        Log.v(TAG, "setTag editTag = " + node.editTag + " enable = " + b);
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.editTag = editTag;
        }
        return ret;
    }

    @Override
    public int setVideoPID(int id) {
        // Same 0 to 8191 PID range check and rollback pattern as setAudioPID.
        if ((id > 8191) || (id < 0))
            return -1;

        int VidPid = node.VidPid;
        node.VidPid = id;
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.VidPid = VidPid;
        }
        return ret;
    }

    @Override
    public int getVideoType() {
        return node.VidType;
    }

    @Override
    public int setVideoType(int type) {
        // Same 0 to 255 range check and rollback as setAudioType.
        if ((type > 255) || (type < 0))
            return -1;

        int VidType = node.VidType;
        node.VidType = type;
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.VidType = VidType;
        }
        return ret;
    }

    @Override
    public int getChannelNo() {

        return node.LCN;
    }

    @Override
    public int getLCN() {
        return node.LCN;
    }

    @Override
    public String getOrignalServiceName() {
        return node.OrignalServiceName;
    }

    @Override
    public EPGEvent getPresentEvent() {
        EPGEvent epgEvent = null;

        if (getChannelID() >= 0) {
            Log.d(TAG, "getPresentEPGEvent(ChannelID = " + getChannelID() + ")");
            ArrayList<EPGEvent> list = (ArrayList<EPGEvent>) hiDtvMediaPlayer
                    .getPfEvent(this);
            if ((null == list) || (list.size() <= 0)) {
                Log.d(TAG, "(null == list) || (list.size() <= 0).");
            } else {
                epgEvent = list.get(0);

                int eventId = epgEvent.getEventId();

                Log.d(TAG, "eventId = " + eventId);
                int channelId = epgEvent.getChannelId();
                Log.d(TAG, "channelId = " + channelId);
                // Both ids zero marks a placeholder entry, so it is reported as absent rather than
                // returned.
                if ((0 == channelId) && (0 == eventId)) {
                    epgEvent = null;
                }
            }
        } else {
            Log.d(TAG, "getPresentEPGEvent:channel parameter is invalid.");
        }

        return epgEvent;
    }

    @Override
    public EPGEvent getFollowEvent() {
        EPGEvent epgEvent = null;

        if (getChannelID() >= 0) {
            Log.d(TAG, "getFollowingEPGEvent(ChannelID = " + getChannelID() + ")");
            ArrayList<EPGEvent> list = (ArrayList<EPGEvent>) hiDtvMediaPlayer
                    .getPfEvent(this);
            if ((null == list) || (list.size() < 2)) {
                Log.d(TAG, "(null == list) || (list.size() <= 2).");
            } else {
                epgEvent = list.get(1);

                int eventId = epgEvent.getEventId();

                Log.d(TAG, "eventId = " + eventId);
                int channelId = epgEvent.getChannelId();
                Log.d(TAG, "channelId = " + channelId);
                if ((0 == channelId) && (0 == eventId)) {
                    epgEvent = null;
                }
            }
        } else {
            Log.d(TAG, "getFollowingEPGEvent:channel parameter is invalid.");
        }
        return epgEvent;
    }

    @Override
    public EPGEvent getEventById(int eventID) {

        EPGEvent epgEvent = null;

        // A negative channel or event ID returns null without querying the player.
        if ((getChannelID() >= 0) && (eventID >= 0)) {

            Log.d(TAG, "getEpgEventByEventID(ChannelID = " + getChannelID() + ",eventID = " + eventID
                            + ")");
            epgEvent = hiDtvMediaPlayer.getEpgByEventID(this, eventID);
        } else {
            Log.d(TAG, "getEpgEventByEventID:one or more parameter is invalid.");
        }

        return epgEvent;
    }

    @Override
    public List<EPGEvent> getEvents(int startTime, int duration) {
        List<EPGEvent> epgList = null;

        if ((getChannelID() >= 0) && (startTime >= 0) && (0 < duration)) {

            Log.d(TAG, "getEPGEvents(ChannelID = " + getChannelID() + ",startTime = " + startTime
                    + ",duration = " + duration + ")");

            EPGEventFilter epgFilter = new EPGEventFilter();
            epgFilter.setChannel(this);

            Date startDates = mTimeManager.secondToDate(startTime);
            Log.d(TAG, "startDates = " + startDates.toString());
            epgFilter.setStartTime(startDates);

            int endTime = startTime + duration * 60;
            Log.d(TAG, "endTime = " + endTime);

            Date endDates = mTimeManager.secondToDate(endTime);
            Log.d(TAG, "endDates = " + endDates.toString());
            epgFilter.setEndTime(endDates);

            List<EPGEvent> list = new ArrayList<EPGEvent>();

            // Events are fetched in pages; a short page or an event past the end ends the loop
            final int oneTimeNumber = 1000;

            // Offset stays 0 on every pass, so paging works by moving the filter's start time
            // rather than the offset. The loop ends on a null page, a page shorter than 1000
            // events, a null last event, or a last event ending after endDates.
            for (int i = 0; true; i++) {
                Log.d(TAG, "i  = " + i);
                int offset = 0;
                Log.d(TAG, "offset = " + offset);
                List<EPGEvent> lst = hiDtvMediaPlayer.getEPGEvents(epgFilter, offset,
                        oneTimeNumber);
                if (null == lst) {
                    break;
                }
                list.addAll(lst);
                int count = lst.size();
                Log.d(TAG, "count = " + count);
                if ((count >= 0) && (count < oneTimeNumber)) {
                    Log.d(TAG, "(count >= 0) && (count < oneTimeNumber)");
                    break;
                }
                // Reached only when the page held exactly oneTimeNumber events, so count - 1 is a
                // valid index.
                EPGEvent lastEvent = lst.get(count - 1);
                if (null == lastEvent) {
                    Log.d(TAG, "null == lastEvent");
                    break;
                }
                Date endDate = lastEvent.getEndTime();
                Log.d(TAG, "endDate = " + endDate.toString());
                if (endDate.after(endDates)) {
                    Log.d(TAG, "endDate.after(endDates)");
                    break;
                }
                // The next page is requested from the end of the last event received.
                epgFilter.setStartTime(endDate);
            }
            epgList = list;
        } else {
            Log.d(TAG, "getEPGEvents:one or more parameter is invalid.");
        }

        return epgList;
    }

    @Override
    public boolean haveScheduleEvent() {
        boolean value = false;
        // A positive flag means schedule EPG is present; zero or negative means it is not.
        if (node.HasScheduleEPG > 0)
            value = true;
        return value;
    }

    @Override
    public boolean havePFEvent() {

        boolean value = false;
        if (node.HasPFEPG > 0) {
            value = true;
        }

        return value;
    }

    @Override
    public boolean isScramble() {
        boolean value = false;
        // Any positive bCAMode, the same field getCaTag returns, counts as scrambled.
        if (node.bCAMode > 0) {
            value = true;
        }

        return value;
    }

    @Override
    public List<AudioComponent> getAudioComponents() {
        List<AudioComponent> list = null;

        Log.d(TAG, "getAudioComponents channelName =" + getChannelName() + " AudioNum"
                + node.AudioNum);

        if (node.AudioNum > 0) {
            list = new ArrayList<AudioComponent>();
            LocalAudioComponent audioInter;
            for (int i = 0; i < node.AudioNum; i++) {
                audioInter = new LocalAudioComponent();
                audioInter.setLanguageCode(node.esidAudioStream[i].szLangCode);
                audioInter.setPID(node.esidAudioStream[i].Pid);
                audioInter.setType(EnStreamType.valueOf(node.esidAudioStream[i].Type));
                audioInter.setADType(EnAudioType.valueOf(node.esidAudioStream[i].AudioType));
                Log.d(TAG, "getAudioComponents channelName =" + getChannelName() + "AudioComponent [" + i
                        + "]:" + audioInter);

                audioInter.setAudioTrackMode(EnAudioTrackMode.valueOf(node.esidAudioStream[i].TrackMode));
                list.add(audioInter);
            }
        }

        return list;
    }

    @Override
    public List<SubtitleComponent> getSubtitleComponents() {
        // The player call takes no channel argument, so the result reflects the player's state
        // rather than this node.
        return hiDtvMediaPlayer.getSubtitleComponents();
    }

    @Override
    public List<TeletextComponent> getTeletextComponents() {

        Log.d(TAG, "getTeletextList()");

        // Like getSubtitleComponents, this asks the player without passing this channel.
        List<TeletextComponent> list = hiDtvMediaPlayer.getTeletectComponents();

        return list;
    }

    @Override
    public EnNetworkType getNetworkType() {

        EnNetworkType tp = EnNetworkType.NONE;

        if (mMultiplex == null)
            mMultiplex = hiDtvMediaPlayer.getTPByID(node.TPID);

        if (mMultiplex != null) {
            Network network = mMultiplex.getBelongNetwork();
            tp = network.getNetworkType();
        }
        return tp;
    }

    @Override
    public int getParentLockLevel() {

        return node.ParentalRating;
    }

    @Override
    public String getParentCountryCode() {

        return node.ParentCountryCode;
    }

    @Override
    public int getVolume() {

        return node.volTrack.Volume;
    }

    @Override
    public EnAudioTrackMode getTrackMode() {

        return EnAudioTrackMode.valueOf(node.volTrack.AudioChannel);
    }

    @Override
    public Network getBelongNetwork() {

        // Shares the lazy multiplex lookup with getBelongMultiplexe and returns null when the
        // player has no multiplex for TPID.
        if (mMultiplex == null)
            mMultiplex = hiDtvMediaPlayer.getTPByID(node.TPID);

        if (mMultiplex == null)
            return null;

        return mMultiplex.getBelongNetwork();
    }

    @Override
    public int setVolume(int id) {

        // Volume is accepted only in the range 0 to 100; other values return -1 with the node
        // untouched.
        if ((id > 100) || (id < 0))
            return -1;

        int Volume = node.volTrack.Volume;

        node.volTrack.Volume = id;
        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.volTrack.Volume = Volume;
        }
        return ret;
    }

    @Override
    public int setTrackMode(EnAudioTrackMode type) {
        if (type == null)
            return -1;

        int AudioChannel = node.volTrack.AudioChannel;
        // Stores the enum's numeric value, which getTrackMode turns back into an enum through
        // EnAudioTrackMode.valueOf.
        node.volTrack.AudioChannel = type.getValue();

        int ret = hiDtvMediaPlayer.editChannel(node);
        if (ret != 0) {
            node.volTrack.AudioChannel = AudioChannel;
        }

        return ret;
    }

    @Override
    public int setChannelName(String name) {
        // Names must be 1 to 32 characters long; null, empty or longer names return -1 without
        // calling the player.
        if ((name != null) && (0 != name.length()) && (32 >= name.length())) {

            String origServiceName = String.copyValueOf(node.OrignalServiceName
                    .toCharArray());
            node.OrignalServiceName = String.copyValueOf(name.toCharArray());
            int ret = hiDtvMediaPlayer.editChannel(node);
            if (ret != 0) {
                node.OrignalServiceName = origServiceName;
            } else {
                // After a successful edit the name is read back from the player by channelID, so
                // node holds whatever the player actually stored.
                ChannelNode tempChannelNode = hiDtvMediaPlayer
                        .getChannelByID(node.channelID);
                node.OrignalServiceName = tempChannelNode.OrignalServiceName;
            }
            Log.d(TAG, "name " + node.OrignalServiceName);
            return ret;
        }

        return -1;
    }

    @Override
    public int setLCN(int lcn) {
        // Unlike the other setters, any int is passed to the player here; only the rollback on a
        // nonzero result applies.
        int temp_Lcn = node.LCN;
        node.LCN = lcn;

        int ret = hiDtvMediaPlayer.editChannel(node);

        if (ret != 0) {
            node.LCN = temp_Lcn;
        }

        return ret;
    }
}
