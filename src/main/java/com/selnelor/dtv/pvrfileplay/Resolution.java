package com.selnelor.dtv.pvrfileplay;

/**
 * Video resolution of a recorded file as the player reports it. Nothing in this tree reads its
 * content.
 */
public class Resolution {
    public Resolution() {
    }
}
