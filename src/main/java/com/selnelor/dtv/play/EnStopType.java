package com.selnelor.dtv.play;

/**
 * What the video shows after live play stops. The ordinal is sent to the player as the stop mode,
 * so the declaration order must not change.
 */
public enum EnStopType {
    BLACKSCREEN, FREEZE
}
