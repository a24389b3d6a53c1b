package com.selnelor.dtv.network;

/**
 * Analog RF multiplex. It adds nothing to {@link Multiplex}.
 */
public abstract class RFChannelDot extends Multiplex {
    public RFChannelDot() {
    }
}
