/*
 * Wraps the analog RF network for the DTV player: scan requests are routed by scan type to the
 * player's atv scan calls, and pause, resume, stop and the tune-frequency limits are forwarded
 * unchanged. Country, id and selection are kept only in this object, and the scan list is whatever
 * list the caller last supplied. Table operations such as saving or restoring multiplexes are not
 * passed to the player and return -2, while lookups of stored, preset or single multiplexes return
 * null.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.RFNetwork;
import com.selnelor.dtv.network.ScanStatus;
import com.selnelor.dtv.network.ScanType;

import java.util.ArrayList;
import java.util.List;

/**
* RF网络
*/
public class RF extends RFNetwork {

    private static final int CMD_RETURN_VALUE_SUCCESS = 0;
    private static final int DELIVER_ID_IVALIDATE = -1;
    private static final int FREQUENCYLIST_MAX_SIZE = 200;
    private static final String TAG = "RF";
    private static final int TUNER_ID_IVALIDATE = -1;
    private HiDtvMediaPlayer mLocalDtvPlayer = null;
    /**
     * Starts at -1 unless the full constructor or setID supplies an id.
     */
    private int mLocalID = DELIVER_ID_IVALIDATE;
    private List<Multiplex> mLstScanTPs = new ArrayList<Multiplex>();
    private LocalScanStatus mLocalScanStatus = null;
    private String mLocalString = null;
    /**
     * Tuner id handed to the scan status object; getScanStatues returns null only while it equals
     * -1.
     */
    private int mLocalTunerID = 0;
    private boolean bLocalSelect = false;

    /**
     * 默认构造函数
     *
     */
    public RF(HiDtvMediaPlayer dtvPlayer) {
        mLocalDtvPlayer = dtvPlayer;
    }

    /**构造函数
     * @param iSortedID
     *            业务ID
     */
    public RF(HiDtvMediaPlayer dtvPlayer, int iSortedID, String sCountry, boolean bSelected) {
        mLocalDtvPlayer = dtvPlayer;
        mLocalID = iSortedID;
        mLocalString = sCountry;
        bLocalSelect = bSelected;
    }
    @Override
    public String getCountry() {
        return mLocalString;
    }

    @Override
    public Multiplex createMultiplex() {
        // Each call builds a new LocalRFChannelDot tied to this network; nothing is registered
        // with the player, so this and createTmpMultiplex behave the same.
        return new LocalRFChannelDot(mLocalDtvPlayer, this);
    }

    @Override
    public Multiplex createTmpMultiplex() {
        return new LocalRFChannelDot(mLocalDtvPlayer, this);
    }

    public void setID(int iD) {
        this.mLocalID = iD;
    }

    @Override
    public int getID() {
        return mLocalID;
    }

    @Override
    public List<Multiplex> getMultiplexes() {
        return null;
    }

    @Override
    public List<Multiplex> getScanMultiplexes() {
        return mLstScanTPs;
    }

    @Override
    public void setScanMultiplexes(List<Multiplex> tpLists) {
        // A null list is logged and ignored, leaving the previous list in place; otherwise the
        // caller's list is kept by reference, so later changes to it show up in
        // getScanMultiplexes.
        if (tpLists == null) {
            Log.e(TAG, "setScanMultiplexes tpLists is null");
        } else {
            this.mLstScanTPs = tpLists;
        }
    }
    @Override
    public Multiplex getMultiplexById(int iD) {
        return null;
    }

    @Override
    public EnNetworkType getNetworkType() {
        return EnNetworkType.RF;
    }

    @Override
    public ScanStatus getScanStatues() {

        if (mLocalTunerID == TUNER_ID_IVALIDATE) {
            return null;
        }

        // Created once and reused, so it stays bound to the tuner id in effect when it was first
        // created.
        if (null == mLocalScanStatus) {
            mLocalScanStatus = new LocalScanStatus(mLocalDtvPlayer, mLocalTunerID);
        }
        return mLocalScanStatus;

    }

    public int getTunerID() {
        return mLocalTunerID;
    }

    @Override
    public Tuner getTuner() {
        return null;
    }

    @Override
    public List<Multiplex> getPresetMultiplexes() {
        return null;
    }

    @Override
    public int startScan(ScanType type) {
        int iRet = -1;
        if (type == null) {
            Log.i(TAG, "FAIL,the param is null, type=");
            return -1;
        }
        // AUTO_FULL, ATV_MANUAL and ATV_FINE each map to one atv scan call; any other base type
        // leaves iRet at -1 and nothing is started.
        if (ScanType.EnBaseScanType.AUTO_FULL == type.getBaseType()) {
            Log.i(TAG, "atv startScan auto== ");
            iRet = mLocalDtvPlayer.atvAutoScan(this, type);

        } else if (ScanType.EnBaseScanType.ATV_MANUAL == type.getBaseType()) {
            Log.i(TAG, "atv startScan maunal== ");
            iRet = mLocalDtvPlayer.atvManualScan(this, type);

        } else if (ScanType.EnBaseScanType.ATV_FINE == type.getBaseType()) {
            Log.i(TAG, "atv startScan maunal== ");
            iRet = mLocalDtvPlayer.atvFineScan(this, type);
        }
        return iRet;
    }

    @Override
    public int pauseScan() {
        return mLocalDtvPlayer.atvPauseSearch();
    }

    @Override
    public int resumeScan() {
        return mLocalDtvPlayer.atvResumeSearch();
    }

    @Override
    public int stopScan(boolean bSyncStop) {
        // bSyncStop is not passed on; the player's atv stop call takes no argument.
        return mLocalDtvPlayer.atvStopSearch();

    }

    @Override
    public boolean isSelected() {
        return bLocalSelect;
    }

    @Override
    public int setSelect(boolean isSelect) {
        // Only the local flag changes, so the result is always success.
        bLocalSelect = isSelect;
        return CMD_RETURN_VALUE_SUCCESS;
    }

    @Override
    public int removeMultiplex(Multiplex multiplex) {
        return -2;
    }

    @Override
    public int recoverMultiplexes() {
        return -2;
    }

    @Override
    public int saveMultiplexes() {
        return -2;
    }

    @Override
    public int saveScanResult() {
        return -2;
    }
    @Override
    public int recoveryScanResult() {
        return -2;
    }

    @Override
    public int getMaxTuneFreq() {
        return mLocalDtvPlayer.atvGetMaxTuneFreq();
    }

    @Override
    public int getMinTuneFreq() {
        return mLocalDtvPlayer.atvGetMinTuneFreq();
    }
}
