/*
 * Holds the properties of one audio stream: language code, PID, stream type, audio-description
 * type and track mode. They are kept as plain fields with no checks, and they default to MPEG-2
 * stream type, undefined description and stereo.
 */
package com.mimeren.dtv.network.service;

import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.EnAudioType;
import com.selnelor.dtv.network.service.EnStreamType;
import com.selnelor.dtv.play.EnAudioTrackMode;

public class LocalAudioComponent extends AudioComponent {

    private String mLanguageCode = null;
    /**
     * -1 means no PID has been set.
     */
    private int mAudioPid = -1;
    private EnStreamType enAudioStreamType = EnStreamType.HI_PSISI_STREAM_AUDIO_MPEG2;
    private EnAudioType enAudioDescriptionType = EnAudioType.HI_DESC_AUDIO_UNDEFINED;
    private EnAudioTrackMode enAudioTrackMode = EnAudioTrackMode.AUDIO_TRACK_STEREO;

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }

    public int getPID() {
        return mAudioPid;
    }

    public void setPID(int mAudioPid) {
        this.mAudioPid = mAudioPid;
    }

    public EnStreamType getType() {
        return enAudioStreamType;
    }

    public void setType(EnStreamType enAudioStreamType) {
        this.enAudioStreamType = enAudioStreamType;
    }

    /**
     * This is the value that getAudioDescriptionType returns.
     */
    public void setADType(EnAudioType enType) {
        enAudioDescriptionType = enType;
    }

    /**
     * Joins the labels and values with no separators, so language "eng" and PID 256 give
     * "mLanguageCodeengmAudioPid256enAudioStreamType...". The description type and track mode are
     * left out.
     */
    public String toString() {
        String temp = "mLanguageCode" + mLanguageCode;

        temp += "mAudioPid" + mAudioPid;
        temp += "enAudioStreamType" + enAudioStreamType;
        return temp;
    }
    
    @Override
    public EnAudioType getAudioDescriptionType() {
        return enAudioDescriptionType;
    }

    public void setAudioTrackMode(EnAudioTrackMode model) {
        enAudioTrackMode = model;
    }

    @Override
    public EnAudioTrackMode getAudioTrackMode() {
        return enAudioTrackMode;
    }
}
