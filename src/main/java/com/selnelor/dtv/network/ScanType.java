/*
 * Mutable bundle of scan options. Defaults are BLIND for the base type, ALL for each filter, NIT
 * off, a step of 0 and a backward ATV direction. Each setter overwrites one field without checks,
 * so null or negative values are kept as given.
 */
package com.selnelor.dtv.network;

import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.channel.EnTransmissionTypeFilter;

public class ScanType {
    private EnBaseScanType mScanType = EnBaseScanType.BLIND;
    private EnScrambleFilter mCAType = EnScrambleFilter.ALL;
    private EnTVRadioFilter mGroupType = EnTVRadioFilter.ALL;
    private EnTransmissionTypeFilter mTransmissionType = EnTransmissionTypeFilter.ALL;
    private boolean mNitTag = false;
    private int mFrequencyStep = 0;
    /**
     * A new ScanType reports isAtvScanForward() as false until setAtvScanDirection(true) is
     * called.
     */
    private boolean mAtvForward = false;

    /**
     * Base scan modes. Choosing one does not reset or validate the step, NIT or filter fields,
     * which keep their values whatever the mode.
     */
    public enum EnBaseScanType {
        SINGLE_MULTI,
        AUTO_FULL,
        BLIND,
        ZONE,
        STEP,
        ATV_MANUAL,
        ATV_FINE
    }

    public void setBaseType(EnBaseScanType baseType) {
        this.mScanType = baseType;
    }

    public EnBaseScanType getBaseType() {
        return this.mScanType;
    }

    public void enableNit(boolean enable) {
        this.mNitTag = enable;
    }

    public boolean isEnableNit() {
        return this.mNitTag;
    }

    public void setFrequencyStep(int freq) {
        this.mFrequencyStep = freq;
    }

    public int getFrequencyStep() {
        return this.mFrequencyStep;
    }

    public void setAtvScanDirection(boolean forward) {
        this.mAtvForward = forward;
    }

    public boolean isAtvScanForward() {
        return this.mAtvForward;
    }

    /**
     * The FTA filter is kept in mCAType, so setFTAFilter and getFTAFilter read and write the same
     * EnScrambleFilter value.
     */
    public void setFTAFilter(EnScrambleFilter FTAFilter) {
        this.mCAType = FTAFilter;
    }

    public EnScrambleFilter getFTAFilter() {
        return this.mCAType;
    }

    public void setTVRadioFilter(EnTVRadioFilter filter) {
        this.mGroupType = filter;
    }

    public EnTVRadioFilter getTVRadioFilter() {
        return this.mGroupType;
    }

    public void setTransmissionTypeFilter(EnTransmissionTypeFilter filter) {
        this.mTransmissionType = filter;
    }

    public EnTransmissionTypeFilter getTransmissionTypeFilter() {
        return this.mTransmissionType;
    }
}
