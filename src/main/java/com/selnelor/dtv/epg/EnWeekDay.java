package com.selnelor.dtv.epg;

/**
 * Days of the week.
 */
public enum EnWeekDay {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
