/*
 * Maps integer codes to card status by declaration position, so 1 gives READY; codes outside 0 to
 * 2 give UNKNOW.
 */
package com.selnelor.dtv.ci;

public enum EnCICardStatus {
    NOTINSERT, READY, BUSY, UNKNOW;

    public static EnCICardStatus valueOf(int value) {
        if (value == NOTINSERT.ordinal()) {
            return NOTINSERT;
        } else if (value == READY.ordinal()) {
            return READY;
        } else if (value == BUSY.ordinal()) {
            return BUSY;
        } else {
            return UNKNOW;
        }
    }
}
