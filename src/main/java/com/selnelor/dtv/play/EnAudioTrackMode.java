package com.selnelor.dtv.play;

/**
 * Audio track (channel) modes: stereo, left channel, right channel. AUDIO_TRACK_BUTT marks an
 * invalid mode and is rejected by the players. getValue() is the number stored for a channel and
 * valueOf(int) is its inverse.
 */
public enum EnAudioTrackMode {
    AUDIO_TRACK_STEREO(0),
    AUDIO_TRACK_LEFT(1),
    AUDIO_TRACK_RIGHT(2),
    AUDIO_TRACK_BUTT(3);

    private int mValue;

    EnAudioTrackMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown values give AUDIO_TRACK_BUTT.
     */
    public static EnAudioTrackMode valueOf(int value) {
        for (EnAudioTrackMode mode : values()) {
            if (mode.mValue == value) {
                return mode;
            }
        }
        return AUDIO_TRACK_BUTT;
    }
}
