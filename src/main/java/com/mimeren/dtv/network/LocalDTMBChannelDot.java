/*
 * Holds the frequency, bandwidth, modulation and version of one DTMB multiplex that belongs to a
 * DVBTNetwork. Each setter does nothing when the value is unchanged. While the ID is 16, the
 * default from the short constructor, a setter only updates its field. For any other ID, a setter
 * sends all four values through editDTMBTP with the parent network's ID and updates the field only
 * when the player returns 0. Invalid input returns -1 and leaves the field unchanged.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.hardware.EnModulation;
import com.selnelor.dtv.network.DVBTChannelDot;
import com.selnelor.dtv.network.DVBTNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;

public class LocalDTMBChannelDot extends DVBTChannelDot {
	private static final String TAG = "LocalDTMBChannelDot";
	private DVBTNetwork mLocalParentNetwork = null;
	private HiDtvMediaPlayer mLocalDtvPlayer = null;
	/**
	 * This value decides whether the setters write through to the player.
	 */
	private int mLocalID = 16;
	private int mLocalFrequency = -1;
	private int mLocalBandWidth = -1;
	private EnModulation mLocalMod = EnModulation.QAM64;
	private Multiplex.EnVersionType mLocalVersion = Multiplex.EnVersionType.Version_1;
	/**
	 * Frequency and bandwidth must be strictly greater than this, so 0 and negative values are
	 * rejected.
	 */
	private int MIN_DATE_VALUE = 0;

	public LocalDTMBChannelDot(HiDtvMediaPlayer playerP, DVBTNetwork networkP) {
		this.mLocalDtvPlayer = playerP;
		this.mLocalParentNetwork = networkP;
	}

	public LocalDTMBChannelDot(HiDtvMediaPlayer playerP, DVBTNetwork networkP,
			int nID, int nFrequencyP, int nBandWidth,
			EnModulation enModtypeP, Multiplex.EnVersionType enVerTypeP) {
		this.mLocalDtvPlayer = playerP;
		this.mLocalParentNetwork = networkP;
		this.mLocalID = nID;
		this.mLocalFrequency = nFrequencyP;
		this.mLocalBandWidth = nBandWidth;
		this.mLocalMod = enModtypeP;
		this.mLocalVersion = enVerTypeP;
	}

	@Override
	public EnModulation getModulation() {
		return this.mLocalMod;
	}

	@Override
	public int setModulation(EnModulation enModtypeP) {
		int iRet = 0;

		if (enModtypeP != null) {
			if (enModtypeP != this.mLocalMod) {
				// Example: with ID 16 a new modulation is simply stored. After setID(3), the same
				// call goes to editDTMBTP with ID 3 and keeps QAM64 if the player returns nonzero.
				if (mLocalID == 16) {
					this.mLocalMod = enModtypeP;
				} else {
					// The request pairs the new modulation with the stored frequency, bandwidth
					// and version, so those fields must already hold what the player should keep.
					iRet = this.mLocalDtvPlayer
							.editDTMBTP(this.mLocalParentNetwork.getID(),
									this.mLocalID, this.mLocalFrequency,
									this.mLocalBandWidth,
									enModtypeP.getValue(),
									this.mLocalVersion.ordinal());
					if (iRet == 0) {
						this.mLocalMod = enModtypeP;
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
	public int getBandWidth() {
		return this.mLocalBandWidth;
	}

	@Override
	public int setBandWidth(int nBandWidth) {
		int iRet = 0;
		if (this.mLocalBandWidth != nBandWidth) {
			// The range check runs only after the equality check. Passing the stored default of -1
			// therefore returns 0, while any other value of 0 or less returns -1.
			if (nBandWidth > MIN_DATE_VALUE) {
				if (mLocalID == 16) {
					this.mLocalBandWidth = nBandWidth;
				} else {
					iRet = this.mLocalDtvPlayer
							.editDTMBTP(this.mLocalParentNetwork.getID(),
									this.mLocalID, this.mLocalFrequency,
									nBandWidth, this.mLocalMod.getValue(),
									this.mLocalVersion.ordinal());
					if (iRet == 0) {
						this.mLocalBandWidth = nBandWidth;
					}
				}
			} else {
				Log.e(TAG,
						"error : set setBandWidth is small than 0, nBandWidth = "
								+ nBandWidth);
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
			// A rejected or failed frequency leaves the stored value unchanged, so later edits
			// keep sending the old frequency.
			if (nFreq > MIN_DATE_VALUE) {
				if (mLocalID == 16) {
					this.mLocalFrequency = nFreq;
				} else {
					iRet = this.mLocalDtvPlayer
							.editDTMBTP(this.mLocalParentNetwork.getID(),
									this.mLocalID, nFreq,
									this.mLocalBandWidth,
									this.mLocalMod.getValue(),
									this.mLocalVersion.ordinal());
					if (iRet == 0) {
						this.mLocalFrequency = nFreq;
					}
				}
			} else {

				Log.e(TAG,
						"error : set frequency is small than 0 nFreq = "
								+ nFreq);
				iRet = -1;
			}
		}

		return iRet;
	}

	@Override
	public int setVersion(Multiplex.EnVersionType enTypeP) {
		int iRet = 0;
		if (enTypeP == null) {
			return -1;
		}
		if (this.mLocalVersion != enTypeP) {
			if (mLocalID == 16) {
				this.mLocalVersion = enTypeP;
			} else {
				iRet = this.mLocalDtvPlayer
						.editDTMBTP(this.mLocalParentNetwork.getID(),
								this.mLocalID, this.mLocalFrequency,
								this.mLocalBandWidth, this.mLocalMod.getValue(),
								enTypeP.ordinal());
				if (iRet == 0) {
					this.mLocalVersion = enTypeP;
				}
			}
		}

		return iRet;
	}

	@Override
	public EnNetworkType getNetworkType() {
		return EnNetworkType.DTMB;
	}

}
