/*
 * Tuner lock state, plus a lookup from a native integer status code.
 */
package com.selnelor.dtv.hardware;

public enum EnTunerStatus {

    /** tuner unlock. */
    UNLOCK,

    /** tuner lock. */
    LOCK,

    /** tuner unknow. */
    UNKNOW;

    /**
     * Only the ordinals 0 and 1 map to UNLOCK and LOCK; any other integer, negative included,
     * gives UNKNOW rather than throwing.
     */
    public static EnTunerStatus valueOf(int status) {
        if (status == UNLOCK.ordinal()) {
            return UNLOCK;
        } else if (status == LOCK.ordinal()) {
            return LOCK;
        }
        return UNKNOW;
    }
}
