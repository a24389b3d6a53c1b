/*
 * Keeps the frequency, bandwidth, modulation and version of one ISDB-T channel dot and reports the
 * ISDB_TER network type. It follows the same pattern as the terrestrial dot, but its marker ID is
 * -1 and edits go through editISDBTTP. Each setter skips unchanged values. While mLocalID is -1,
 * it only changes the cached field. Otherwise it sends the complete parameter set with the new
 * value put in, and updates the field only when the player returns 0.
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

public class LocalISDBTChannelDot extends DVBTChannelDot {

    private static final String TAG = "LocalISDBTChannelDot";

    private DVBTNetwork mLocalParentNetwork = null;
    private HiDtvMediaPlayer mLocalDtvPlayer = null;

    /**
     * The default of -1 keeps a dot built with the two-argument constructor in local-only mode
     * until setID gives it another value.
     */
    private int mLocalID = -1;
    private int mLocalFrequency = -1;
    private int mLocalBandWidth = -1;
    private EnModulation mLocalMod = EnModulation.QAM64;
    private Multiplex.EnVersionType mLocalVersion = Multiplex.EnVersionType.Version_1;

    /**
     * New frequencies and bandwidths must be strictly greater than this bound.
     */
    private int MIN_DATE_VALUE = 0;

    public LocalISDBTChannelDot(HiDtvMediaPlayer dubleDTV,
            DVBTNetwork belongNetwork) {
        mLocalDtvPlayer = dubleDTV;
        mLocalParentNetwork = belongNetwork;
    }

    /**
     * Passing -1 as nID gives the same local-only behaviour as the short constructor; any other ID
     * makes setters call getValue and ordinal on mod and version.
     */
    public LocalISDBTChannelDot(HiDtvMediaPlayer dubleDTV,
            DVBTNetwork belongNetwork, int nID, int nFreq, int nBandWidth,
            EnModulation mod, Multiplex.EnVersionType version) {
        mLocalDtvPlayer = dubleDTV;
        mLocalParentNetwork = belongNetwork;

        mLocalID = nID;
        mLocalFrequency = nFreq;
        mLocalBandWidth = nBandWidth;
        mLocalMod = mod;
        mLocalVersion = version;
    }

    @Override
    public EnModulation getModulation() {
        return mLocalMod;
    }

    @Override
    public int setModulation(EnModulation mod) {
        int nRet = 0;

        if (null == mod) {
            Log.e(TAG, "error : set Modulation the input param is null");
            return -1;
        }

        // Equal modulation means no player call and a return of 0.
        if (mod != mLocalMod) {
            // ID -1 marks a channel dot not yet stored by the player, so only the local value changes
            if(mLocalID == -1) {
                mLocalMod = mod;
            } else {
                // The edit carries the unchanged frequency, bandwidth and version next to the new
                // modulation value, since the player receives the whole set on every change.
                nRet = mLocalDtvPlayer.editISDBTTP(
                        this.mLocalParentNetwork.getID(), mLocalID,
                        mLocalFrequency, mLocalBandWidth, mod.getValue(), mLocalVersion.ordinal());
            if (0 == nRet) {
                mLocalMod = mod;
                }
            }
        }
        return nRet;
    }

    @Override
    public int getBandWidth() {
        return mLocalBandWidth;
    }

    @Override
    public int setBandWidth(int nBandWidth) {
        int nRet = 0;
        // The bound is checked only for a changed value: from 6000 to -5 returns -1, but resending
        // the cached value returns 0.
        if (mLocalBandWidth != nBandWidth) {
            if (nBandWidth > this.MIN_DATE_VALUE) {
                if (mLocalID == -1) {
                    mLocalBandWidth = nBandWidth;
                } else {
                    nRet = mLocalDtvPlayer.editISDBTTP(
                        this.mLocalParentNetwork.getID(), mLocalID,
                        mLocalFrequency, nBandWidth, mLocalMod.getValue(), mLocalVersion.ordinal());
                if (0 == nRet) {
                    mLocalBandWidth = nBandWidth;
                 }
                }
            } else {
                nRet = -1;
                Log.e(TAG, "error : set setBandWidth is small than 0, nBandWidth = " + nBandWidth);
            }
        }
        return nRet;
    }

    @Override
    public Network getBelongNetwork() {
        return this.mLocalParentNetwork;
    }

    @Override
    public int getFrequency() {
        return mLocalFrequency;
    }

    /**
     * Setting an ID other than -1 switches later setters from local updates to editISDBTTP calls.
     */
    public void setID(int nID) {
        mLocalID = nID;
    }

    @Override
    public int getID() {
        return mLocalID;
    }

    @Override
    public Multiplex.EnVersionType getVersion() {
        return mLocalVersion;
    }

    @Override
    public int setFrequency(int nFreq) {
        int nRet = 0;
        if (mLocalFrequency != nFreq) {
            if (nFreq > this.MIN_DATE_VALUE) {
                if(mLocalID == -1) {
                    mLocalFrequency = nFreq;
                } else {
                    // Example: with ID 5 and a cached frequency of 521000, setFrequency(527000)
                    // sends 527000 with the cached bandwidth, modulation and version; the field is
                    // updated only if the result is 0.
                    nRet = mLocalDtvPlayer.editISDBTTP(
                        this.mLocalParentNetwork.getID(), mLocalID,
                        nFreq, mLocalBandWidth, mLocalMod.getValue(), mLocalVersion.ordinal());
                    if (0 == nRet) {
                        mLocalFrequency = nFreq;
                    }
                }
            } else {
                nRet = -1;
                Log.e(TAG, "error : set frequency is small than 0 nFreq = " + nFreq);
            }

        }
        return nRet;
    }

    @Override
    public int setVersion(Multiplex.EnVersionType version) {
        int nRet = 0;

        if (null == version) {
            return -1;
        }

        if (mLocalVersion != version) {
            // The version is sent as version.ordinal(), so its position in the enum is what the
            // player receives.
            if(mLocalID == -1) {
                mLocalVersion = version;
            } else {
                nRet = mLocalDtvPlayer.editISDBTTP(this.mLocalParentNetwork
                    .getID(), mLocalID, mLocalFrequency, mLocalBandWidth, mLocalMod.getValue(), version.ordinal());
                if (0 == nRet) {
                    mLocalVersion = version;
                }
            }
        }
        return nRet;
    }

    @Override
    public EnNetworkType getNetworkType() {
        return EnNetworkType.ISDB_TER;
    }

}
