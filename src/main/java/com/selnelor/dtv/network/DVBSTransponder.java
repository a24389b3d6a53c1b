/*
 * Extends Multiplex with abstract symbol-rate and polarity accessors, whose setters return an int
 * result code left to subclasses.
 */
package com.selnelor.dtv.network;

public abstract class DVBSTransponder extends Multiplex {
    public enum EnPolarity {
        HORIZONTAL,
        VERTICAL,
        LEFTHAND,
        RIGHTHAND;
        /**
         * Maps an int to the constant at that declaration position, so 0 gives HORIZONTAL and 3
         * RIGHTHAND; values outside 0..3 throw.
         */
        public static DVBSTransponder.EnPolarity valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                throw new IndexOutOfBoundsException("EnPolarity Invalid ordinal=" + ordinal);
            }
            return values()[ordinal];
        }
    }
    public DVBSTransponder() {
    }

    public abstract int getSymbolRate();

    public abstract int setPolarity(DVBSTransponder.EnPolarity polarity);

    public abstract DVBSTransponder.EnPolarity getPolarity();

    public abstract int setSymbolRate(int symbolRate);
}
