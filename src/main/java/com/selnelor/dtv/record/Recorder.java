package com.selnelor.dtv.record;

import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.hardware.Tuner;

import java.io.File;

/**
 * Records one channel to a file. The int results are codes whose meaning this class does not
 * define.
 */
public abstract class Recorder {
    /**
     * Recording state as the recorder reports it.
     */
    public enum EnStatus {
        UNSTART, RUNNING
    }

    public Recorder() {
    }

    public abstract int start(Channel channel, File recordFile, int duration);

    public abstract int start(Channel channel, File recordFile, int duration, PVREncryption encryption);

    public abstract int stop();

    public abstract Channel getChannel();

    public abstract File getRecordFile();

    public abstract Tuner getTuner();

    public abstract int getAlreadyRecordTime();

    public abstract int getDuration();

    public abstract EnStatus getRecordStatus();
}
