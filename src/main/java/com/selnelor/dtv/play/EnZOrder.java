package com.selnelor.dtv.play;

/**
 * Layer order of a player's video. INVALIDTYPE is rejected by the players like null.
 */
public enum EnZOrder {
    INVALIDTYPE
}
