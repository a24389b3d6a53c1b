/*
 * Maps integer codes to scheduled task kinds by declaration position, so 0 gives RECORD and 4
 * gives POWERON.
 */
package com.selnelor.dtv.book;

public enum EnTaskType {
    RECORD, PLAY, HINT, STANDBY, POWERON, UNKNOW;

    public static EnTaskType valueOf(int value) {
        if (value == RECORD.ordinal()) {
            return RECORD;
        } else if (value == PLAY.ordinal()) {
            return PLAY;
        } else if (value == HINT.ordinal()) {
            return HINT;
        } else if (value == STANDBY.ordinal()) {
            return STANDBY;
        } else if (value == POWERON.ordinal()) {
            return POWERON;
        } else {
            // Any other code, including UNKNOW's own position 5, returns UNKNOW.
            return UNKNOW;
        }
    }
}
