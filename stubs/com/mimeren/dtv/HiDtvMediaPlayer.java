/*
 * STAND-IN for the TV's native DTV player (the device-hosted HiDtvMediaPlayer bridge of the
 * vendor's DTV stack). The real one lives on the TV and cannot be had here. This stand-in makes
 * no picture and no sound and invents no channels: it only keeps the state the callers hand it
 * (channels, deliver systems, multiplexes, groups, settings, the playing channel) and calls back
 * what the callers wait for.
 *
 * Test / user hooks: putOnAir(frequencyKHz, node) puts one DTV service on the air, and
 * putOnAir(atvNode) one analogue programme. A scan finds only services put on the air this way.
 * putEpgOnAir(events) puts EPG events on the air, each for the channel its getChannelId() names,
 * in the order they run: a channel's first event is its present event, the second the following.
 *
 * Scan events go to the listeners given to subScribeEvent, one frequency per message on the
 * Looper of the thread that built this object (the main Looper when that thread has none), so
 * the scan screens get them on the UI thread after startScan has returned. Under Robolectric
 * idle the main Looper to let a scan run. Per scanned frequency:
 *   0xB80006 arg1 = frequency (kHz)
 *   0xB8000A arg1 = multiplex id, arg2 = channel id          (once per new service)
 *   0xB80007 arg1 = progress in percent (100 on the last frequency)
 * then once at the end 0xB80009 (scan finished). stopSearch ends a scan without 0xB80009.
 */
package com.mimeren.dtv;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.Surface;

