package com.mimeren.dtv;

import android.os.Parcel;
import android.util.Log;

import com.mimeren.dtv.book.LocalBookManager;
import com.mimeren.dtv.channel.LocalAtvChannelManager;
import com.mimeren.dtv.channel.LocalChannelManager;
import com.mimeren.dtv.ci.LocalCiManager;
import com.mimeren.dtv.config.LocalDTVConfig;
import com.mimeren.dtv.epg.LocalEPG;
import com.mimeren.dtv.hardware.LocalHardwareManager;
import com.mimeren.dtv.network.LocalNetworkManager;
import com.mimeren.dtv.network.service.LocalClosedCaptionManager;
import com.mimeren.dtv.ota.LocalOTA;
import com.mimeren.dtv.play.LocalPlayerManager;
import com.mimeren.dtv.pvrfileplay.LocalPVRFilePlayer;
import com.mimeren.dtv.record.LocalRecorderManager;
import com.selnelor.dtv.DTV;
import com.selnelor.dtv.book.BookManager;
import com.selnelor.dtv.channel.AtvChannelManager;
import com.selnelor.dtv.channel.ChannelManager;
import com.selnelor.dtv.ci.CiManager;
import com.selnelor.dtv.config.DTVConfig;
import com.selnelor.dtv.epg.EPG;
import com.selnelor.dtv.hardware.HardwareManager;
import com.selnelor.dtv.message.IDTVListener;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.network.service.ClosedCaptionManager;
import com.selnelor.dtv.ota.OTA;
import com.selnelor.dtv.play.PlayerManager;
import com.selnelor.dtv.pvrfileplay.PVRFilePlayer;
import com.selnelor.dtv.record.RecorderManager;

import java.io.IOException;

public class LocalDTV extends DTV {
    private static final String TAG = "LocalDTV";
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
    private LocalChannelManager localChannelManager = null;
    private LocalAtvChannelManager localAtvChannelManager = null;
    private LocalPlayerManager localPlayerManager = null;
    private LocalClosedCaptionManager mLocalCCManager = null;
    private LocalNetworkManager mLocalNetworkManager = null;
    private LocalDTVConfig mLocalDTVConfig = null;
    private LocalEPG mLocalEPGMgr = null;
    private LocalBookManager mLocalBookManager = null;
    private LocalCiManager mLocalCiManager = null;
    private LocalHardwareManager mLocalHardwareManager=null;
    private LocalRecorderManager mLocalRecorderManager = null;
    private LocalPVRFilePlayer mLocalPVRFilePlayer = null;
    private LocalOTA mLocalOTAMgr = null;
    /**
     * Set to true only by release(); getters that check it stop building managers, and because
     * release() also nulls their fields, those getters then return null.
     */
    private boolean bRelease = false;

    public LocalDTV(String strParam) {
        Log.v(TAG, "LocalDTV created by " + strParam + ".");

        // The player is created before the argument check, so an invalid argument still builds a
        // HiDtvMediaPlayer before the exception is thrown.
        mHiDtvMediaPlayer = new HiDtvMediaPlayer();
        bRelease = false;
        if (null == strParam || !strParam.startsWith("dtv-live://")) {
            throw new java.lang.IllegalArgumentException("parameter is invalid,the string should be start with dtv-live://");
        }
        try {
            mHiDtvMediaPlayer.setPlugins(strParam);
        } catch (IOException e) {
            // An IOException from loading the plugin library is rethrown as
            // IllegalArgumentException, so callers only have to handle one exception type from the
            // constructor.
            throw new java.lang.IllegalArgumentException("parameter is invalid,library file load failure");
        }
        Log.v(TAG, "+++ mHiDtvMediaPlayer=" + mHiDtvMediaPlayer);

        initSubObject();
    }

    private void initSubObject() {
    }

    public HiDtvMediaPlayer getHiDtvMediaPlayer() {
        return mHiDtvMediaPlayer;
    }

    /**
     * Passes both parcels through unchanged; the reply contents and the int status come entirely
     * from the player.
     */
    @Override
    public int invoke(Parcel request, Parcel reply) {
        return mHiDtvMediaPlayer.invoke(request, reply);
    }

    /* get CiManager */
    @Override
    public CiManager getCiManager() {
        // Built on the first call and cached, so every later call returns the same instance.
        if (null == mLocalCiManager) {
            mLocalCiManager = new LocalCiManager(this);
        }
        return mLocalCiManager;
    }

    //get book manager
    @Override
    public BookManager getBookManager() {
        // The bRelease check stops a released instance from building a new manager, so after
        // release() this getter returns null.
        if (mLocalBookManager == null && !bRelease) {
            mLocalBookManager = new LocalBookManager(this);
        }
        return mLocalBookManager;
    }

    // get channel manager
    @Override
    public ChannelManager getChannelManager() {
        if ((localChannelManager == null) && !bRelease) {
            localChannelManager = new LocalChannelManager(this);
        }
        return localChannelManager;
    }

    // get atv channel manager
    @Override
    public AtvChannelManager getAtvChannelManager() {
        if ((localAtvChannelManager == null) && !bRelease) {
            localAtvChannelManager = new LocalAtvChannelManager(this);
        }
        return localAtvChannelManager;
    }

