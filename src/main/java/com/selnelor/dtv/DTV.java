package com.selnelor.dtv;

import android.os.Parcel;

import com.mimeren.dtv.LocalDTV;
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

/**
 * Abstract Class for the DTV system.
 * define all method that should be implemented.
 * @see LocalDTV
 */
public abstract class DTV {
    /**
     * The single instance handed out by getInstance. It is protected, so subclasses can reach it
     * directly.
     */
    protected static LocalDTV mLocalDTV = null;

    /**
     * DTV Java API version.
     */
    public static final String JAVA_API_VERSION = "v1.0.4.0";

    /**
     * get Instance of DTV.
     * @return DTV
     */
    public static final synchronized DTV getInstance(final String libName) {
        // Only the first call's libName is used; later calls return the existing instance whatever
        // name they pass. synchronized keeps concurrent first calls from creating two instances.
        if (mLocalDTV == null) {
            mLocalDTV = new LocalDTV(libName);
        }

        // Returned as DTV, so callers depend only on this abstract API, not on LocalDTV.
        return mLocalDTV;
    }

    /**
     * get Java API version of DTV.
     * @param none
     * @return String
     */
    public static String getJavaAPIVersion() {
        return JAVA_API_VERSION;
    }

    /**
     * prepare the DTV system, should be called after getInstance function.
     * @param none
     * @return int
     */
    public abstract int prepareDTV();

    /**
     * set system standby.
     * @param none
     * @return int
     */
    public abstract int onStandby();

    /**
     * set system wakeup.
     * @param none
     * @return int
     */
    public abstract int onWakeup();

    /**
     * release the DTV system, this is the last function
     * should be called in the application.
     * @param none
     * @return int
     */
    public abstract int unPrepareDTV();

    /**
     * get Country of DTV.
     * @param none
     * @return String
     */
    public abstract String getCountry();

    /**
     * set Country of DTV.
     * @param String
     * @return int
     */
    public abstract int setCountry(final String country);

    /**
     * set area code of DTV.
     * @param int
     * @return int
     */
    public abstract int setAreaCode(final int areaCode);

    /**
     * get area code of DTV.
     * @param none
     * @return int
     */
    public abstract int getAreaCode();

    /**
     * get Stack version of DTV.
     * @param none
     * @return String
     */
    public abstract String getStackVersion();

    /**
     * invoke AndroidNative by stream command.
     * @param Parcel
     * @return int
     */
    public abstract int invoke(final Parcel request, final Parcel reply);

    /**
     * API EPG Main object.
     * @param none
     * @return EPG
     */
    public abstract EPG getEPG();

    /**
     * API ChannelManager Main object.
     * @param none
     * @return ChannelManager
     */
    public abstract ChannelManager getChannelManager();

        /**
     * API AtvChannelManager Main object.
     * @param none
     * @return AtvChannelManager
     */
    public abstract AtvChannelManager getAtvChannelManager();

    /**
     * API NetworkManager Main object.
     * @param none
     * @return NetworkManager
     */
    public abstract NetworkManager getNetworkManager();

    /**
     * API PlayerManager Main object.
     * @param none
     * @return PlayerManager
     */
    public abstract PlayerManager getPlayerManager();

    /**
     * API HWManager Main object.
     * @param none
     * @return HWManager
     */
    public abstract HardwareManager getHWManager();

    /**
     * API SysConfig Main object.
     * @param none
     * @return DTVConfig
     */
    public abstract DTVConfig getConfig();


    /**
     * API RecordManager Main object.
     * @param none
     * @return RecordManager
     */
    public abstract RecorderManager getRecordManager();

    /**
     * API CIManager Main object.
     * @param none
     * @return CIManager
     */
    public abstract CiManager getCiManager();

    /**
     * API PVRFileplayer Main object.
     * @param none
     * @return PVRFileplayer
     */
    public abstract PVRFilePlayer getPVRFilePlayer();
    
    /**
     * API ClosedCaptionManager Main object.
     * @param none
     * @return ClosedCaptionManager
     */
    public abstract ClosedCaptionManager getCCManager();

    /**
     * Booking manager of this DTV system, obtained like the other manager getters.
     */
    public abstract BookManager getBookManager();

    /**
     * OTA object of this DTV system.
     */
    public abstract OTA getOTA();

    /**
     * Subscribe the event listening.
     * @param int, a event mask,which refers to @IDTVListener,
     * IDTVListener.MSG_EPG_EVENT, for example.
     * @param IDTVListener, subscriber
     * @param int, priority
     * @return none
     */
    public abstract void subScribeEvent(int id,
        IDTVListener listener, int priority);

    /**
     * Unsubscribe the event listening.
     * @param int, a event mask, which refers to
     *        @IDTVListener, IDTVListener.MSG_EPG_EVENT, for example.
     * @param IDTVListener, subscriber
     * @return none
     */
    public abstract void unSubScribeEvent(int what, IDTVListener listener);

    /**
     * Unsubscribe the event listening.
     * @param int, a event mask, which refers to
     *        @IDTVListener, IDTVListener.MSG_EPG_EVENT, for example.
     * @return none
     */
    public abstract void unSubScribeEvent(int what);

    /**
     * Start the inject stream to mtd flash.
     * @param String, path of inject file,
     * "/storage/sdcard0/TS001_5190_6875.ts", for example.
     * @return int, success or not
     */
    public abstract int startInject(final String injectPath);

    /**
     * Stop the inject stream to mtd flash.
     * @param none
     * @return int, success or not
     */
    public abstract int stopInject();

    /**
     * Set front-end fake mode.
     * @param enable, set front-end fake or not.
     * @return int, success or not
     */
    public abstract int setFeFakeMode(boolean enable);

    public abstract void release();
    

}