import com.mimeren.dtv.channel.AtvChannelNode;
import com.mimeren.dtv.channel.ChannelNode;
import com.mimeren.dtv.channel.EnTableType;
import com.mimeren.dtv.channel.LocalChannelManager;
import com.mimeren.dtv.channel.LocalFilter;
import com.mimeren.dtv.hardware.LocalAntenna;
import com.mimeren.dtv.network.Cable;
import com.mimeren.dtv.network.DTMB;
import com.mimeren.dtv.network.ISDBT;
import com.mimeren.dtv.network.LocalDTMBChannelDot;
import com.mimeren.dtv.network.LocalDVBCChannelDot;
import com.mimeren.dtv.network.LocalDVBTChannelDot;
import com.mimeren.dtv.network.LocalISDBTChannelDot;
import com.mimeren.dtv.network.LocalScanStatus;
import com.mimeren.dtv.network.RF;
import com.mimeren.dtv.network.Satellite;
import com.mimeren.dtv.network.TP;
import com.mimeren.dtv.network.Terrestrial;
import com.selnelor.dtv.book.BookTask;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.ci.EnCICardStatus;
import com.selnelor.dtv.ci.EnCIMMIType;
import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.epg.EPGEventFilter;
import com.selnelor.dtv.epg.IExtendedDescription;
import com.selnelor.dtv.hardware.Antenna;
import com.selnelor.dtv.hardware.Motor;
import com.selnelor.dtv.message.IDTVListener;
import com.selnelor.dtv.network.DVBCNetwork;
import com.selnelor.dtv.network.DVBTNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.RFNetwork;
import com.selnelor.dtv.network.ScanType;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.ClosedCaptionComponent;
import com.selnelor.dtv.network.service.ClosedCaptionList;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.network.service.TeletextComponent;
import com.selnelor.dtv.play.EnAudioTrackMode;
import com.selnelor.dtv.play.EnCMDCode;
import com.selnelor.dtv.play.EnPlayStatus;
import com.selnelor.dtv.play.EnStopType;
import com.selnelor.dtv.play.EnTrickMode;
import com.selnelor.dtv.play.EnZOrder;
import com.selnelor.dtv.pvrfileplay.Resolution;
import com.selnelor.dtv.record.PVREncryption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HiDtvMediaPlayer {

    private static final int EVT_SCAN_FREQ = 0xB80006;
    private static final int EVT_SCAN_PROGRESS = 0xB80007;
    private static final int EVT_SCAN_FINISH = 0xB80009;
    private static final int EVT_SCAN_NEW_PROGRAM = 0xB8000A;

    /** Base groups: all TV and all radio services. Groups made by getChannelGroup start at 100. */
    private static final int GROUP_TV = 1;
    private static final int GROUP_RADIO = 2;
    /** Favourite groups: GROUP_FAV + n holds the channels whose favourite bit n is set. */
    private static final int GROUP_FAV = 10;
    /** Record status of a running recording (what LocalRecorder reads as running). */
    private static final int RECORD_RUNNING = 2;

    /** Services on the air, by frequency in kHz (see putOnAir). */
    private final TreeMap<Integer, List<ChannelNode>> mOnAir = new TreeMap<Integer, List<ChannelNode>>();

    private final List<ChannelNode> mChannels = new ArrayList<ChannelNode>();
    private final List<Network> mDeliverSystems = new ArrayList<Network>();
    private final Map<Integer, Multiplex> mTps = new LinkedHashMap<Integer, Multiplex>();
    private final Map<Integer, LocalFilter> mGroupFilters = new HashMap<Integer, LocalFilter>();
    private final Map<Integer, String> mGroupNames = new HashMap<Integer, String>();
    private final List<AtvChannelNode> mAtvProgs = new ArrayList<AtvChannelNode>();
    private final List<BookTask> mTasks = new ArrayList<BookTask>();
    private final Map<Integer, LocalAntenna> mAntennas = new HashMap<Integer, LocalAntenna>();
    private final Map<Integer, Multiplex> mLockedTps = new HashMap<Integer, Multiplex>();
    /** Analogue programmes on the air (see putOnAir(AtvChannelNode)). */
    private final List<AtvChannelNode> mAtvOnAir = new ArrayList<AtvChannelNode>();
    /** EPG events on the air, by channel id (see putEpgOnAir). */
    private final Map<Integer, List<EPGEvent>> mEpgOnAir = new HashMap<Integer, List<EPGEvent>>();
    /** The tables as saveTable last kept them; restoreTable puts them back. None saved at first. */
    private final List<ChannelNode> mSavedChannels = new ArrayList<ChannelNode>();
    private final Map<Integer, Multiplex> mSavedTps = new LinkedHashMap<Integer, Multiplex>();
    private final List<Network> mSavedSatellites = new ArrayList<Network>();
    /** Recorded files: path to the duration (s) the recording was started with. */
    private final Map<String, Integer> mRecordings = new HashMap<String, Integer>();
    private final Map<Integer, List<IDTVListener>> mListeners = new HashMap<Integer, List<IDTVListener>>();
    /** Plain settings, keyed by name and player / tuner id (see put / get). */
    private final Map<String, Object> mSettings = new HashMap<String, Object>();

    private int mNextChannelId = 1;
    private int mNextDeliverId = 1;
    /** Multiplex ids start above 16: 16 marks a dot the player has not stored. */
    private int mNextTpId = 17;
    private int mNextGroupId = 100;
    private int mNextTaskId = 0;
    private int mNextAtvProgId = 1;

    private EnNetworkType mCurrentNetworkType = EnNetworkType.NONE;
    private int mServiceMode = EnTVRadioFilter.TV.ordinal();
    private int mDefaultOpenChannel = 0;
    private int mDefaultOpenGroupType = 0;
    private int mAtvCurrentProgId = 0;
    private String mCountry = null;
    private int mAreaCode = 0;
    private long mTimeOffset = 0;

    private final Handler mEventHandler;
    private Network mScanNetwork = null;
    private List<Integer> mScanFreqs = new ArrayList<Integer>();
    private int mScanIndex = 0;
    private int mScanHaveSrvFreqs = 0;
    private int mScanTotalSrv = 0;
    private int mScanCurFreqNewSrv = 0;
    private int mScanGeneration = 0;
    private boolean mScanning = false;
    private boolean mScanPaused = false;
    private final Runnable mScanStep = new Runnable() {
        @Override
        public void run() {
            scanStep();
        }
    };

    public HiDtvMediaPlayer() {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        // The device's built-in deliver systems, one per type on tuner 0. Satellites come only
        // through addSatellite.
        mDeliverSystems.add(new Cable(this, mNextDeliverId++, 0, null, false));
        mDeliverSystems.add(new Terrestrial(this, mNextDeliverId++, 0, null, false));
        mDeliverSystems.add(new DTMB(this, mNextDeliverId++, 0, null, false));
        mDeliverSystems.add(new ISDBT(this, mNextDeliverId++, 0, null, false));
        mDeliverSystems.add(new RF(this, mNextDeliverId++, null, false));
    }

    /**
     * Test / user hook: puts one DTV service on the air at frequencyKHz. A later scan that covers
     * this frequency stores the node itself as a found channel (it gets its channelID and TPID
     * then) and reports it with 0xB8000A. Auto, zone, step and whole-satellite scans cover every
     * frequency on the air; single / multi frequency scans and TP scans cover the frequencies of
     * the network's scan multiplexes.
     */
    public void putOnAir(int frequencyKHz, ChannelNode node) {
        List<ChannelNode> services = mOnAir.get(frequencyKHz);
        if (services == null) {
            services = new ArrayList<ChannelNode>();
            mOnAir.put(frequencyKHz, services);
        }
        services.add(node);
    }

    /** Test / user hook: puts one analogue programme on the air; atvAutoScan stores it. */
    public void putOnAir(AtvChannelNode node) {
        mAtvOnAir.add(node);
    }

    /** Test / user hook: puts EPG events on the air for the channels they name (see the top). */
    public void putEpgOnAir(EPGEvent... events) {
        for (EPGEvent event : events) {
            mEpgOnAir.computeIfAbsent(event.getChannelId(), id -> new ArrayList<EPGEvent>()).add(event);
        }
    }

    private int put(String key, int id, Object value) {
        mSettings.put(key + "#" + id, value);
        return 0;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, int id, T def) {
        String k = key + "#" + id;
        return mSettings.containsKey(k) ? (T) mSettings.get(k) : def;
    }

    private static <T> List<T> page(List<T> all, int offset, int count) {
        List<T> list = new ArrayList<T>();
        for (int i = Math.max(offset, 0); i < all.size() && list.size() < count; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    /* ---------------- lifecycle / system ---------------- */

    public void setPlugins(String plugins) throws IOException {
    }

    public void _disconnect() {
        stopSearch(false);
    }

    public int invoke(Parcel request, Parcel reply) {
        return 0;
    }

    public String getStackVersion() {
        return null;
    }

    public int prepareDTV() {
        return 0;
    }

    public int unPrepareDTV() {
        return 0;
    }

    public int onStandby() {
        return 0;
    }

    public int onWakeup() {
        return 0;
    }

    public int setCountry(String country) {
        mCountry = country;
        return 0;
    }

    public String getCountry() {
        return mCountry;
    }

    public int setAreaCode(int areaCode) {
        mAreaCode = areaCode;
        return 0;
    }

    public int getAreaCode() {
        return mAreaCode;
    }

    public int startInject(String fileName) {
        return 0;
    }

    public int stopInject() {
        return 0;
    }

    public int setFeFakeMode(boolean enable) {
        return 0;
    }

    /* ---------------- events ---------------- */

    public void subScribeEvent(int msgType, IDTVListener listener, int mask) {
        List<IDTVListener> list = mListeners.get(msgType);
        if (list == null) {
            list = new ArrayList<IDTVListener>();
            mListeners.put(msgType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** A null listener removes every listener of msgType. */
    public void unSubScribeEvent(int msgType, IDTVListener listener) {
        List<IDTVListener> list = mListeners.get(msgType);
        if (list == null) {
            return;
        }
        if (listener == null) {
            list.clear();
        } else {
            list.remove(listener);
        }
    }

    private void sendEvent(int what, int arg1, int arg2, Object data) {
        List<IDTVListener> list = mListeners.get(what);
        if (list == null) {
            return;
        }
        for (IDTVListener listener : new ArrayList<IDTVListener>(list)) {
            listener.notifyMessage(what, arg1, arg2, data);
        }
    }

    /* ---------------- tables ---------------- */

    public int saveTable(EnTableType type) {
        copyTables(type, mDeliverSystems, mSavedSatellites, mTps, mSavedTps, mChannels, mSavedChannels);
        return 0;
    }

    public int restoreTable(EnTableType type) {
        copyTables(type, mSavedSatellites, mDeliverSystems, mSavedTps, mTps, mSavedChannels, mChannels);
        return 0;
    }

    /** Replaces the type's tables (satellites, TPs, channels) in the to-side by the from-side. */
    private static void copyTables(EnTableType type, List<Network> fromSats, List<Network> toSats,
            Map<Integer, Multiplex> fromTps, Map<Integer, Multiplex> toTps,
            List<ChannelNode> fromChannels, List<ChannelNode> toChannels) {
        if (type == EnTableType.SATELLITE || type == EnTableType.ALL) {
            toSats.removeIf(n -> n instanceof Satellite);
            fromSats.stream().filter(n -> n instanceof Satellite).forEach(toSats::add);
        }
        if (type == EnTableType.TP || type == EnTableType.ALL) {
            toTps.clear();
            toTps.putAll(fromTps);
        }
        if (type == EnTableType.PROGRAME || type == EnTableType.ALL) {
            toChannels.clear();
            toChannels.addAll(fromChannels);
        }
    }

    public int clearTable(EnTableType type) {
        if (type == EnTableType.SATELLITE || type == EnTableType.ALL) {
            mDeliverSystems.removeIf(n -> n instanceof Satellite);
        }
        if (type == EnTableType.TP || type == EnTableType.ALL) {
            mTps.clear();
        }
        if (type == EnTableType.PROGRAME || type == EnTableType.ALL) {
            mChannels.clear();
        }
        return 0;
    }

    /* ---------------- channels (DTV) ---------------- */

    public ChannelNode createChannel(Multiplex multiplex) {
        ChannelNode node = new ChannelNode();
        node.channelID = mNextChannelId++;
        node.TPID = multiplex.getID();
        if (node.OrignalServiceName == null) {
            node.OrignalServiceName = "";
        }
        mChannels.add(node);
        return node;
    }

    public ChannelNode getChannelByID(int channelID) {
        for (ChannelNode node : mChannels) {
            if (node.channelID == channelID) {
                return node;
            }
        }
        return null;
    }

    public int editChannel(ChannelNode node) {
        for (int i = 0; i < mChannels.size(); i++) {
            if (mChannels.get(i).channelID == node.channelID) {
                mChannels.set(i, node);
                return 0;
            }
        }
        return -1;
    }

    public int delChannelByID(int channelID) {
        mChannels.removeIf(n -> n.channelID == channelID);
        return 0;
    }

    public int delChannelByTPID(int tpID) {
        mChannels.removeIf(n -> n.TPID == tpID);
        return 0;
    }

    public int delChannelByNetworkType(int networkType) {
        mChannels.removeIf(n -> networkTypeValueOf(n) == networkType);
        return 0;
    }

    public int delChannelByNetWorkID(int networkType, int deliverID) {
        mChannels.removeIf(n -> networkTypeValueOf(n) == networkType && deliverIdOf(n) == deliverID);
        return 0;
    }

    public int delChannelByTag(int tagType) {
        mChannels.removeIf(n -> (n.editTag & (1 << tagType)) != 0);
        return 0;
    }

    private int networkTypeValueOf(ChannelNode node) {
        Multiplex tp = mTps.get(node.TPID);
        return tp != null ? tp.getNetworkType().getValue() : EnNetworkType.NONE.getValue();
    }

    private int deliverIdOf(ChannelNode node) {
        Multiplex tp = mTps.get(node.TPID);
        return (tp != null && tp.getBelongNetwork() != null) ? tp.getBelongNetwork().getID() : -1;
    }

    public int getServiceMode() {
        return mServiceMode;
    }

    public int setServiceMode(int mode) {
        mServiceMode = mode;
        return 0;
    }

    public int getDefaultOpenChannel() {
        return mDefaultOpenChannel;
    }

    public int getDefaultOpenGroupType() {
        return mDefaultOpenGroupType;
    }

    public int setDefaultOpenChannel(Channel channel, int groupType) {
        mDefaultOpenChannel = channel.getChannelID();
        mDefaultOpenGroupType = groupType;
        return 0;
    }

    public int exportDBToFile(String fullPath) {
        return 0;
    }

    public int importDBFromFile(String fullPath) {
        return 0;
    }

    public int importDBFromIniFile(EnNetworkType networkType, String fullPath) {
        return 0;
    }

    public List<Integer> getSupportSortType() {
        return new ArrayList<Integer>();
    }

    public int sort(int sortType, boolean visible) {
        return 0;
    }

    public int sortProgramView(int groupType, int sortType, boolean visible) {
        return 0;
    }

    public int rebuildAllGroup() {
        return 0;
    }

    public int getFrmSignalTypeByUnfSignalType(int signalType) {
        return signalType;
    }

    /**
     * All: the base group(s) of the current service mode. Favorite: one group per favourite bit a
     * channel carries. No satellite groups.
     */
    public List<Integer> getUseGroups(LocalChannelManager.EnUseGroupType type) {
        List<Integer> groups = new ArrayList<Integer>();
        if (type == LocalChannelManager.EnUseGroupType.Favorite) {
            int tags = 0;
            for (ChannelNode node : mChannels) {
                tags |= node.favorTag;
            }
            for (int bit = 0; bit < 16; bit++) {
                if ((tags & (1 << bit)) != 0) {
                    groups.add(GROUP_FAV + bit);
                }
            }
        } else if (type == LocalChannelManager.EnUseGroupType.All) {
            if (mServiceMode != EnTVRadioFilter.RADIO.ordinal()) {
                groups.add(GROUP_TV);
            }
            if (mServiceMode != EnTVRadioFilter.TV.ordinal()) {
                groups.add(GROUP_RADIO);
            }
        }
        return groups;
    }

    public LocalFilter getGroupFilter(int groupType) {
        LocalFilter filter = mGroupFilters.get(groupType);
        if (filter == null && (groupType == GROUP_TV || groupType == GROUP_RADIO)) {
            filter = new LocalFilter();
            List<EnServiceType> types = groupType == GROUP_TV
                    ? EnServiceType.getTVServiceTypes() : EnServiceType.getRadioServiceTypes();
            for (EnServiceType t : types) {
                filter.serviceTypeList.add(t.getValue());
            }
        } else if (filter == null && groupType >= GROUP_FAV && groupType < GROUP_FAV + 16) {
            filter = new LocalFilter();
            filter.favFilter = 1 << (groupType - GROUP_FAV);
        }
        return filter;
    }

    public int getChannelGroup(LocalFilter filter) {
        int groupType = mNextGroupId++;
        mGroupFilters.put(groupType, filter);
        return groupType;
    }

    public int rebuildGroup(int groupType, LocalFilter filter) {
        mGroupFilters.put(groupType, filter);
        return 0;
    }

    private List<ChannelNode> groupMembers(int groupType) {
        LocalFilter filter = getGroupFilter(groupType);
        List<ChannelNode> list = new ArrayList<ChannelNode>();
        for (ChannelNode node : mChannels) {
            if (filter == null || matches(filter, node)) {
                list.add(node);
            }
        }
        return list;
    }

    /** Tags in editTagFilter exclude a channel; the other fields must all match when set. */
    private boolean matches(LocalFilter f, ChannelNode n) {
        String name = n.OrignalServiceName != null ? n.OrignalServiceName : "";
        if (!f.serviceTypeList.isEmpty() && !f.serviceTypeList.contains(n.serviceType)) {
            return false;
        }
        if ((f.editTagFilter & n.editTag) != 0) {
            return false;
        }
        if (f.favFilter != 0 && (f.favFilter & n.favorTag) == 0) {
            return false;
        }
        if (f.CAFilter == EnScrambleFilter.FTA.ordinal() && n.bCAMode > 0
                || f.CAFilter == EnScrambleFilter.SCRAMBLE.ordinal() && n.bCAMode <= 0) {
            return false;
        }
        if (f.mtpRowID > 0 && n.TPID != f.mtpRowID) {
            return false;
        }
        if (f.deliverySystemRowID > 0 && deliverIdOf(n) != f.deliverySystemRowID) {
            return false;
        }
        if (f.signalType != 0 && networkTypeValueOf(n) != f.signalType) {
            return false;
        }
        if (f.serviceName != null && f.serviceName.length() > 0 && !name.contains(f.serviceName)) {
            return false;
        }
        for (String first : new String[] {f.firstChar, f.firstNumber, f.otherFirstChar}) {
            if (first != null && first.length() > 0 && !name.regionMatches(true, 0, first, 0, first.length())) {
                return false;
            }
        }
        return true;
    }

    public List<ChannelNode> getChannelList(int groupType, int index, int count) {
        return page(groupMembers(groupType), index, count);
    }

    public int getChannelNumInGroup(int groupType) {
        return groupMembers(groupType).size();
    }

    public String getChannelGroupName(int groupType) {
        if (mGroupNames.containsKey(groupType)) {
            return mGroupNames.get(groupType);
        }
        if (groupType == GROUP_TV) {
            return "TV";
        }
        return groupType == GROUP_RADIO ? "Radio" : "";
    }

    public int setChannelGroupName(int groupType, String name) {
        mGroupNames.put(groupType, name);
        return 0;
    }

    public int moveChannel(int groupType, int destIndex, int srcIndex) {
        List<ChannelNode> members = groupMembers(groupType);
        if (destIndex >= members.size() || srcIndex >= members.size()) {
            return -1;
        }
        ChannelNode node = members.get(srcIndex);
        ChannelNode target = members.get(destIndex);
        mChannels.remove(node);
        int pos = mChannels.indexOf(target);
        mChannels.add(destIndex > srcIndex ? pos + 1 : pos, node);
        return 0;
    }

    public int swapChannel(int groupType, int destIndex, int srcIndex) {
        List<ChannelNode> members = groupMembers(groupType);
        if (destIndex >= members.size() || srcIndex >= members.size()) {
            return -1;
        }
        Collections.swap(mChannels, mChannels.indexOf(members.get(destIndex)),
                mChannels.indexOf(members.get(srcIndex)));
        return 0;
    }

    public int getPosByID(int groupType, int channelID) {
        List<ChannelNode> members = groupMembers(groupType);
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).channelID == channelID) {
                return i;
            }
        }
        return -1;
    }

    public int getPosByLcn(int groupType, int lcn) {
        List<ChannelNode> members = groupMembers(groupType);
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).LCN == lcn) {
                return i;
            }
        }
        return -1;
    }

    public int setChannelNameLang(String lang) {
        return 0;
    }

    public List<SubtitleComponent> getSubtitleComponents() {
        return new ArrayList<SubtitleComponent>();
    }

    public List<TeletextComponent> getTeletectComponents() {
        return new ArrayList<TeletextComponent>();
    }

    /* ---------------- ATV ---------------- */

    public List<AtvChannelNode> atvGetProgList() {
        return new ArrayList<AtvChannelNode>(mAtvProgs);
    }

    public AtvChannelNode atvGetProgInfo(int progId) {
        for (AtvChannelNode node : mAtvProgs) {
            if (node.iId == progId) {
                return node;
            }
        }
        return null;
    }

    public int atvGetCurrentProgId() {
        return mAtvCurrentProgId;
    }

    public Multiplex atvGetCurrentMultiplexe() {
        return null;
    }

    public int atvDelete(int progId) {
        mAtvProgs.removeIf(n -> n.iId == progId);
        return 0;
    }

    public int atvDeleteAll() {
        mAtvProgs.clear();
        return 0;
    }

    public int atvRename(int progId, String name) {
        AtvChannelNode node = atvGetProgInfo(progId);
        if (node == null) {
            return -1;
        }
        node.strName = name;
        return 0;
    }

    public int atvFavorite(int progId, boolean favorite) {
        AtvChannelNode node = atvGetProgInfo(progId);
        if (node == null) {
            return -1;
        }
        node.bFavorite = favorite;
        return 0;
    }

    public int atvSkip(int progId, boolean skip) {
        AtvChannelNode node = atvGetProgInfo(progId);
        if (node == null) {
            return -1;
        }
        node.bSkip = skip;
        return 0;
    }

    public int atvLock(int progId, boolean lock) {
        AtvChannelNode node = atvGetProgInfo(progId);
        if (node == null) {
            return -1;
        }
        node.bLock = lock;
        return 0;
    }

    public int atvSwap(int destProgId, int srcProgId) {
        AtvChannelNode dest = atvGetProgInfo(destProgId);
        AtvChannelNode src = atvGetProgInfo(srcProgId);
        if (dest == null || src == null) {
            return -1;
        }
        Collections.swap(mAtvProgs, mAtvProgs.indexOf(dest), mAtvProgs.indexOf(src));
        return 0;
    }

    public int atvEnableAFT(boolean enable) {
        return 0;
    }

    public int atvSetColorSystem(int colorSystem) {
        return 0;
    }

    public int atvSetAudioSystem(int audioSystem) {
        return 0;
    }

    public int atvSetMtsMode(int mtsMode) {
        return 0;
    }

    public int atvPlayById(int playerId, int progId) {
        mAtvCurrentProgId = progId;
        return 0;
    }

    public int atvSetStopMode(int playerId, EnStopType stopType) {
        return put("atvStopMode", playerId, stopType);
    }

    public EnStopType atvGetStopMode(int playerId) {
        return get("atvStopMode", playerId, (EnStopType) null);
    }

    public int enableFreeze(boolean enable) {
        return put("freeze", 0, enable);
    }

    public boolean isFreezeEnable() {
        return get("freeze", 0, false);
    }

    /** Stores every analogue programme on the air (ids from 1) at once; sends no scan events. */
    public int atvAutoScan(RF rf, ScanType scanType) {
        for (AtvChannelNode node : mAtvOnAir) {
            if (!mAtvProgs.contains(node)) {
                node.iId = mNextAtvProgId++;
                mAtvProgs.add(node);
            }
        }
        return 0;
    }

    public int atvManualScan(RF rf, ScanType scanType) {
        return 0;
    }

    public int atvFineScan(RF rf, ScanType scanType) {
        return 0;
    }

    public int atvPauseSearch() {
        return 0;
    }

    public int atvResumeSearch() {
        return 0;
    }

    public int atvStopSearch() {
        return 0;
    }

    public int atvGetMaxTuneFreq() {
        return 0;
    }

    public int atvGetMinTuneFreq() {
        return 0;
    }

    /* ---------------- networks / deliver systems / TPs ---------------- */

    public int getDeliverSystemCount() {
        return mDeliverSystems.size();
    }

    public List<Network> getDeliverSystemList(EnNetworkType type, int offset, int count) {
        return getDeliverSystemList(type, offset, count, null);
    }

    /** A null country lists every deliver system of the type. */
    public List<Network> getDeliverSystemList(EnNetworkType type, int offset, int count, String country) {
        List<Network> all = new ArrayList<Network>();
        for (Network network : mDeliverSystems) {
            if (network.getNetworkType() == type
                    && (country == null || country.equalsIgnoreCase(countryOf(network)))) {
                all.add(network);
            }
        }
        return page(all, offset, count);
    }

    private static String countryOf(Network network) {
        if (network instanceof DVBCNetwork) {
            return ((DVBCNetwork) network).getCountry();
        } else if (network instanceof DVBTNetwork) {
            return ((DVBTNetwork) network).getCountry();
        } else if (network instanceof RFNetwork) {
            return ((RFNetwork) network).getCountry();
        }
        return null;
    }

    public Network getDeliverSystemByID(int id) {
        for (Network network : mDeliverSystems) {
            if (network.getID() == id) {
                return network;
            }
        }
        return null;
    }

    public int removeDeliverSystem(int id) {
        mDeliverSystems.removeIf(n -> n.getID() == id);
        mTps.values().removeIf(m -> m.getBelongNetwork() != null && m.getBelongNetwork().getID() == id);
        return 0;
    }

    /** The Java network object keeps its own selected flag once this returns 0. */
    public int editDeliverSystem(EnNetworkType type, int id, boolean selected, String country) {
        return 0;
    }

    public EnNetworkType getCurrentNetworkType() {
        return mCurrentNetworkType;
    }

    public int setCurrentNetworkType(EnNetworkType type) {
        mCurrentNetworkType = type;
        return 0;
    }

    public int setNetwork(int networkId, int networkType) {
        for (EnNetworkType type : EnNetworkType.values()) {
            if (type.getValue() == networkType) {
                mCurrentNetworkType = type;
                return 0;
            }
        }
        return -1;
    }

    public int addSatellite(Satellite satellite) {
        satellite.setID(mNextDeliverId++);
        mDeliverSystems.add(satellite);
        return 0;
    }

    /** Keeps the edited satellite as a new record of the values handed. */
    public int editSatellite(int id, int longitude, boolean selected, String name) {
        for (int i = 0; i < mDeliverSystems.size(); i++) {
            if (mDeliverSystems.get(i) instanceof Satellite && mDeliverSystems.get(i).getID() == id) {
                mDeliverSystems.set(i, new Satellite(this, id, longitude, name, selected));
                return 0;
            }
        }
        return -1;
    }

    public Antenna getAntenna(int satelliteId) {
        return mAntennas.get(satelliteId);
    }

    /** Stores the multiplex and gives it its id. */
    public int addTP(EnNetworkType type, int deliverId, Multiplex multiplex) {
        int id = mNextTpId;
        if (multiplex instanceof TP) {
            ((TP) multiplex).setID(id);
        } else if (multiplex instanceof LocalDVBCChannelDot) {
            ((LocalDVBCChannelDot) multiplex).setID(id);
        } else if (multiplex instanceof LocalDVBTChannelDot) {
            ((LocalDVBTChannelDot) multiplex).setID(id);
        } else if (multiplex instanceof LocalDTMBChannelDot) {
            ((LocalDTMBChannelDot) multiplex).setID(id);
        } else if (multiplex instanceof LocalISDBTChannelDot) {
            ((LocalISDBTChannelDot) multiplex).setID(id);
        } else {
            return -1;
        }
        mNextTpId++;
        mTps.put(id, multiplex);
        return 0;
    }

    public Multiplex getTPByID(int id) {
        return mTps.get(id);
    }

    private List<Multiplex> tpsOf(int deliverId) {
        List<Multiplex> list = new ArrayList<Multiplex>();
        for (Multiplex m : mTps.values()) {
            if (m.getBelongNetwork() != null && m.getBelongNetwork().getID() == deliverId) {
                list.add(m);
            }
        }
        return list;
    }

    public int getTPCountByDeliverID(int deliverId) {
        return tpsOf(deliverId).size();
    }

    public List<Multiplex> getTPList(EnNetworkType type, Network network, int offset, int count) {
        return page(tpsOf(network.getID()), offset, count);
    }

    /** The stand-in has no preset frequency tables. */
    public int getPresetTPCount(EnNetworkType type) {
        return 0;
    }

    public List<Multiplex> getPresetTPList(EnNetworkType type, Network network, int offset, int count) {
        return new ArrayList<Multiplex>();
    }

    public int removeTPByID(int id) {
        mTps.remove(id);
        mChannels.removeIf(n -> n.TPID == id);
        return 0;
    }

    /** The edit*TP calls return 0; the Java multiplex object then keeps the new values itself. */
    public int editSatelliteTP(int satId, int tpId, int freq, int symbolRate, int polarity, int version) {
        return 0;
    }

    public int editCableTP(int deliverId, int tpId, int freq, int symbolRate, int modulation, int version) {
        return 0;
    }

    public int editTerrestrialTP(int deliverId, int tpId, int freq, int bandwidth, int modulation, int version) {
        return 0;
    }

    public int editDTMBTP(int deliverId, int tpId, int freq, int bandwidth, int modulation, int version) {
        return 0;
    }

    public int editISDBTTP(int deliverId, int tpId, int freq, int bandwidth, int modulation, int version) {
        return 0;
    }

    /* ---------------- scan ---------------- */

    public int singleSatelliteScan(Satellite satellite, ScanType scanType) {
        return startSearch(satellite, true);
    }

    public int satelliteTPScan(Satellite satellite, ScanType scanType) {
        return startSearch(satellite, false);
    }

    public int dvbcAutoScan(Cable cable, ScanType scanType) {
        return startSearch(cable, true);
    }

    public int dvbcSingleFreqScan(Cable cable, ScanType scanType) {
        return startSearch(cable, false);
    }

    public int dvbcMultilFreqScan(Cable cable, ScanType scanType) {
        return startSearch(cable, false);
    }

    public int dvbcZoneScan(Cable cable, ScanType scanType) {
        return startSearch(cable, true);
    }

    public int dvbcSteppingScan(Cable cable, ScanType scanType) {
        return startSearch(cable, true);
    }

    public int dvbtAutoScan(Terrestrial terrestrial, ScanType scanType) {
        return startSearch(terrestrial, true);
    }

    public int dvbtSingleFreqScan(Terrestrial terrestrial, ScanType scanType) {
        return startSearch(terrestrial, false);
    }

    public int dvbtMultiFreqScan(Terrestrial terrestrial, ScanType scanType) {
        return startSearch(terrestrial, false);
    }

    public int dvbtZoneScan(Terrestrial terrestrial, ScanType scanType) {
        return startSearch(terrestrial, true);
    }

    public int dtmbAutoScan(DTMB dtmb, ScanType scanType) {
        return startSearch(dtmb, true);
    }

    public int dtmbSingleFreqScan(DTMB dtmb, ScanType scanType) {
        return startSearch(dtmb, false);
    }

    public int dtmbMultiFreqScan(DTMB dtmb, ScanType scanType) {
        return startSearch(dtmb, false);
    }

    public int dtmbZoneScan(DTMB dtmb, ScanType scanType) {
        return startSearch(dtmb, true);
    }

    public int isdbtAutoScan(ISDBT isdbt, ScanType scanType) {
        return startSearch(isdbt, true);
    }

    public int isdbtSingleFreqScan(ISDBT isdbt, ScanType scanType) {
        return startSearch(isdbt, false);
    }

    public int isdbtMultiFreqScan(ISDBT isdbt, ScanType scanType) {
        return startSearch(isdbt, false);
    }

    public int isdbtZoneScan(ISDBT isdbt, ScanType scanType) {
        return startSearch(isdbt, true);
    }

    /** wholeBand: every frequency on the air; otherwise the network's scan multiplexes. */
    private int startSearch(Network network, boolean wholeBand) {
        stopSearch(false);
        List<Integer> freqs = new ArrayList<Integer>();
        if (wholeBand) {
            freqs.addAll(mOnAir.keySet());
        } else {
            for (Multiplex m : network.getScanMultiplexes()) {
                freqs.add(m.getFrequency());
            }
        }
        mScanNetwork = network;
        mScanFreqs = freqs;
        mScanIndex = 0;
        mScanHaveSrvFreqs = 0;
        mScanTotalSrv = 0;
        mScanCurFreqNewSrv = 0;
        mScanGeneration++;
        mScanning = true;
        mScanPaused = false;
        mEventHandler.post(mScanStep);
        return 0;
    }

    /** Scans one frequency per call, then posts the next call; the last call ends the scan. */
    private void scanStep() {
        if (!mScanning || mScanPaused) {
            return;
        }
        int generation = mScanGeneration;
        if (mScanIndex >= mScanFreqs.size()) {
            mScanning = false;
            if (mScanFreqs.isEmpty()) {
                sendEvent(EVT_SCAN_PROGRESS, 100, 0, null);
            }
            sendEvent(EVT_SCAN_FINISH, 0, 0, null);
            return;
        }
        int freq = mScanFreqs.get(mScanIndex++);
        mScanCurFreqNewSrv = 0;
        sendEvent(EVT_SCAN_FREQ, freq, 0, null);
        List<ChannelNode> services = mOnAir.get(freq);
        if (services != null && !services.isEmpty()) {
            mScanHaveSrvFreqs++;
            Multiplex tp = tpFor(mScanNetwork, freq);
            for (ChannelNode node : new ArrayList<ChannelNode>(services)) {
                if (mChannels.contains(node)) {
                    continue;
                }
                node.channelID = mNextChannelId++;
                node.TPID = tp.getID();
                mChannels.add(node);
                mScanCurFreqNewSrv++;
                mScanTotalSrv++;
                sendEvent(EVT_SCAN_NEW_PROGRAM, node.TPID, node.channelID, null);
            }
        }
        sendEvent(EVT_SCAN_PROGRESS, mScanIndex * 100 / mScanFreqs.size(), 0, null);
        if (mScanning && !mScanPaused && generation == mScanGeneration) {
            mEventHandler.post(mScanStep);
        }
    }

    /** The network's stored multiplex at freq, or a new one stored for it. */
    private Multiplex tpFor(Network network, int freq) {
        for (Multiplex m : tpsOf(network.getID())) {
            if (m.getFrequency() == freq) {
                return m;
            }
        }
        Multiplex m = network.createTmpMultiplex();
        m.setFrequency(freq);
        addTP(network.getNetworkType(), network.getID(), m);
        return m;
    }

    public int pauseSearch() {
        mScanPaused = true;
        mEventHandler.removeCallbacks(mScanStep);
        return 0;
    }

    public int resumeSearch() {
        if (mScanPaused && mScanning) {
            mEventHandler.post(mScanStep);
        }
        mScanPaused = false;
        return 0;
    }

    public int stopSearch(boolean bSync) {
        mScanning = false;
        mEventHandler.removeCallbacks(mScanStep);
        return 0;
    }

    public int getSearchProgress(int tunerId) {
        return mScanFreqs.isEmpty() ? (mScanning ? 0 : 100) : mScanIndex * 100 / mScanFreqs.size();
    }

    public int getScanStatus(int tunerId, LocalScanStatus status) {
        status.setData(mScanIndex, mScanHaveSrvFreqs, mScanTotalSrv, 0, mScanCurFreqNewSrv);
        return 0;
    }

    /* ---------------- time ---------------- */

    public Date getDtvDate() {
        return new Date(System.currentTimeMillis() + mTimeOffset);
    }

    public int setTime(Date date) {
        mTimeOffset = date.getTime() - System.currentTimeMillis();
        return 0;
    }

    public int getDtvTimeZone() {
        return get("timeZone", 0, 0);
    }

    public int setDtvTimeZone(int timeZone) {
        return put("timeZone", 0, timeZone);
    }

    public int syncTime(boolean enable) {
        return 0;
    }

    public int setTimeToSystem(boolean enable) {
        return 0;
    }

    public Date secondToDate(int seconds) {
        return new Date(seconds * 1000L);
    }

    public int dateToSecond(Date date) {
        return (int) (date.getTime() / 1000L);
    }

    public int getSleepTime() {
        return 0;
    }

    public int setWakeupInternal(int wakeup) {
        return 0;
    }

    public int getSettingTDTStatus() {
        return 0;
    }

    public int getSettingTOTStatus() {
        return 0;
    }

    /* ---------------- EPG (the events put on the air, see putEpgOnAir) ---------------- */

    public int startEpg(int mode) {
        return 0;
    }

    public int setEvtLang(String firstLang, String secondLang) {
        return 0;
    }

    /** The channel's first two events on the air: present and following. */
    public List<EPGEvent> getPfEvent(Channel channel) {
        return page(epgOf(channel), 0, 2);
    }

    private List<EPGEvent> epgOf(Channel channel) {
        List<EPGEvent> events = mEpgOnAir.get(channel.getChannelID());
        return events != null ? events : new ArrayList<EPGEvent>();
    }

    public EPGEvent getEpgByEventID(Channel channel, int eventId) {
        return null;
    }

    /** The filter channel's events that overlap its time window (a null time leaves it open). */
    public List<EPGEvent> getEPGEvents(EPGEventFilter filter, int offset, int count) {
        List<EPGEvent> events = new ArrayList<EPGEvent>();
        for (EPGEvent event : epgOf(filter.getChannel())) {
            if ((filter.getStartTime() == null || event.getEndTime().after(filter.getStartTime()))
                    && (filter.getEndTime() == null || event.getStartTime().before(filter.getEndTime()))) {
                events.add(event);
            }
        }
        return page(events, offset, count);
    }

    public String getShortDescription(int channelId, int eventId) {
        return null;
    }

    public IExtendedDescription getDetailDescription(int channelId, int eventId) {
        return null;
    }

    /* ---------------- live play (per player id) ---------------- */

    public int playById(int playerId, int channelID) {
        if (getChannelByID(channelID) == null) {
            return -1;
        }
        put("playStatus", playerId, EnPlayStatus.PLAY);
        return put("channel", playerId, channelID);
    }

    public int play(int playerId) {
        return put("playStatus", playerId, EnPlayStatus.PLAY);
    }

    public int pausePlay(int playerId) {
        return put("playStatus", playerId, EnPlayStatus.PAUSE);
    }

    public int stopLivePlay(int playerId, int stopType) {
        return put("playStatus", playerId, EnPlayStatus.STOP);
    }

    public int setStopMode(int playerId, EnStopType stopType) {
        return put("stopMode", playerId, stopType);
    }

    public EnStopType getStopMode(int playerId) {
        return get("stopMode", playerId, (EnStopType) null);
    }

    public EnPlayStatus getPlayStatus(int playerId) {
        return get("playStatus", playerId, EnPlayStatus.STOP);
    }

    public int getCurrentChannelID(int playerId) {
        return get("channel", playerId, -1);
    }

    public Rect getWindowSize(int playerId) {
        return get("window", playerId, (Rect) null);
    }

    public int setWindowRect(int playerId, Rect rect) {
        return put("window", playerId, rect);
    }

    public Rect getClipRect(int playerId) {
        return get("clip", playerId, (Rect) null);
    }

    public int setClipRect(int playerId, Rect rect) {
        return put("clip", playerId, rect);
    }

    public int setLayerOrder(int playerId, EnZOrder order) {
        return 0;
    }

    public boolean getMuteStatus(int playerId) {
        return get("mute", playerId, false);
    }

    public int setMuteStatus(int playerId, boolean mute) {
        return put("mute", playerId, mute);
    }

    public int setVolume(int volume) {
        return put("volume", 0, volume);
    }

    public int getVolume() {
        return get("volume", 0, 0);
    }

    public int showVideo(int playerId, boolean show) {
        return 0;
    }

    public int freezeVideo(int playerId, boolean freeze) {
        return 0;
    }

    public int releasePlayResource(int playerId, int vBufSize) {
        return 0;
    }

    public int resumePlayResource(int playerId) {
        return 0;
    }

    public int startTrickPlay(int playerId, EnTrickMode trickMode) {
        return put("trick", playerId, trickMode);
    }

    public EnTrickMode getCurrentTrickMode(int playerId) {
        return get("trick", playerId, (EnTrickMode) null);
    }

    public int seekPlay(int playerId, long position) {
        return 0;
    }

    public int stopTimeShift(int playerId) {
        return 0;
    }

    public int setTimeShiftEncryption(int playerId, PVREncryption encryption) {
        return 0;
    }

    public Date getTimeShitBeginTime(int playerId) {
        return null;
    }

    public Date getTimeShiftPlayTime(int playerId) {
        return null;
    }

    public int getTimeShiftRecordTime(int playerId) {
        return 0;
    }

    public EnAudioTrackMode getTrackMode(int playerId) {
        return get("track", playerId, (EnAudioTrackMode) null);
    }

    public int setTrackMode(int playerId, EnAudioTrackMode mode) {
        return put("track", playerId, mode);
    }

    public AudioComponent getCurrentAudio(int playerId) {
        return get("audio", playerId, (AudioComponent) null);
    }

    public int selectAudio(int playerId, AudioComponent audio) {
        return put("audio", playerId, audio);
    }

    public int SetAudioLanguage(String firstLang, String secondLang) {
        return 0;
    }

    public int setDolbyRange(int playerId, int range) {
        return 0;
    }

    public int getDolbyInfoStreamType(int playerId) {
        return 0;
    }

    public int getDolbyInfoAcmod(int playerId) {
        return 0;
    }

    public int getDRARawChannel(int playerId) {
        return 0;
    }

    public int catchSnapshot(int playerId, String path) {
        return 0;
    }

    public int getFPS(int playerId) {
        return 0;
    }

    public int getVideoResolutionWidth(int playerId) {
        return 0;
    }

    public int getVideoResolutionHeight(int playerId) {
        return 0;
    }

    public int startAudioStreamOutput(int playerId) {
        return 0;
    }

    public int stopAudioStreamOutput(int playerId) {
        return 0;
    }

    public int ewsActionControl(int playerId, boolean disableAlarm) {
        return 0;
    }

    public int setSurface(Surface surface) {
        return 0;
    }

    public boolean isSubtitleVisible(int playerId) {
        return get("subtitleShow", playerId, false);
    }

    public int showSubtitle(int playerId, boolean show) {
        return put("subtitleShow", playerId, show);
    }

    public SubtitleComponent getCurrentSubtitle(int playerId) {
        return get("subtitle", playerId, (SubtitleComponent) null);
    }

    public int selectSubtitle(int playerId, SubtitleComponent subtitle) {
        return put("subtitle", playerId, subtitle);
    }

    public int pauseSubtitle(int playerId) {
        return 0;
    }

    public int resumeSubtitle(int playerId) {
        return 0;
    }

    public int SetSubtitleLanguage(String firstLang, String secondLang) {
        return 0;
    }

    public int setSubtitleHiStatus(int playerId, boolean status) {
        return 0;
    }

    public int setSubtitleHiAvailable(int playerId, boolean available) {
        return 0;
    }

    /* ---------------- AD ---------------- */

    public int setAdEnable(int playerId, boolean enable) {
        return put("adEnable", playerId, enable);
    }

    public boolean isAdEnable(int playerId) {
        return get("adEnable", playerId, false);
    }

    public int setAdBalance(int playerId, int balance) {
        return put("adBalance", playerId, balance);
    }

    public int getAdBalance(int playerId) {
        return get("adBalance", playerId, 0);
    }

    public int setAdToSomePort(int playerId, boolean enable) {
        return put("adSomePort", playerId, enable);
    }

    public boolean isAdToSomePort(int playerId) {
        return get("adSomePort", playerId, false);
    }

    /* ---------------- teletext ---------------- */

    public TeletextComponent getCurrentTeletext() {
        return null;
    }

    public int showTeletext(boolean show) {
        return put("ttxShow", 0, show);
    }

    public boolean isTeletextVisible() {
        return get("ttxShow", 0, false);
    }

    public int setCommand(EnCMDCode code) {
        return 0;
    }

    public int setTtxLang(String lang) {
        return 0;
    }

    /* ---------------- CC ---------------- */

    public List<ClosedCaptionList> getCCList() {
        return new ArrayList<ClosedCaptionList>();
    }

    public ClosedCaptionComponent getCurrentCC() {
        return get("cc", 0, (ClosedCaptionComponent) null);
    }

    public int showCC(boolean show, ClosedCaptionComponent cc) {
        put("cc", 0, cc);
        return put("ccShow", 0, show);
    }

    public boolean isCCVisible() {
        return get("ccShow", 0, false);
    }

    /* ---------------- record ---------------- */

    /** Keeps the recording's status and file; the file lasts the duration (s) handed. */
    public int recordStart(int recordId, int channelId, String path, int duration) {
        mRecordings.put(path, duration);
        return put("recordStatus", recordId, RECORD_RUNNING);
    }

    public int recordStart(int recordId, int channelId, String path, int duration, PVREncryption encryption) {
        return recordStart(recordId, channelId, path, duration);
    }

    public int stopRecord(int recordId) {
        return put("recordStatus", recordId, 0);
    }

    public int getRecordStatus(int recordId) {
        return get("recordStatus", recordId, 0);
    }

    public int getRecordTuner(int recordId) {
        return -1;
    }

    public int getAlreadyRecordTime(int recordId) {
        return 0;
    }

    /* ---------------- PVR file playback ---------------- */

    public int recordPlaybackOpen() {
        return 0;
    }

    public int recordPlaybackClose() {
        return 0;
    }

    public int recordPlaybackStart(String path) {
        put("pvrPosition", 0, 0);
        return put("pvrFile", 0, path);
    }

    public int recordPlaybackStart(String path, PVREncryption encryption) {
        return recordPlaybackStart(path);
    }

    public int recordPlaybackStop() {
        return 0;
    }

    public int recordPlaybackPause() {
        return 0;
    }

    public int recordPlaybackResume() {
        return 0;
    }

    public int recordPlaybackTrickPlay(EnTrickMode trickMode) {
        return put("pvrTrick", 0, trickMode);
    }

    public EnTrickMode recordPlaybackGetCurrentTrickMode() {
        return get("pvrTrick", 0, (EnTrickMode) null);
    }

    public int recordPlaybackSeekTo(int positionMs) {
        return put("pvrPosition", 0, positionMs);
    }

    public int recordPlaybackGetCurrentPosition() {
        return get("pvrPosition", 0, 0);
    }

    /** The played file's duration in ms: the duration it was recorded with (0 when unknown). */
    public int recordPlaybackGetDuration() {
        return mRecordings.getOrDefault(get("pvrFile", 0, ""), 0) * 1000;
    }

    public long recordPlaybackGetSize() {
        return 0;
    }

    public boolean recordPlaybackIsRadio() {
        return false;
    }

    public Resolution recordPlaybackGetVideoResolution() {
        return null;
    }

    public List<AudioComponent> recordPlaybackGetAudioComponents() {
        return new ArrayList<AudioComponent>();
    }

    public AudioComponent recordPlaybackGetCurrentAudio() {
        return get("pvrAudio", 0, (AudioComponent) null);
    }

    public int recordPlaybackSelectAudio(AudioComponent audio) {
        return put("pvrAudio", 0, audio);
    }

    public List<SubtitleComponent> recordPlaybackGetSubtitleComponents() {
        return new ArrayList<SubtitleComponent>();
    }

    public SubtitleComponent recordPlaybackGetCurrentSubtitle() {
        return get("pvrSubtitle", 0, (SubtitleComponent) null);
    }

    public int recordPlaybackSelectSubtitle(SubtitleComponent subtitle) {
        return put("pvrSubtitle", 0, subtitle);
    }

    public int recordPlaybackShowSubtitle(boolean show) {
        return put("pvrSubtitleShow", 0, show);
    }

    public boolean recordPlaybackGetSubtitleVisible() {
        return get("pvrSubtitleShow", 0, false);
    }

    public int recordPlaybackPauseSubtitle() {
        return 0;
    }

    public int recordPlaybackResumeSubtitle() {
        return 0;
    }

    public int recordPlaybackSetSurface(Surface surface) {
        return 0;
    }

    public int recordPlaybackSetWindowRect(Rect rect) {
        return put("pvrWindow", 0, rect);
    }

    public Rect recordPlaybackGetWindowRect() {
        return get("pvrWindow", 0, (Rect) null);
    }

    public int recordPlaybackSetTrackMode(EnAudioTrackMode mode) {
        return put("pvrTrack", 0, mode);
    }

    public EnAudioTrackMode recordPlaybackGetTrackMode() {
        return get("pvrTrack", 0, (EnAudioTrackMode) null);
    }

    /* ---------------- book ---------------- */

    /** Stores the task and gives it its id. */
    public int addTask(BookTask task) {
        task.setId(mNextTaskId++);
        mTasks.add(task);
        return 0;
    }

    public int updateTask(BookTask task) {
        for (int i = 0; i < mTasks.size(); i++) {
            if (mTasks.get(i).getId() == task.getId()) {
                mTasks.set(i, task);
                return 0;
            }
        }
        return -1;
    }

    public int deleteTask(BookTask task) {
        mTasks.removeIf(t -> t.getId() == task.getId());
        return 0;
    }

    public int clearAllTasks() {
        mTasks.clear();
        return 0;
    }

    public List<BookTask> getAllTasks() {
        return new ArrayList<BookTask>(mTasks);
    }

    public BookTask getTaskById(int id) {
        for (BookTask task : mTasks) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    public BookTask getComingTask() {
        return null;
    }

    public List<BookTask> findConflictTasks(BookTask task) {
        return new ArrayList<BookTask>();
    }

    /* ---------------- CI (no card) ---------------- */

    public EnCICardStatus ciGetCardStatus() {
        return EnCICardStatus.NOTINSERT;
    }

    public int ciEnterMainMenu() {
        return 0;
    }

    public int ciEnterSubMenu(int index) {
        return 0;
    }

    public boolean ciIsMenuShow() {
        return false;
    }

    public String ciGetMenuTitle() {
        return null;
    }

    public String ciGetMenuSubTitle() {
        return null;
    }

    public int ciGetMenuChoiceNum() {
        return 0;
    }

    public String ciGetMenuChoiceText(int index) {
        return null;
    }

    public String ciGetMenuBottomTitle() {
        return null;
    }

    public EnCIMMIType ciGetCurMMIType() {
        return null;
    }

    public int ciBackToPreMenu() {
        return 0;
    }

    public int ciCloseMenu() {
        return 0;
    }

    public String ciGetEnqContent() {
        return null;
    }

    public int ciGetEnqLength() {
        return 0;
    }

    public boolean ciGetEnqBlindMode() {
        return false;
    }

    public int ciSetEnqAnswer(String answer) {
        return 0;
    }

    public boolean ciIsMenuHaveDate() {
        return false;
    }

    public int ciSetTsPassbyMode(boolean passby) {
        return 0;
    }

    /* ---------------- OTA ---------------- */

    public int startOta() {
        return 0;
    }

    public int stopOta() {
        return 0;
    }

    public int startDownloadOtaFile() {
        return 0;
    }

    /* ---------------- config ---------------- */

    public int setInt(String key, int value) {
        return put("int:" + key, 0, value);
    }

    public int getInt(String key, int defValue) {
        return get("int:" + key, 0, defValue);
    }

    public int setString(String key, String value) {
        return put("string:" + key, 0, value);
    }

    public String getString(String key, String defValue) {
        return get("string:" + key, 0, defValue);
    }

    public int restoreDefaultConfig() {
        mSettings.keySet().removeIf(k -> k.startsWith("int:") || k.startsWith("string:"));
        return 0;
    }

    public int getConfigFileInt(String file, String key, int defValue) {
        return defValue;
    }

    /* ---------------- tuner ---------------- */

    public int tunerLock(int tunerId, Multiplex multiplex, int deliverId, int saveOrNot, boolean scanTransfer) {
        mLockedTps.put(tunerId, multiplex);
        return 0;
    }

    public int tunerUnlock(int tunerId) {
        mLockedTps.remove(tunerId);
        return 0;
    }

    /** 1 (lock) when the locked frequency has services on the air, else 0 (unlock). */
    public int getTunerStatus(int tunerId) {
        Multiplex m = mLockedTps.get(tunerId);
        return (m != null && mOnAir.containsKey(m.getFrequency())) ? 1 : 0;
    }

    public int getTunerLockSignalType(int tunerId) {
        Multiplex m = mLockedTps.get(tunerId);
        return (m != null ? m.getNetworkType() : EnNetworkType.NONE).getValue();
    }

    public Multiplex getTunerLockMultiplexInfo(int tunerId) {
        return mLockedTps.get(tunerId);
    }

    public int getTunerModulation(int tunerId) {
        return -1;
    }

    public int getSignalSNR(int tunerId) {
        return 0;
    }

    public int getSignalBER(int tunerId) {
        return 0;
    }

    public int getSignalStrength(int tunerId) {
        return 0;
    }

    public int getSignalQuality(int tunerId) {
        return 0;
    }

    /* ---------------- antenna ---------------- */

    /** Keeps a copy of the antenna's settings for its satellite. */
    public int editAntenna(LocalAntenna antenna) {
        LocalAntenna copy = new LocalAntenna(this, antenna.getSatelliteID());
        copyAntenna(antenna, copy);
        mAntennas.put(antenna.getSatelliteID(), copy);
        return 0;
    }

    /** Fills the antenna from the stored copy (from itself when nothing was stored). */
    public int getAntennaData(LocalAntenna antenna) {
        LocalAntenna stored = mAntennas.get(antenna.getSatelliteID());
        copyAntenna(stored != null ? stored : antenna, antenna);
        return 0;
    }

    private static void copyAntenna(LocalAntenna from, LocalAntenna to) {
        to.setData(from.get22KSwitch(), from.getToneBurstSwtich(), from.get12VSwitch(),
                from.getLNBPower(), from.getLNBData(), from.getDiSEqCType(), from.getDiSEqC10Port(),
                from.getPolarity(), from.getDiSEqC11Port(), from.getMotorType(),
                from.getMotorPositionID());
    }

    public int setLNBParameter(int satId, int tunerId, int lnbType, int lowLO, int highLO, int lnbBand) {
        return 0;
    }

    public int setLNBPower(int satId, int tunerId, int power) {
        return 0;
    }

    public int set12VSwitch(int satId, int value) {
        return 0;
    }

    public int set22KSwitch(int satId, int value) {
        return 0;
    }

    public int setToneBurstSwitch(int satId, int value) {
        return 0;
    }

    public int setDiSEqC10PortInfo(int tunerId, int port, int switch22k, int polarity) {
        return 0;
    }

    public int setDiSEqC11PortInfo(int tunerId, int port) {
        return 0;
    }

    public int setMotorType(int satId, int motorType) {
        return 0;
    }

    /* ---------------- motor ---------------- */

    public int gotoMotorPosition(int tunerId, int position) {
        return 0;
    }

    public int storeMotorPosition(int tunerId, int position) {
        return 0;
    }

    public int moveMotor(int tunerId, Motor.EnMotorMoveType moveType, boolean continuous) {
        return 0;
    }

    public int stopMoveMotor(int tunerId) {
        return 0;
    }

    public int resetMotor(int tunerId) {
        return 0;
    }

    public int setLimitPosition(int tunerId, int limitType) {
        return 0;
    }

    public int setMotorAutoRotationSwitch(int tunerId, boolean enable) {
        return 0;
    }

    public int motorRecalculate(int tunerId, int longitude, int latitude, int coordinate) {
        return 0;
    }

    public int setLocalCoordinate(int tunerId, int longitude, int latitude) {
        return 0;
    }

    public int calcSatelliteAngle(int tunerId, int satLongitude) {
        return 0;
    }

    public int gotoUSALSAngle(int tunerId, int angle) {
        return 0;
    }
}
