/*
 * Maps integer codes to CI MMI types by declaration position, so 3 gives ENQ.
 */
package com.selnelor.dtv.ci;

public enum EnCIMMIType {
    MESSAGE, MENU, LIST, ENQ, CLOSE, UNKNOW;

    public static EnCIMMIType valueOf(int value) {
        if (value == MESSAGE.ordinal()) {
            return MESSAGE;
        } else if (value == MENU.ordinal()) {
            return MENU;
        } else if (value == LIST.ordinal()) {
            return LIST;
        } else if (value == ENQ.ordinal()) {
            return ENQ;
        } else if (value == CLOSE.ordinal()) {
            return CLOSE;
        } else {
            // Codes outside 0 to 4, and UNKNOW's own position 5, give UNKNOW instead of throwing.
            return UNKNOW;
        }
    }
}
