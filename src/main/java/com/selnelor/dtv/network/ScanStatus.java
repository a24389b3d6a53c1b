package com.selnelor.dtv.network;

/**
 * Progress and counters of a running scan.
 */
public abstract class ScanStatus {
    public ScanStatus() {
    }

    public abstract int getProgress();

    public abstract int getAlreadyScanMultiplexesNum();

    public abstract int getHaveServiceMultiplexesNum();

    public abstract int getTotalServiceNum();

    public abstract int getDropServiceNum();

    public abstract int getCurrentFrequencyNewServiceNum();
}
