/*
 * Reports scan progress counters for one tuner by pulling them from the player on demand. Each
 * counter getter resets its field, calls refresh, which hands this object to the player's
 * getScanStatus, and returns whatever the field holds afterwards. setData is the entry point
 * through which all five counters can be written in one call. Progress is read straight from the
 * player instead.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.network.ScanStatus;

/**
* 扫描操作
*/
public class LocalScanStatus extends ScanStatus {
	
	private static final String TAG = "LocalScanStatus";
	/**非法数值*/
	private static final int INVALIDATE_ID = -1;
	/**
	 * Tuner id passed to every player query; it is fixed at construction.
	 */
	private int mTunerID = INVALIDATE_ID;
	private HiDtvMediaPlayer mDtvPlayer = null;
	/**已经扫描的频点个数*/
	private int mAlreadyScanNum = 0;
	/**扫描出有节目的频点个数*/
	private int mHaveSrvFreqNum = 0;

	/**扫描到的节目个数*/
	private int mTotalSvrNum = 0;
	/**无效的节目个数*/
	private int mTotalDropNum = 0;
	/**当前扫描频点的节目个数*/
	private int mCrtFreqNewSrvNum = 0;
		
	public LocalScanStatus(HiDtvMediaPlayer dtvPlayer, int tunerId) {
		mDtvPlayer = dtvPlayer;
		mTunerID = tunerId;
	}
	
	/**
	 * The parameters shadow the fields, so each assignment needs this. to reach the field; the log
	 * prints the drop count last.
	 */
	public void setData(int mAlreadyScanNum, int mHaveSrvFreqNum,
			int mTotalSvrNum, int mTotalDropNum, int mCrtFreqNewSrvNum) {
		this.mAlreadyScanNum 	= mAlreadyScanNum;
		this.mHaveSrvFreqNum 	= mHaveSrvFreqNum;
		this.mTotalSvrNum 		= mTotalSvrNum;
		this.mTotalDropNum 		= mTotalDropNum;
		this.mCrtFreqNewSrvNum 	= mCrtFreqNewSrvNum;
		Log.v(TAG, "=="
				+ "ScanNum(" + this.mAlreadyScanNum + ")"
				+ ",HaveNum(" + this.mHaveSrvFreqNum + ")"
				+ ",mTotalSvrNum(" + this.mTotalSvrNum + ")"
				+ ",NewSrvNum(" + this.mCrtFreqNewSrvNum + ")"
				+ ",NewDropNum(" + this.mTotalDropNum + ")");
	}
	
	/**
	 * 刷新数据
	 */
	private void refresh() {
		mDtvPlayer.getScanStatus(mTunerID, this);
	}
	
	@Override
	public int getAlreadyScanMultiplexesNum() {
		// Reset to -1 first so that, if the player does not write into this object during refresh,
		// the caller gets -1 rather than a stale count; the other counter getters reset to 0
		// instead.
		mAlreadyScanNum = INVALIDATE_ID;
		refresh();
		return mAlreadyScanNum;
	}

	@Override
	public int getCurrentFrequencyNewServiceNum() {
		mCrtFreqNewSrvNum = 0;
		refresh();
		return mCrtFreqNewSrvNum;
	}

	@Override
	public int getDropServiceNum() {
		mTotalDropNum = 0;
		refresh();
		
		return mTotalDropNum;
	}

	@Override
	public int getHaveServiceMultiplexesNum() {
		mHaveSrvFreqNum = 0;
		refresh();
		return mHaveSrvFreqNum;
	}

	@Override
	public int getProgress() {
		return mDtvPlayer.getSearchProgress(mTunerID);
	}

	@Override
	public int getTotalServiceNum() {
		mTotalSvrNum = 0;
		refresh();
		return mTotalSvrNum;
	}

	
}
