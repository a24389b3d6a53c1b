package com.selnelor.dtv.record;

/**
 * Encryption settings of a recording, passed through unchanged to the player. Nothing in this
 * tree reads or sets any of its content.
 */
public class PVREncryption {
    public PVREncryption() {
    }
}
