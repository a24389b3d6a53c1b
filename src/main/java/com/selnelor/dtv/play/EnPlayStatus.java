package com.selnelor.dtv.play;

/**
 * Play status of a {@link Player}.
 */
public enum EnPlayStatus {
    STOP, PLAY, PAUSE
}
