/*
 * Represents one ISDB_TER delivery system and hands almost all work to the shared
 * HiDtvMediaPlayer. The delivery ID decides whether multiplexes can be created or listed and
 * whether a tuner exists. The tuner ID decides whether a scan status object exists. Multiplex
 * lists are read from the player page by page. The list given to setScanMultiplexes decides, in
 * startScan, between a single and a multi frequency scan. The selected flag is a cache that
 * changes only after the player accepts the edit.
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

public class ISDBT extends DVBTNetwork {
	private static final String TAG = "ISDBT";
	private HiDtvMediaPlayer mLocalDtvPlayer = null;
	/**
	 * Created on the first getTuner call and then reused. It keeps the tuner and delivery IDs that
	 * were current at that first call.
	 */
	private LocalTuner mLocalTuner = null;
	private int mLocalTunerID = 0;
	/**
	 * Created on the first getScanStatues call and reused for the rest of this instance's life.
	 */
	private ScanStatus mLocalScanStatus = null;
	private int mLocalID = -1;
	private String mLocalString = null;
	private boolean bLocalSelect = false;
	/**
	 * Starts empty, so a SINGLE_MULTI startScan takes the single frequency branch until
	 * setScanMultiplexes supplies more than one entry.
	 */
	private List<Multiplex> mLstScanTPs = new ArrayList<Multiplex>();

	/**
	 * Page size passed to every getPresetTPList and getTPList call.
	 */
	private final static int FREQUENCYLIST_MAX_SIZE = 200;
	private final static int DELIVER_ID_IVALIDATE = -1;
	private final static int TUNER_ID_IVALIDATE = -1;
	private final static int CMD_RETURN_VALUE_SUCCESS = 0;

	/**
	 * Leaves the delivery ID at -1, so createMultiplex, createTmpMultiplex and getTuner return
	 * null, and getMultiplexes returns null, until setID is called.
	 */
	public ISDBT(HiDtvMediaPlayer playerP) {
		this.mLocalDtvPlayer = playerP;
	}
	public ISDBT(HiDtvMediaPlayer playerP, int nID, int nTunerID,
			String pstrGroup, boolean bSelectP) {
		this.mLocalDtvPlayer = playerP;
		this.mLocalID = nID;
		this.mLocalTunerID = nTunerID;
		this.mLocalString = pstrGroup;
		this.bLocalSelect = bSelectP;
	}

	/**
	 * Leaves the tuner ID at 0, which passes both tuner checks, so getScanStatues and getTuner
	 * work with tuner 0.
	 */
	public ISDBT(HiDtvMediaPlayer playerP, int nID, String pstrGroup, boolean bSelectP) {
		this.mLocalDtvPlayer = playerP;
		this.mLocalID = nID;
		this.mLocalString = pstrGroup;
		this.bLocalSelect = bSelectP;
	}

	@Override
	public String getCountry() {
		return this.mLocalString;
	}

	@Override
	public Multiplex createMultiplex() {
		// The new multiplex is registered with the player under this delivery ID. If addTP returns
		// anything but 0, the object is dropped and null is returned.
		if (DELIVER_ID_IVALIDATE != mLocalID) {
			LocalISDBTChannelDot channelDot = new LocalISDBTChannelDot(
					this.mLocalDtvPlayer, this);
			int nRet = this.mLocalDtvPlayer.addTP(EnNetworkType.ISDB_TER,
					this.mLocalID, channelDot);
			if (nRet == CMD_RETURN_VALUE_SUCCESS) {
				return channelDot;
			}
		}

		return null;
	}

	@Override
	public Multiplex createTmpMultiplex() {
		Multiplex mux = null;
		// Unlike createMultiplex, nothing is registered with the player, so the object exists only
		// on the Java side.
		if (mLocalID != DELIVER_ID_IVALIDATE) {
			mux = new LocalISDBTChannelDot(this.mLocalDtvPlayer, this);
		}
		return mux;
	}

	@Override
	public List<Multiplex> getPresetMultiplexes() {
		List<Multiplex> cableTPList = new ArrayList<Multiplex>();
		Log.i(TAG, "getPresetMultiplexes deliver id =" + this.mLocalID);
		int nCount = this.mLocalDtvPlayer
				.getPresetTPCount(EnNetworkType.ISDB_TER);
		Log.i(TAG, "getPresetMultiplexes nCount =" + nCount);

		// The count only decides whether to read at all. The loop below stops on the first null or
		// empty page, not on this count.
		if (nCount <= 0) {
			return cableTPList;
		}

		int nStart = 0;
		List<Multiplex> cableTPTempList = this.mLocalDtvPlayer
				.getPresetTPList(EnNetworkType.ISDB_TER, this, nStart,
						FREQUENCYLIST_MAX_SIZE);

		// fetch pages until the player returns no more entries
		while ((cableTPTempList != null) && (cableTPTempList.size() > 0)) {
			// Each next page starts at the number of entries collected so far. Example: pages of
			// 200, 200 and 37 entries give offsets 0, 200, 400 and then 437, where an empty page
			// ends the loop.
			cableTPList.addAll(cableTPTempList);
			// get start point
			nStart = cableTPList.size();
			cableTPTempList = this.mLocalDtvPlayer.getPresetTPList(
					EnNetworkType.ISDB_TER, this, nStart,
					FREQUENCYLIST_MAX_SIZE);
		}

		return cableTPList;
	}

	public void setID(int nID) {
		this.mLocalID = nID;
	}

	@Override
	public int getID() {
		return this.mLocalID;
	}

	@Override
	public Multiplex getMultiplexById(int nID) {
		// Negative IDs return null without asking the player.
		if (nID >= 0) {
			return this.mLocalDtvPlayer
					.getTPByID(nID);
		} else {
			return null;
		}
	}

	@Override
	public List<Multiplex> getMultiplexes() {
		List<Multiplex> cableTPList = new ArrayList<Multiplex>();

		// A negative delivery ID yields null rather than a list. A count of zero or less yields an
		// empty list.
		if (this.mLocalID > -1) {
			Log.i(TAG, "getMultiplexes deliver id =" + this.mLocalID);
			int nCount = 0;
			nCount = this.mLocalDtvPlayer.getTPCountByDeliverID(this.mLocalID);
			Log.i(TAG, "getMultiplexes nCount =" + nCount);
			if (nCount <= 0) {
				return cableTPList;
			}
			int nStart = 0;
			List<Multiplex> cableTPTempList = this.mLocalDtvPlayer.getTPList(
					EnNetworkType.ISDB_TER, this, nStart, FREQUENCYLIST_MAX_SIZE);

			// fetch pages until the player returns no more entries
			while ((cableTPTempList != null) && (cableTPTempList.size() > 0)) {
				cableTPList.addAll(cableTPTempList);
				// get start point
				nStart = cableTPList.size();

				cableTPTempList = this.mLocalDtvPlayer.getTPList(
						EnNetworkType.ISDB_TER,
						this, nStart, FREQUENCYLIST_MAX_SIZE);
			}
		} else {
			cableTPList = null;
		}
		return cableTPList;
	}

	@Override
	public List<Multiplex> getScanMultiplexes() {
		// Returns the stored list itself, so changes a caller makes to it are seen by later
		// startScan calls.
		return this.mLstScanTPs;
	}

	@Override
	public int recoverMultiplexes() {
		// Restores every table type, not only the multiplex table that saveMultiplexes writes.
		int nRet = this.mLocalDtvPlayer.restoreTable(EnTableType.ALL);
		return nRet;
	}

	@Override
	public int removeMultiplex(Multiplex multiplex) {
		int nRet = -1;
		if (multiplex != null) {
			// Any other Multiplex type throws ClassCastException here. A null argument returns -1
			// without calling the player.
			LocalISDBTChannelDot channelDot = (LocalISDBTChannelDot) multiplex;
			nRet = this.mLocalDtvPlayer.removeTPByID(channelDot
					.getID());
		}
		return nRet;
	}

	@Override
	public int saveMultiplexes() {
		int nRet = this.mLocalDtvPlayer
				.saveTable(EnTableType.TP);
		return nRet;
	}

	@Override
	public void setScanMultiplexes(List<Multiplex> tpLists) {
		// A null list is logged and ignored, so the previous scan list stays in place.
		if (tpLists == null) {
			Log.e(TAG, "setScanMultiplexes tpLists is null");
		} else {
			this.mLstScanTPs = tpLists;
		}
	}

	@Override
	public EnNetworkType getNetworkType() {
		return EnNetworkType.ISDB_TER;
	}

	@Override
	public ScanStatus getScanStatues() {
		// The tuner ID is set only by a constructor, so this result depends on the value given
		// there.
		if (TUNER_ID_IVALIDATE == mLocalTunerID) {
			return null;
		}

		if (null == mLocalScanStatus) {
			mLocalScanStatus = new LocalScanStatus(this.mLocalDtvPlayer,
					this.mLocalTunerID);
		}

		return mLocalScanStatus;
	}

	@Override
	public Tuner getTuner() {
		// Needs both a non-negative tuner ID and a delivery ID other than -1. Either missing gives
		// null, and no tuner is cached.
		if ((this.mLocalTunerID > -1) && (DELIVER_ID_IVALIDATE != mLocalID)) {
			if (null == this.mLocalTuner) {
				this.mLocalTuner = new LocalTuner(this.mLocalDtvPlayer,
						this.mLocalTunerID, this.mLocalID);
			}
			return mLocalTuner;
		}
		return null;
	}

	public int getTunerID() {
		return mLocalTunerID;
	}

	@Override
	public int recoveryScanResult() {
		int nRet = -1;
		if (this.mLocalDtvPlayer != null) {
			Log.d(TAG, "==recoveryScanResult==");
			nRet = this.mLocalDtvPlayer.restoreTable(EnTableType.ALL);
		}
		return nRet;
	}

	@Override
	public int saveScanResult() {
		int nRet = -1;
		if (this.mLocalDtvPlayer != null) {
			Log.d(TAG, "==saveScanResult==");
			nRet = this.mLocalDtvPlayer.saveTable(EnTableType.ALL);
		}
		return nRet;
	}

	@Override
	public int startScan(ScanType type) {
		int nRet = -1;
		if (type == null) {
			Log.i(TAG, "FAIL,the param is null, type=");
			return -1;
		}
		// Base types other than SINGLE_MULTI, ZONE and AUTO_FULL match no branch and return -1.
		ScanType.EnBaseScanType enScanType = type.getBaseType();
		if (ScanType.EnBaseScanType.SINGLE_MULTI == enScanType) {
			Log.i(TAG, "startScan SINGLE_MULTI== ");
			// Zero or one stored entries, including the empty default, use the single frequency
			// scan. Two or more use the multi frequency scan.
			if (mLstScanTPs.size() <= 1) {
				// the single frequency scan
				nRet = this.mLocalDtvPlayer.isdbtSingleFreqScan(this, type);
			} else {
				// scan more than one frequency
				nRet = this.mLocalDtvPlayer.isdbtMultiFreqScan(this, type);
			}
		} else if (ScanType.EnBaseScanType.ZONE == enScanType) {
			Log.i(TAG, "startScan zone== ");
			nRet = this.mLocalDtvPlayer.isdbtZoneScan(this, type);
		} else if (ScanType.EnBaseScanType.AUTO_FULL == enScanType) {
			Log.i(TAG, "startScan auto== ");
			nRet = this.mLocalDtvPlayer.isdbtAutoScan(this, type);
		}
		return nRet;
	}

	@Override
	public int pauseScan() {
		return this.mLocalDtvPlayer.pauseSearch();
	}

	@Override
	public int resumeScan() {
		return this.mLocalDtvPlayer.resumeSearch();
	}

	@Override
	public int stopScan(boolean bSync) {
		Log.d(TAG, "stopScan== bSync=" + bSync);
		return this.mLocalDtvPlayer.stopSearch(bSync);
	}

	@Override
	public int setSelect(boolean bSelect) {
		// An unchanged selection returns 0 without calling the player.
		if (bSelect == this.bLocalSelect) {
			return 0;
		}
		int iRet = -1;
		// Sends the current type, ID and country with the new flag. The cached flag changes only
		// on a 0 return, so after a failed edit isSelected still reports the old value.
		iRet = this.mLocalDtvPlayer.editDeliverSystem(this.getNetworkType(),
				this.getID(), bSelect, this.getCountry());
		if (iRet == 0) {
			this.bLocalSelect = bSelect;
		}
		return iRet;
	}

	@Override
	public boolean isSelected() {
		return this.bLocalSelect;
	}

}
