/*
 * Adapts one hardware tuner, chosen by a tuner index and optionally a delivery system ID, to the
 * Tuner interface by passing every query and lock request to the shared HiDtvMediaPlayer. Signal
 * metrics come back unchanged, while integer codes for lock type, status and modulation are mapped
 * to enums, with fallbacks for negative or out-of-range values. The multiplex from the last
 * successful connect is cached, and any new connect or disconnect clears it.
 */
package com.mimeren.dtv.hardware;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.hardware.EnModulation;
import com.selnelor.dtv.hardware.EnTunerStatus;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;

public class LocalTuner extends Tuner {
	
	private static final String TAG = "LocalTuner";
	private HiDtvMediaPlayer 	mDtvPlayer =null;
	private int				mTunerID=0;
	private Multiplex		mMultiplexe = null;
	/**
	 * Stays -1 when the two-argument constructor is used, and is handed to tunerLock as it is.
	 */
	private int				mDeliverID = -1;
	
	public LocalTuner(HiDtvMediaPlayer dtvPlayer,int nTunerID){
		mDtvPlayer = dtvPlayer;
		mTunerID = nTunerID;
	}
	
	public LocalTuner(HiDtvMediaPlayer dtvPlayer,int nTunerID,int lDeliverID){
		mDtvPlayer = dtvPlayer;
		mTunerID = nTunerID;
		mDeliverID = lDeliverID;
	}
		
	@Override
	public int getBER() {
		//BER
		return mDtvPlayer.getSignalBER(mTunerID);
	}

	@Override
	public int getSNR() {
		//SNR
		return mDtvPlayer.getSignalSNR(mTunerID);
	}

	@Override
	public int getSignalStrength() {
		return mDtvPlayer.getSignalStrength(mTunerID);
	}

	@Override
	public int getSignalQuality() {
		return mDtvPlayer.getSignalQuality(mTunerID);
	}

	@Override
	public EnNetworkType getSignalType() {
		int nSignalType;
		// A negative code from the player leaves this null, so callers may receive null rather
		// than NONE.
		EnNetworkType enNetworkType  = null;
		try {
			nSignalType = mDtvPlayer.getTunerLockSignalType(mTunerID);
			if(nSignalType>-1){
			   enNetworkType = EnNetworkType.valueOf(nSignalType);
			}
		}
		catch(IndexOutOfBoundsException ex) {
			// Reached only when the enum lookup throws; NONE here differs from the null returned
			// for a negative code.
			enNetworkType = EnNetworkType.NONE;
			Log.e(TAG, " getSignalType error : " + ex);
		}
		
		return enNetworkType;
	}

	@Override
	public EnTunerStatus getTunerStatus() {
		
		// UNKNOW covers negative codes; unlike getSignalType, nothing here catches a lookup
		// exception.
		EnTunerStatus    enTunerStatus = EnTunerStatus.UNKNOW;
		
		int nTunerLock = mDtvPlayer.getTunerStatus(mTunerID);
		if(nTunerLock>-1){
			enTunerStatus = EnTunerStatus.valueOf(nTunerLock);
		}
		
		return enTunerStatus;
	}
	
	@Override
	public Multiplex getTuningMultiplexe() {
		// Without a multiplex locked through connect(), ask the player for the current one
		if(null == mMultiplexe){
			return mDtvPlayer.getTunerLockMultiplexInfo(mTunerID);
		}
		return mMultiplexe;
	}

	/* (non-Javadoc)
	 * @see com.selnelor.dtv.hardware.Tuner#connect(com.selnelor.dtv.network.Multiplex)
	 */
	@Override
	public int connect(Multiplex tuneParameter) {
		// Cleared before validation, so a null argument or a failed lock never leaves the previous
		// multiplex reported as tuned.
		mMultiplexe = null;
				
		if( null == tuneParameter)
		{
			Log.e(TAG, "error : the parameter tuneParameter is null");
			return -1;
		}
		
		// Passes 0 and true as the save and scan-transfer arguments; a result of 0 from tunerLock
		// is the only outcome that caches the multiplex.
		int nResult = mDtvPlayer.tunerLock(mTunerID, tuneParameter, mDeliverID, 0, true);		
		if( 0==nResult ){
			mMultiplexe = tuneParameter;
		}
		
		return nResult;
	}

	@Override
	public int connect(Multiplex tuneParameter,int nSaveOrNot,boolean bScanTransferChannel) {
		mMultiplexe = null;
		
		if( null == tuneParameter)
		{
			Log.e(TAG, "error : the parameter tuneParameter is null");
			return -1;
		}
		
		int nResult = mDtvPlayer.tunerLock(mTunerID, tuneParameter, mDeliverID,nSaveOrNot,bScanTransferChannel);
		if( 0==nResult ){
			mMultiplexe = tuneParameter;
		}
		
		return nResult;
	}
	
	/* (non-Javadoc)
	 * @see com.selnelor.dtv.hardware.Tuner#disconnect()
	 */
	@Override
	public int disconnect() {
		mMultiplexe = null;
		
		return mDtvPlayer.tunerUnlock(mTunerID);
	}

	/* (non-Javadoc)
	 * @see com.selnelor.dtv.hardware.Tuner#getModulation()
	 */
	@Override
	public EnModulation getModulation() {
		EnModulation enModulation  = null;
		int nModulation;
		
		try {
			nModulation=mDtvPlayer.getTunerModulation(mTunerID);
			if(nModulation>-1){
				enModulation = EnModulation.valueOf(nModulation);
			}
		}
		catch(IndexOutOfBoundsException ex) {
			// Out-of-range codes fall back to QAM64, while negative codes give null.
			enModulation  = EnModulation.QAM64;
			Log.e(TAG, "getModulation error : " + ex);
		}
		
		return enModulation;
	}

	@Override
	public int getTunerID() {
		return mTunerID;
	}

}
