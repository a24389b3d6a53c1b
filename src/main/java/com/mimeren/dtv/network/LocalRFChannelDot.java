/*
 * Holds only a frequency for a channel dot on an RF network. Its ID stays 0 because nothing
 * changes it. setFrequency accepts any value with no range check and always returns 0. Versions
 * are not kept: getVersion returns null and setVersion returns -2. The player reference is stored
 * by both constructors, but no method calls it.
 */
package com.mimeren.dtv.network;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.RFChannelDot;
import com.selnelor.dtv.network.RFNetwork;

public class LocalRFChannelDot extends RFChannelDot {
    private static final String TAG = "LocalRFChannelDot";

    private RFNetwork mLocalParentNetwork = null;
    private HiDtvMediaPlayer mLocalDtvPlayer = null;
    private int mLocalID = 0;
    private int mLocalFrequency = -1;

    /**
     * No method reads this bound, so setFrequency accepts 0 and negative values.
     */
    private int MIN_DATE_VALUE = 0;

    public LocalRFChannelDot(HiDtvMediaPlayer dubleDTV, RFNetwork belongNetwork) {
        mLocalDtvPlayer = dubleDTV;
        mLocalParentNetwork = belongNetwork;
    }

    public LocalRFChannelDot(HiDtvMediaPlayer dubleDTV, RFNetwork belongNetwork, int nFreq) {
        mLocalDtvPlayer = dubleDTV;
        mLocalParentNetwork = belongNetwork;

        mLocalFrequency = nFreq;
    }

    @Override
    public Network getBelongNetwork() {
        return this.mLocalParentNetwork;
    }

    @Override
    public int getID() {
        return this.mLocalID;
    }

    @Override
    public int getFrequency() {
        return this.mLocalFrequency;
    }

    @Override
    public EnNetworkType getNetworkType() {
        return EnNetworkType.RF;
    }

    @Override
    public Multiplex.EnVersionType getVersion() {
        return null;
    }

    @Override
    public int setFrequency(int nFreq) {
        // only the local value is updated, the player is not notified
        mLocalFrequency = nFreq;

        return 0;
    }

    @Override
    public int setVersion(Multiplex.EnVersionType version) {
        return -2;
    }

}
