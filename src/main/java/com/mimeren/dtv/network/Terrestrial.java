/*
 * Represents one DVB-T terrestrial delivery system whose real work is done by a HiDtvMediaPlayer.
 * The class keeps a deliver ID, a tuner index, a country string and a selection flag, and passes
 * multiplex, table and scan requests to the player tagged with the TERRESTRIAL network type.
 * Multiplex lists are read from the player in pages of up to 200 until a page comes back null or
 * empty. The list given to setScanMultiplexes decides whether startScan runs a single-frequency or
 * a multi-frequency scan. Tuner and scan-status objects are built on first request and then
 * reused.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.channel.EnTableType;
import com.mimeren.dtv.hardware.LocalTuner;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.DVBTNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.ScanStatus;
import com.selnelor.dtv.network.ScanType;

import java.util.ArrayList;
import java.util.List;

public class Terrestrial extends DVBTNetwork {
    private static final String TAG = "Terrestrial";
    private static final int CMD_RETURN_VALUE_SUCCESS = 0;
    /**
     * A tuner index of -1 makes getScanStatues return null, and any negative index makes getTuner
     * return null.
     */
    private static final int TUNER_ID_IVALIDATE = -1;
    private static final int DELIVER_ID_IVALIDATE = -1;

    /**
     * Page size for each getTPList or getPresetTPList call; longer lists are gathered over several
     * calls.
     */
    private static final int FREQUENCYLIST_MAX_SIZE = 200;

    private HiDtvMediaPlayer mLocalDtvPlayer = null;
    private LocalTuner mLocalTuner = null;

    /**
     * Defaults to 0, so only the five-argument constructor picks a tuner index other than 0.
     */
    private int mLocalTunerID = 0;
    private ScanStatus mLocalScanStatus = null;

    /**
     * While this stays -1, createMultiplex and createTmpMultiplex return null, getMultiplexes
     * returns null and getTuner returns null.
     */
    private int mLocalID = DELIVER_ID_IVALIDATE;
    private String mLocalString = null;
    private boolean bLocalSelect = false;
    /**
     * setScanMultiplexes stores the caller's list object itself, so later changes the caller makes
     * to that list show up here and in startScan.
     */
    private List<Multiplex> mLstScanTPs = new ArrayList<Multiplex>();

    /**
     * Leaves the deliver ID at -1 until setID is called.
     */
    public Terrestrial(HiDtvMediaPlayer player) {
        this.mLocalDtvPlayer = player;
    }

    public Terrestrial(HiDtvMediaPlayer player, int id, int nIndexId, String Country, boolean bSelect) {
        this.mLocalDtvPlayer = player;
        this.mLocalID = id;
        this.mLocalTunerID = nIndexId;
        this.mLocalString = Country;
        this.bLocalSelect = bSelect;
    }

    /**
     * The tuner index keeps its default of 0.
     */
    public Terrestrial(HiDtvMediaPlayer player, int id, String Country, boolean bSelect) {
        this.mLocalDtvPlayer = player;
        this.mLocalID = id;
        this.mLocalString = Country;
        this.bLocalSelect = bSelect;
    }

    @Override
    public String getCountry() {
        return mLocalString;
    }

    @Override
    public Multiplex createMultiplex() {
        LocalDVBTChannelDot temp = null;
        // The new multiplex is returned only when addTP registers it and returns 0; on any other
        // code it is dropped and null is returned.
        if (DELIVER_ID_IVALIDATE != mLocalID) {
            temp = new LocalDVBTChannelDot(this.mLocalDtvPlayer, this);

            int nReturnValue = mLocalDtvPlayer.addTP(EnNetworkType.TERRESTRIAL, mLocalID, temp);
            if (CMD_RETURN_VALUE_SUCCESS == nReturnValue) {
                return temp;
            }
        }
        return null;
    }
    @Override
    public Multiplex createTmpMultiplex() {
        LocalDVBTChannelDot temp = null;
        if (DELIVER_ID_IVALIDATE != mLocalID) {
            // Built without registering it through addTP, unlike createMultiplex.
            temp = new LocalDVBTChannelDot(this.mLocalDtvPlayer, this);
        }
        return temp;
    }

    @Override
    public List<Multiplex> getPresetMultiplexes() {
        List<Multiplex> mLstTPs = new ArrayList<Multiplex>();

        int nCount = 0;
        Log.i(TAG, "getPresetMultiplexes deliver id =" + mLocalID);
        // The count only decides whether paging starts; the loop stops on a null or empty page,
        // not when it reaches this count.
        nCount = mLocalDtvPlayer.getPresetTPCount(EnNetworkType.TERRESTRIAL);
        Log.i(TAG, "getPresetMultiplexes nCount =" + nCount);
        if (nCount > 0) {
            List<Multiplex> singleList = null;
            singleList = mLocalDtvPlayer.getPresetTPList(EnNetworkType.TERRESTRIAL, this, 0,
                    FREQUENCYLIST_MAX_SIZE);
            // The next offset is the number of entries gathered so far. With pages of 200, 200 and
            // 50, the calls use offsets 0, 200, 400 and then 450, and the reply at 450 must be
            // null or empty to end the loop.
            while ((null != singleList) && (singleList.size() > 0)) {
                mLstTPs.addAll(singleList);
                singleList = mLocalDtvPlayer.getPresetTPList(EnNetworkType.TERRESTRIAL, this, mLstTPs.size(),
                        FREQUENCYLIST_MAX_SIZE);
            }
        }
        return mLstTPs;
    }

    public void setID(int id) {
        mLocalID = id;
    }

    @Override
    public int getID() {
        return mLocalID;
    }

    @Override
    public Multiplex getMultiplexById(int nID) {
        Multiplex tp = null;
        // A negative ID returns null without asking the player.
        if (nID < 0) {
            return tp;
        }
        tp = mLocalDtvPlayer.getTPByID(nID);
        return tp;
    }

    @Override
    public List<Multiplex> getMultiplexes() {
        List<Multiplex> mLstTPs = new ArrayList<Multiplex>();
        int nCount = 0;
        // With no deliver ID this returns null, but with a valid ID and a count of 0 it returns an
        // empty list.
        if (mLocalID > -1) {
            Log.i(TAG, "getMultiplexes deliver id =" + mLocalID);
            nCount = mLocalDtvPlayer.getTPCountByDeliverID(mLocalID);
            Log.i(TAG, "getMultiplexes nCount =" + nCount);
            if (nCount > 0) {
                List<Multiplex> singleList = null;
                singleList = mLocalDtvPlayer.getTPList(EnNetworkType.TERRESTRIAL, this, 0, FREQUENCYLIST_MAX_SIZE);

                while ((null != singleList) && (singleList.size() > 0)) {
                    mLstTPs.addAll(singleList);
                    singleList = mLocalDtvPlayer.getTPList(EnNetworkType.TERRESTRIAL, this, mLstTPs.size(),
                            FREQUENCYLIST_MAX_SIZE);
                }
            }
            return mLstTPs;
        }
        return null;
    }

    @Override
    public List<Multiplex> getScanMultiplexes() {
        return mLstScanTPs;
    }

    @Override
    public int recoverMultiplexes() {
        // Restores every table, the same call that recoveryScanResult makes.
        return mLocalDtvPlayer.restoreTable(EnTableType.ALL);
    }

    @Override
    public int removeMultiplex(Multiplex tp) {
        int nRet = -1;
        if (tp != null) {
            // The cast throws ClassCastException for any Multiplex that is not a
            // LocalDVBTChannelDot. A null argument returns -1.
            LocalDVBTChannelDot mDot = (LocalDVBTChannelDot) tp;
            nRet = mLocalDtvPlayer.removeTPByID(mDot.getID());
        }

        return nRet;
    }

    @Override
    public int saveMultiplexes() {
        // Saves only the TP table, whereas saveScanResult saves every table.
        return mLocalDtvPlayer.saveTable(EnTableType.TP);
    }

    @Override
    public void setScanMultiplexes(List<Multiplex> tpLists) {
        // A null list is logged and ignored, so the previous scan list stays in place.
        if (tpLists == null) {
            Log.e(TAG, "setScanMultiplexes tpLists is null");
            return;
        } else {
            mLstScanTPs = tpLists;
        }

    }

    @Override
    public EnNetworkType getNetworkType() {
        return EnNetworkType.TERRESTRIAL;
    }

    @Override
    public ScanStatus getScanStatues() {
        if (mLocalTunerID == TUNER_ID_IVALIDATE) {
            return null;
        }

        // Built once with the tuner index current at that time and reused afterwards, even if the
        // index changes later.
        if (null == mLocalScanStatus) {
            mLocalScanStatus = new LocalScanStatus(mLocalDtvPlayer, mLocalTunerID);
        }
        return mLocalScanStatus;
    }

    @Override
    public Tuner getTuner() {
        // Needs both a non-negative tuner index and a deliver ID other than -1. The cached tuner
        // keeps the IDs from its first creation.
        if ((mLocalTunerID > -1) && (-1 != mLocalID)) {
            if (mLocalTuner == null) {
                mLocalTuner = new LocalTuner(this.mLocalDtvPlayer, mLocalTunerID, mLocalID);
            }
            return mLocalTuner;
        } else {
            return null;
        }
    }

    public int getTunerID() {
        return mLocalTunerID;
    }

    @Override
    public int recoveryScanResult() {
        int nRet = -1;

        // Returns -1 when there is no player; otherwise it returns the player's restore result.
        if (null != mLocalDtvPlayer) {
            Log.d(TAG, "==recoveryScanResult==");
            nRet = mLocalDtvPlayer.restoreTable(EnTableType.ALL);
        }

        return nRet;
    }

    @Override
    public int saveScanResult() {
        int nRet = -1;

        if (null != mLocalDtvPlayer) {
            Log.d(TAG, "==saveScanResult==");
            nRet = mLocalDtvPlayer.saveTable(EnTableType.ALL);
        }

        return nRet;
    }

    @Override
    public int startScan(ScanType type) {
        int nRet = -1;
        // A null type returns -1. A base type other than SINGLE_MULTI, ZONE and AUTO_FULL also
        // falls through and returns -1.
        if (null == type) {
            Log.i(TAG, "FAIL,the param is null, type=");
            return nRet;
        } else if (ScanType.EnBaseScanType.SINGLE_MULTI == type.getBaseType()) {
            Log.i(TAG, "startScan SINGLE_MULTI== ");
            // More than one scan multiplex selects the multi-frequency scan. One entry, or an
            // empty list, goes to the single-frequency scan.
            if (mLstScanTPs.size() > 1) {
                nRet = mLocalDtvPlayer.dvbtMultiFreqScan(this, type);
            } else {
                nRet = mLocalDtvPlayer.dvbtSingleFreqScan(this, type);
            }
        } else if (ScanType.EnBaseScanType.ZONE == type.getBaseType()) {
            Log.i(TAG, "startScan zone== ");
            nRet = mLocalDtvPlayer.dvbtZoneScan(this, type);
        } else if (ScanType.EnBaseScanType.AUTO_FULL == type.getBaseType()) {
            Log.i(TAG, "startScan auto== ");
            nRet = mLocalDtvPlayer.dvbtAutoScan(this, type);
        }

        return nRet;
    }

    @Override
    public int pauseScan() {
        // Passed straight to the player, like resumeScan and stopScan, with no check for a null
        // player.
        return mLocalDtvPlayer.pauseSearch();
    }

    @Override
    public int resumeScan() {
        return mLocalDtvPlayer.resumeSearch();
    }

    @Override
    public int stopScan(boolean bSync) {
        Log.d(TAG, "stopScan== bSync=" + bSync);
        int nRet = -1;

        nRet = mLocalDtvPlayer.stopSearch(bSync);

        return nRet;
    }

    @Override
    public boolean isSelected() {
        return bLocalSelect;
    }

    @Override
    public int setSelect(boolean select) {
        int nRet = 0;
        // Asking for the current state returns 0 without calling the player.
        if(select == bLocalSelect){
            return nRet;
        }
        nRet = mLocalDtvPlayer.editDeliverSystem(getNetworkType(), getID(), select, getCountry());
        // The local flag changes only when editDeliverSystem returns 0; otherwise it keeps its old
        // value and the player's error code is returned.
        if (nRet == 0) {
            bLocalSelect = select;
        }
        return nRet;
    }

}
