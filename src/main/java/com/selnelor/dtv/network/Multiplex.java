package com.selnelor.dtv.network;

import com.selnelor.dtv.network.si.SIElement;

/**
 * Multiplex.<br>
 *
 */
public abstract class Multiplex implements SIElement {
    /**
     * Ordinals map to constants through valueOf, so reordering or inserting constants changes what
     * stored values decode to.
     */
    public enum EnVersionType {
        Version_1, Version_2, Version_all;
        public static Multiplex.EnVersionType valueOf(int ordinal) {
            // Negative or too-large ordinals throw IndexOutOfBoundsException; no default version
            // is returned.
            if (ordinal < 0 || ordinal >= values().length) {
                throw new IndexOutOfBoundsException("EnVersionType Invalid ordinal=" + ordinal);
            }
            return values()[ordinal];
        }
    }
    public Multiplex() {
    }

    /**
     * get ID.<br>
     * @return ID.
     */
    public abstract int getID();

    /**
     * get version.<br>
     * @return versiontype.
     */
    public abstract EnVersionType getVersion();

    /**
     * get Network.<br>
     * @return network this multiplex belongs to.
     */
    public abstract Network getBelongNetwork();

    /**
     * get frequency.
     * <br>
     * @return frequency
     */
    public abstract int getFrequency();

    /**
     * set frequency.
     * <br>
     * @param frequency : transponder frequency
     * @return result code
     */
    public abstract int setFrequency(int frequency);

    /**
     * set version.
     * <br>
     * @param version : Multiplex TransponderVersion
     * @return result code
     */
    public abstract int setVersion(EnVersionType version);
}
