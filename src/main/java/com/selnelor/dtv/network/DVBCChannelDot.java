package com.selnelor.dtv.network;

import com.selnelor.dtv.hardware.EnModulation;

/**
 * Cable multiplex.
 */
public abstract class DVBCChannelDot extends Multiplex {
    public DVBCChannelDot() {
    }

    public abstract EnModulation getModulation();

    public abstract int setModulation(EnModulation modulation);

    public abstract int getSymbolRate();

    public abstract int setSymbolRate(int symbolRate);
}
