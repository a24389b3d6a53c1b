package com.selnelor.dtv.network;

import com.selnelor.dtv.hardware.Antenna;

/**
 * Satellite network. Its multiplexes are {@link DVBSTransponder}s.
 */
public abstract class DVBSNetwork extends Network {
    public DVBSNetwork() {
    }

    public abstract String getName();

    public abstract int setName(String name);

    public abstract int getLongitude();

    public abstract int setLongitude(int longitude);

    public abstract Antenna getAntenna();
}