    // get close caption manager
    @Override
    public ClosedCaptionManager getCCManager() {
        Log.i(TAG, " ----- getCCManager ----------");
        // Logged on every call, including calls that return the cached manager.
        if (mLocalCCManager == null && !bRelease) {
            mLocalCCManager = new LocalClosedCaptionManager(this);
        }
        return mLocalCCManager;
    }

    @Override
    public DTVConfig getConfig() {
        if (mLocalDTVConfig == null && !bRelease) {
            mLocalDTVConfig = new LocalDTVConfig(this);
        }
        return mLocalDTVConfig;
    }

    @Override
    public EPG getEPG() {
        if (mLocalEPGMgr == null && !bRelease) {
            mLocalEPGMgr = new LocalEPG(this);
        }
        return mLocalEPGMgr;
    }

    @Override
    public OTA getOTA() {
        if (mLocalOTAMgr == null && !bRelease) {
            mLocalOTAMgr = new LocalOTA(this);
        }
        return mLocalOTAMgr;
    }

    /**
     * Unlike the other managers, this one receives the player and the config manager rather than
     * this instance.
     */
    @Override
    public HardwareManager getHWManager() {
        Log.e(TAG, " == mHiDtvMediaPlayer=" + mHiDtvMediaPlayer);
        if (mLocalHardwareManager== null && !bRelease) {
            // Calling getConfig() here creates the config manager first if it does not exist yet.
            mLocalHardwareManager = new LocalHardwareManager(mHiDtvMediaPlayer,getConfig());
        }
        return mLocalHardwareManager;
    }
    @Override
    public NetworkManager getNetworkManager() {
        if (mLocalNetworkManager == null && !bRelease) {
            mLocalNetworkManager = new LocalNetworkManager(this);
        }
        return mLocalNetworkManager;
    }

    // get player manager
    @Override
    public PlayerManager getPlayerManager() {
        if ((localPlayerManager == null) && !bRelease) {
            localPlayerManager = new LocalPlayerManager(this);
        }
        return localPlayerManager;
    }

    @Override
    public RecorderManager getRecordManager() {
        if (mLocalRecorderManager == null && !bRelease) {
            mLocalRecorderManager = new LocalRecorderManager(this);
        }
        return mLocalRecorderManager;
    }

    @Override
    public PVRFilePlayer getPVRFilePlayer() {
        if (mLocalPVRFilePlayer == null && !bRelease) {
            mLocalPVRFilePlayer = new LocalPVRFilePlayer(this);
        }
        return mLocalPVRFilePlayer;
    }

    /**
     * Managers not nulled here stay cached and are still returned by their getters after release.
     */
    @Override
    public void release() {
        // The player is disconnected before the flag is raised and the cached managers are
        // dropped.
        mHiDtvMediaPlayer._disconnect();
        bRelease = true;
        localChannelManager = null;
        localPlayerManager = null;
        mLocalCCManager = null;
        mLocalNetworkManager = null;
        mLocalDTVConfig = null;
        mLocalEPGMgr = null;
        mLocalBookManager = null;
        mLocalHardwareManager = null;
        mLocalRecorderManager = null;
        mLocalPVRFilePlayer = null;
        mLocalDTV = null;
    }

    @Override
    public void subScribeEvent(int msgType, IDTVListener listener, int mask) {
        mHiDtvMediaPlayer.subScribeEvent(msgType, listener, mask);
    }

    @Override
    public void unSubScribeEvent(int msgType) {
        // Passes null as the listener; the player decides what a null listener means for this
        // message type.
        mHiDtvMediaPlayer.unSubScribeEvent(msgType, null);
    }

    @Override
    public void unSubScribeEvent(int msgType, IDTVListener listener) {
        mHiDtvMediaPlayer.unSubScribeEvent(msgType, listener);
    }

    @Override
    public String getStackVersion() {
        return mHiDtvMediaPlayer.getStackVersion();
    }

    /**
     * These lifecycle and setting calls return the player's int status unchanged; this class adds
     * no checks of its own.
     */
    @Override
    public int prepareDTV() {
        return mHiDtvMediaPlayer.prepareDTV();
    }

    @Override
    public int unPrepareDTV() {
        return mHiDtvMediaPlayer.unPrepareDTV();
    }

    @Override
    public int onStandby() {
        return mHiDtvMediaPlayer.onStandby();
    }

    @Override
    public int onWakeup() {
        return mHiDtvMediaPlayer.onWakeup();
    }

    @Override
    public int setCountry(String countryIso3166) {
        // The country string is forwarded as given, with no format check here.
        return mHiDtvMediaPlayer.setCountry(countryIso3166);
    }

    @Override
    public String getCountry() {
        return mHiDtvMediaPlayer.getCountry();
    }

    @Override
    public int setAreaCode(int areaCode) {
        return mHiDtvMediaPlayer.setAreaCode(areaCode);
    }

    @Override
    public int getAreaCode() {
        return mHiDtvMediaPlayer.getAreaCode();
    }

    @Override
    public int startInject(String fileName) {
        Log.e(TAG,"aaa");
        return mHiDtvMediaPlayer.startInject(fileName);
    }

    @Override
    public int stopInject() {
        return mHiDtvMediaPlayer.stopInject();
    }

    @Override
    public int setFeFakeMode(boolean enable) {
        return mHiDtvMediaPlayer.setFeFakeMode(enable);
    }
}
