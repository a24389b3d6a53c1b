/*
 * Represents one satellite transponder with a cached id, frequency, symbol rate, polarity and
 * version. Every setter sends the full parameter set to the player's editSatelliteTP, keyed by the
 * parent network's id and this TP's id, with polarity and version given as enum ordinals. A setter
 * updates its own cached field only when the player returns 0. Setting a value equal to the cached
 * one returns 0 without contacting the player.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.network.DVBSNetwork;
import com.selnelor.dtv.network.DVBSTransponder;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;

/**
* 卫星频点操作
*/
public class TP extends DVBSTransponder {
	private static final String TAG = "TP";
	
	/**最小频率 */
	private static final int MIN_DATE_VALUE = 0;
	
	
	private int mID = -1;
	private int mFrequency = 0;
	private int mSymbolRate = 0;
	private EnPolarity mPolarity = EnPolarity.HORIZONTAL;
	private EnVersionType mVersion = EnVersionType.Version_1;
	
	/**
	 * Must be non-null before any setter sends an edit, because its id is read for every
	 * editSatelliteTP call.
	 */
	private DVBSNetwork mParentNetwork = null;
	private HiDtvMediaPlayer mDtvPlayer = null;
	
	public TP(HiDtvMediaPlayer dtvPlayer, DVBSNetwork belongNetwork) {
		mDtvPlayer = dtvPlayer;
		mParentNetwork = belongNetwork;
	}
	
	public TP(HiDtvMediaPlayer dtvPlayer, DVBSNetwork belongNetwork, int id, int frequency, int symbolRate, EnPolarity polarity, EnVersionType version) {
		mDtvPlayer = dtvPlayer;
		mParentNetwork = belongNetwork;
		
		mID = id;
		mFrequency = frequency;
		mSymbolRate = symbolRate;
		mPolarity = polarity;
		mVersion = version;
	}
	
	@Override
	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	@Override
	public int getFrequency() {
		return mFrequency;
	}

	@Override
	public int setFrequency(int frequency) {
		int iRet = 0;
		// The equality test comes first, so values of 0 or below are rejected only when they
		// differ from the cached frequency; for example, 0 on a TP whose frequency is 12 returns
		// -1 without calling the player.
		if (frequency == mFrequency){
			iRet = 0;
		}else if (frequency <= MIN_DATE_VALUE){
			Log.e(TAG, "error : set frequency is small than 0,and not set,frequency="
					+ frequency);
			iRet = -1;
		}else
		{
			iRet = mDtvPlayer.editSatelliteTP(mParentNetwork.getID(), getID(), frequency, getSymbolRate(),
					getPolarity().ordinal(), getVersion().ordinal());
			if (iRet == 0) {
				mFrequency = frequency;
			}
		}
		return iRet;
	}

	@Override
	public int getSymbolRate() {
		return mSymbolRate;
	}

	@Override
	public int setSymbolRate(int symbolRate) {
		int iRet = 0;
		if (symbolRate == mSymbolRate){
			iRet = 0;
		}
		else if (symbolRate <= MIN_DATE_VALUE){
			Log.e(TAG, "error : set symbolRate is small than 0,and not set,frequency="
					+ symbolRate);
			iRet = -1;
		}else
		{
			iRet = mDtvPlayer.editSatelliteTP(mParentNetwork.getID(), getID(), getFrequency(), symbolRate,
					getPolarity().ordinal(), getVersion().ordinal());
			if (iRet == 0) {
				mSymbolRate = symbolRate;
			}
		}
		return iRet;
	}

	@Override
	public int setPolarity(EnPolarity polarity) {
		
		int iRet = 0;
		// Null is rejected before the comparison, so it never reaches polarity.ordinal().
		if (polarity == null) {
			iRet = -1;
		} else if (polarity == mPolarity) {
			iRet = 0;
		}else{
			iRet = mDtvPlayer.editSatelliteTP(mParentNetwork.getID(), getID(), getFrequency(), getSymbolRate(),
					polarity.ordinal(), getVersion().ordinal());
			if (iRet == 0) {
				mPolarity = polarity;
			}
		}
		return iRet;
	}

	@Override
	public EnPolarity getPolarity() {
		return mPolarity;
	}

	@Override
	public EnVersionType getVersion() {
		return mVersion;
	}

	@Override
	public int setVersion(EnVersionType version) {
		
		// Null returns -1 before any comparison or player call.
		if (version == null){
			return -1;
		}
		int iRet = 0;
		if (mVersion == version) {
			iRet = 0;
		} else {
			iRet = mDtvPlayer.editSatelliteTP(mParentNetwork.getID(), getID(), getFrequency(), getSymbolRate(),
					getPolarity().ordinal() , version.ordinal());

			if (iRet == 0) {
				mVersion = version;
			}
		}
		return iRet;
	}

	@Override
	public Network getBelongNetwork() {
		return mParentNetwork;
	}

	@Override
	public EnNetworkType getNetworkType() {
		return EnNetworkType.SATELLITE;
	}

}
