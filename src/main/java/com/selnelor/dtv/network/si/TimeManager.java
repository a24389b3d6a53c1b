/*
 * Abstract clock service for the TV stack: reads and sets time and time zone, syncs, converts
 * between Date and int seconds, and exposes wake-up, sleep and TDT/TOT setting status.
 */
package com.selnelor.dtv.network.si;

import java.util.Date;

public abstract class TimeManager {


    public abstract Date getTime();

    public abstract int setTime(Date time);

    public abstract int setTimeZone(int timeZone);

    public abstract int getTimeZone();

    public abstract int setTimeToSystem(boolean autoSync);

    public abstract int syncTime(boolean autoSync);

    /**
     * Date and seconds conversions use an int, so seconds are bounded by the int range.
     */
    public abstract int dateToSecond(Date date);

    public abstract Date secondToDate(int second);

    public abstract int setWakeupInternal (int time);

    public abstract int getSleepTime();

    public abstract int getSettingTDTStatus();

    public abstract int getSettingTOTStatus();
}
