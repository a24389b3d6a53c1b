/*
 * Carries the network-level operations of the DTV layer over to the HiDtvMediaPlayer taken from
 * LocalDTV at construction. Table-wide operations (clear, restore, save) pass EnTableType.ALL.
 * Satellites are the only type it can create or remove. Listing reads networks from the player in
 * pages of MAX_GET_COUNT, advancing an offset until a page comes back null or empty. The time
 * manager is created on first request and then reused.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.channel.EnTableType;
import com.mimeren.dtv.network.si.LocalTimeManager;
import com.selnelor.dtv.network.DVBSNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.NetworkManager;
import com.selnelor.dtv.network.si.TimeManager;

import java.util.ArrayList;
import java.util.List;

public class LocalNetworkManager extends NetworkManager {
    private static final String TAG = "LocalNetworkManager";
    private LocalDTV mDtv = null;
    private HiDtvMediaPlayer mDtvPlayer = null;
    private LocalTimeManager mTimeManager = null;

    /**
     * This is the page size for each getDeliverSystemList call; listing loops request pages at
     * increasing offsets until an empty or null page comes back.
     */
    private static final int MAX_GET_COUNT = 100;
    private static final int CMD_RETURN_VALUE_SUCCESS = 0;

    /**
     * The player is read once here, so the given LocalDTV must be non-null and already hold its
     * player.
     */
    public LocalNetworkManager(LocalDTV dubleDTV) {
        mDtv = dubleDTV;
        mDtvPlayer = mDtv.getHiDtvMediaPlayer();
    }

    @Override
    public int clearNetworks() {
        return mDtvPlayer.clearTable(EnTableType.ALL);
    }

    @Override
    public Network createNetwork(EnNetworkType enNetworkType) {

        // Only SATELLITE creates anything; a null or any other type returns null without calling
        // the player.
        if (enNetworkType != null &&  EnNetworkType.SATELLITE == enNetworkType) {      
            Satellite satellite = new Satellite(mDtvPlayer);
            // The new satellite is returned only when the player accepts it with 0; otherwise the
            // caller gets null and no reference to it.
            int nRet = mDtvPlayer.addSatellite(satellite);
            if (CMD_RETURN_VALUE_SUCCESS == nRet) {
                return satellite;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public List<Network> getAllSupportNetworks() {
        List<Network> list = new ArrayList<Network>();
        int nCount = 0;
        int nTotalCount = 0;
        List<Network> listInner = null;

        // The player's total count acts as a budget: each fetched satellite, terrestrial, DTMB and
        // ISDB-T page reduces it, and a type is queried only while some count remains.
        nCount = mDtvPlayer.getDeliverSystemCount();

        // satellite system id list
        if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(EnNetworkType.SATELLITE, 0,
                    MAX_GET_COUNT);
            nTotalCount = 0;
            // Example: with a count of 150 and 120 satellites, the pages hold 100 then 20, then an
            // empty page ends the loop, leaving 30, so terrestrial is queried next.
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);

                nTotalCount += listInner.size();
                nCount -= listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(
                        EnNetworkType.SATELLITE, nTotalCount, MAX_GET_COUNT);
            }

        }

        // dvb-t
        if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(
                    EnNetworkType.TERRESTRIAL, 0, MAX_GET_COUNT);
            nTotalCount = 0;
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);

                nTotalCount += listInner.size();
                nCount -= listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(
                        EnNetworkType.TERRESTRIAL, nTotalCount, MAX_GET_COUNT);
            }
        }

        // dtmb
        if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(
                EnNetworkType.DTMB, 0, MAX_GET_COUNT);
            nTotalCount = 0;
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);

                nTotalCount += listInner.size();
                nCount -= listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(
                    EnNetworkType.DTMB, nTotalCount, MAX_GET_COUNT);
            }
        }

        // isdb-t
	if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(
                    EnNetworkType.ISDB_TER, 0, MAX_GET_COUNT);
            nTotalCount = 0;
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);
                nTotalCount += listInner.size();
                nCount -= listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(
                        EnNetworkType.ISDB_TER, nTotalCount, MAX_GET_COUNT);
            }
        }

        // dvb-c
        if (nCount > 0) {
            // The cable loop does not reduce nCount, so the RF query runs whenever any count was
            // left before cable.
            listInner = mDtvPlayer.getDeliverSystemList(EnNetworkType.CABLE, 0, MAX_GET_COUNT);
            nTotalCount = 0;
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);

                nTotalCount += listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(
                        EnNetworkType.CABLE, nTotalCount, MAX_GET_COUNT);
            }
        }

        // rf
        if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(EnNetworkType.RF, 0, MAX_GET_COUNT);
            nTotalCount = 0;
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);

                nTotalCount += listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(EnNetworkType.RF,
                        nTotalCount, MAX_GET_COUNT);
            }
        }

        // Networks appear grouped in the order satellite, terrestrial, DTMB, ISDB-T, cable, RF.
        return list;
    }

    @Override
    public List<Network> getNetworks(EnNetworkType enNetworkType) {
        List<Network> list = new ArrayList<Network>();
        List<Network> listInner = null;

        int nCount = 0;
        int nTotalCount = 0;
        nCount = mDtvPlayer.getDeliverSystemCount();

        // A null type gives an empty list, though the player count has already been read.
        if (enNetworkType == null) {
            return list;
        }

        if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(enNetworkType, nTotalCount,
                    MAX_GET_COUNT);
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);
                // The offset advances by the real page size, so a short page is followed by a
                // request just past it.
                nTotalCount += listInner.size();

                listInner = mDtvPlayer.getDeliverSystemList(enNetworkType, nTotalCount,
                        MAX_GET_COUNT);
            }
        }

        return list;
    }

    @Override
    public List<Network> getNetworks(EnNetworkType enNetworkType, String sId) {
        List<Network> list = new ArrayList<Network>();
        List<Network> listInner = null;

        int nCount = 0;
        int nTotalCount = 0;
        nCount = mDtvPlayer.getDeliverSystemCount();

        if (nCount > 0) {
            listInner = mDtvPlayer.getDeliverSystemList(enNetworkType, nTotalCount,
                    MAX_GET_COUNT, sId);
            while ((listInner != null) && (listInner.size() > 0)) {
                list.addAll(listInner);
                // Here the offset always advances by MAX_GET_COUNT: a first page of 40 is followed
                // by a request at offset 100.
                nTotalCount += MAX_GET_COUNT;

                listInner = mDtvPlayer.getDeliverSystemList(enNetworkType, nTotalCount,
                        MAX_GET_COUNT, sId);
            }
        }

        return list;
    }

    @Override
    public EnNetworkType getCurrentNetworkType() {
        return mDtvPlayer.getCurrentNetworkType();
    }

    @Override
    public int setCurrentNetworkType(EnNetworkType enNetworkType) {
        return mDtvPlayer.setCurrentNetworkType(enNetworkType);
    }

    @Override
    public TimeManager getTimeManager() {
        // One LocalTimeManager per manager is built on first use and returned on every later call.
        if (null == mTimeManager) {
            mTimeManager = new LocalTimeManager(mDtvPlayer);
        }
        return mTimeManager;
    }

    @Override
    public int recoverNetworks() {
        return mDtvPlayer.restoreTable(EnTableType.ALL);
    }

    @Override
    public int removeNetwork(Network network) {
        int nRet = -1;
        // Only satellite networks are removed, by their DVBSNetwork ID; null or other types return
        // -1 without calling the player.
        if ((null != network)
                && (network.getNetworkType() == EnNetworkType.SATELLITE)) {
            DVBSNetwork dvbsNetwork = (DVBSNetwork) network;
            nRet = mDtvPlayer.removeDeliverSystem(dvbsNetwork.getID());
        }
        return nRet;
    }

    @Override
    public int saveNetworks() {
        Log.v(TAG, "saveNetworks");
        return mDtvPlayer.saveTable(EnTableType.ALL);
    }

    @Override
    public Network getNetworkById(int nId) {
        // Negative IDs return null before any player call.
        if (nId < 0) {
            return null;
        }
        return mDtvPlayer.getDeliverSystemByID(nId);
    }
    
    @Override
    public int setNetworkType(Network enNetworkType, EnNetworkType eType) {
	int nRet = -1;
        // A non-null network also requires a non-null eType, since its getValue is called; a null
        // network logs an error and returns -1.
        if (enNetworkType != null) {
            Log.v(TAG, "setNetworkType");
            nRet = mDtvPlayer.setNetwork(enNetworkType.getID(), eType.getValue());
        } else {
	    Log.e(TAG, "setNetworkType  network is null");
	}
        return nRet;
    }

}
