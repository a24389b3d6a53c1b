/*
 * Maps integer codes to task repeat cycles by declaration position, so 2 gives WEEKLY.
 */
package com.selnelor.dtv.book;

public enum EnTaskCycle {
    ONETIME, DAILY, WEEKLY, MONTHLY, UNKNOW;

    public static EnTaskCycle valueOf(int value) {
        if (value == ONETIME.ordinal()) {
            return ONETIME;
        } else if (value == DAILY.ordinal()) {
            return DAILY;
        } else if (value == WEEKLY.ordinal()) {
            return WEEKLY;
        } else if (value == MONTHLY.ordinal()) {
            return MONTHLY;
        } else {
            // Codes outside 0 to 3, such as 4 or -1, give UNKNOW.
            return UNKNOW;
        }
    }
}
