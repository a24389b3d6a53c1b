/*
 * Holds the frequency, symbol rate, modulation and version of one cable multiplex that belongs to
 * a DVBCNetwork. Each setter does nothing when the value is unchanged. While the ID is 16, the
 * short constructor's value, a setter only updates its field. For any other ID, a setter sends all
 * four values through editCableTP with the parent network's ID and updates the field only when the
 * player returns 0. Invalid input returns -1 and leaves the field unchanged.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.hardware.EnModulation;
import com.selnelor.dtv.network.DVBCChannelDot;
import com.selnelor.dtv.network.DVBCNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;

public class LocalDVBCChannelDot extends DVBCChannelDot {
	private static final String TAG = "LocalDVBCChannelDot";
	private DVBCNetwork mLocalParentNetwork = null;
	private HiDtvMediaPlayer mLocalDtvPlayer = null;
	private int mLocalID = 16;
	private int mLocalFrequency = -1;
	private int mLocalSymbolRate = -1;
	private EnModulation mLocalMod = EnModulation.QAM64;
	private Multiplex.EnVersionType mLocalVersion = Multiplex.EnVersionType.Version_1;
	/**
	 * Frequency and symbol rate must be strictly greater than this.
	 */
	private int MIN_DATE_VALUE = 0;

	public LocalDVBCChannelDot(HiDtvMediaPlayer playerP, DVBCNetwork network) {
		this.mLocalDtvPlayer = playerP;
		this.mLocalParentNetwork = network;
		// Sets the ID to 16 explicitly, so objects from this constructor keep setter changes local
		// until setID gives them another ID.
		this.mLocalID = 16;
	}

	/**
	 * Stores the ID as given. Any ID other than 16 makes every later setter go through
	 * editCableTP.
	 */
	public LocalDVBCChannelDot(HiDtvMediaPlayer playerP, DVBCNetwork network,
			int nID, int nFreq, int nSymbRate,
			EnModulation enModtype, Multiplex.EnVersionType enVerType) {
		this.mLocalDtvPlayer = playerP;
		this.mLocalParentNetwork = network;
		this.mLocalID = nID;
		this.mLocalFrequency = nFreq;
		this.mLocalSymbolRate = nSymbRate;
		this.mLocalMod = enModtype;
		this.mLocalVersion = enVerType;
	}

	@Override
	public EnModulation getModulation() {
		return this.mLocalMod;
	}

	@Override
	public int getSymbolRate() {
		return this.mLocalSymbolRate;
	}

	@Override
	public int setModulation(EnModulation enModtype) {
		int iRet = 0;

		if (enModtype != null) {
			if (enModtype != this.mLocalMod) {
				if (mLocalID == 16) {
					this.mLocalMod = enModtype;
				} else {
					// The request pairs the new modulation with the stored frequency, symbol rate
					// and version ordinal. The field changes only on a 0 return.
					iRet = this.mLocalDtvPlayer
							.editCableTP(this.mLocalParentNetwork.getID(),
									this.mLocalID, this.mLocalFrequency,
									this.mLocalSymbolRate,
									enModtype.getValue(),
									this.mLocalVersion.ordinal());
					if (iRet == 0) {
						this.mLocalMod = enModtype;
					}
				}

			}
		} else {
			Log.e(TAG, "error : set Modulation the input param is null");
			iRet = -1;
		}

		return iRet;
	}

	@Override
	public int setSymbolRate(int nSymbRate) {
		int iRet = 0;
		if (this.mLocalSymbolRate != nSymbRate) {
			// The equality check runs first, so passing the stored default of -1 returns 0. Any
			// other value of 0 or less returns -1. Example: a rate of 0 is logged and rejected.
			if (nSymbRate > MIN_DATE_VALUE) {
				if (mLocalID == 16) {
					this.mLocalSymbolRate = nSymbRate;
				} else {
					iRet = this.mLocalDtvPlayer
							.editCableTP(this.mLocalParentNetwork.getID(),
									this.mLocalID, this.mLocalFrequency,
									nSymbRate, this.mLocalMod.getValue(),
									this.mLocalVersion.ordinal());
					if (iRet == 0) {
						this.mLocalSymbolRate = nSymbRate;
					}
				}

			} else {
				Log.e(TAG,
						"error : set symbolRate is small than 0, nSymbRate = "
								+ nSymbRate);
				iRet = -1;
			}
		}
		return iRet;
	}

	@Override
	public Network getBelongNetwork() {
		return this.mLocalParentNetwork;
	}

	@Override
	public int getFrequency() {
		return this.mLocalFrequency;
	}

	/**
	 * Moving the ID to or away from 16 changes whether later setters call the player. The player
	 * itself is not told.
	 */
	public void setID(int mLocalID) {
		this.mLocalID = mLocalID;
	}

	@Override
	public int getID() {
		return this.mLocalID;
	}

	@Override
	public Multiplex.EnVersionType getVersion() {
		return this.mLocalVersion;
	}

	@Override
	public int setFrequency(int nFreq) {
		int iRet = 0;
		if (nFreq != this.mLocalFrequency) {
			// With ID 16 a positive frequency is stored without a player call. For other IDs a
			// failed edit keeps the old frequency.
			if (nFreq > MIN_DATE_VALUE) {
				if (mLocalID == 16) {
					this.mLocalFrequency = nFreq;
				} else {
					iRet = this.mLocalDtvPlayer
							.editCableTP(this.mLocalParentNetwork.getID(),
									this.mLocalID, nFreq,
									this.mLocalSymbolRate,
									this.mLocalMod.getValue(),
									this.mLocalVersion.ordinal());
					if (iRet == 0) {
						this.mLocalFrequency = nFreq;
					}
				}
			} else {
				Log.e(TAG, "error : set frequency is small than 0, nFreq = "
						+ nFreq);
				iRet = -1;
			}
		}
		return iRet;
	}

	@Override
	public int setVersion(Multiplex.EnVersionType enTypeP) {
		int iRet = 0;
		// Null is rejected before the equality check and returns -1.
		if (enTypeP == null) {
			return -1;
		}
		if (this.mLocalVersion != enTypeP) {
			if (mLocalID == 16) {
				this.mLocalVersion = enTypeP;
			} else {
				iRet = this.mLocalDtvPlayer.editCableTP(
						this.mLocalParentNetwork.getID(), this.mLocalID,
						this.mLocalFrequency, this.mLocalSymbolRate,
						this.mLocalMod.getValue(), enTypeP.ordinal());
				if (iRet == 0) {
					this.mLocalVersion = enTypeP;
				}
			}
		}

		return iRet;
	}

	@Override
	public EnNetworkType getNetworkType() {
		return EnNetworkType.CABLE;
	}
}
