package com.selnelor.dtv.network;

/**
 * Analog RF network. Its multiplexes are {@link RFChannelDot}s.
 */
public abstract class RFNetwork extends Network {
    public RFNetwork() {
    }

    public abstract String getCountry();

    public abstract int getMaxTuneFreq();

    public abstract int getMinTuneFreq();
}
