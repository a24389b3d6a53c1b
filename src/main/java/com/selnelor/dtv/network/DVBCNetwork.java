package com.selnelor.dtv.network;

/**
 * Cable network. Its multiplexes are {@link DVBCChannelDot}s.
 */
public abstract class DVBCNetwork extends Network {
    public DVBCNetwork() {
    }

    public abstract String getCountry();
}
