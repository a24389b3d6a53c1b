package com.selnelor.dtv.play;

/**
 * Trick play modes. INVALID_TRICK_MODE is rejected by the players like null.
 */
public enum EnTrickMode {
    INVALID_TRICK_MODE
}
