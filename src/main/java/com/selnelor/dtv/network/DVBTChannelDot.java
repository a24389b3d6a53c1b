package com.selnelor.dtv.network;

import com.selnelor.dtv.hardware.EnModulation;

/**
 * Terrestrial multiplex, shared by DVB-T, DTMB and ISDB-T networks.
 */
public abstract class DVBTChannelDot extends Multiplex {
    public DVBTChannelDot() {
    }

    public abstract EnModulation getModulation();

    public abstract int setModulation(EnModulation modulation);

    public abstract int getBandWidth();

    public abstract int setBandWidth(int bandWidth);
}
