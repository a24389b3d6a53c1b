/*
 * Implements the time-management API by passing each call unchanged to the HiDtvMediaPlayer given
 * at construction, which does all clock, time-zone, TOT/TDT status, sleep and wakeup work.
 * Results, including the int status codes, are the player's own, except that setWakeupInternal
 * turns away non-positive values itself.
 */
package com.mimeren.dtv.network.si;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.network.si.TimeManager;

import java.util.Date;

public class LocalTimeManager extends TimeManager {

    /**
     * Set once by the constructor and used by every method; none of them check it for null.
     */
    private HiDtvMediaPlayer mDtvPlayer = null;

    public LocalTimeManager(HiDtvMediaPlayer mediaPlayer){
        mDtvPlayer = mediaPlayer;
    }

    @Override
    public Date getTime() {
        return mDtvPlayer.getDtvDate();
    }

    @Override
    public int setTime(Date date) {
        return mDtvPlayer.setTime(date);
    }
    
    @Override
    public int getSettingTOTStatus() {
        return mDtvPlayer.getSettingTOTStatus();
    }

    @Override
    public int getSettingTDTStatus() {
        return mDtvPlayer.getSettingTDTStatus();
    }

    @Override
    public int getTimeZone() {
        return mDtvPlayer.getDtvTimeZone();
    }

    @Override
    public Date secondToDate(int totalSecond) {
        return mDtvPlayer.secondToDate(totalSecond);
    }

    @Override
    public int dateToSecond(Date date) {
        return mDtvPlayer.dateToSecond(date);
    }

    @Override
    public int setTimeZone(int timeZone) {
        return mDtvPlayer.setDtvTimeZone(timeZone);
    }

    @Override
    public int syncTime(boolean enable) {
        return mDtvPlayer.syncTime(enable);
    }

    @Override
    public int getSleepTime() {
        return mDtvPlayer.getSleepTime();
    }

    @Override
    public int setWakeupInternal(int wakeup) {
        // Zero or negative intervals get -1 without reaching the player, so setWakeupInternal(0)
        // returns -1 and makes no player call.
        if (wakeup <= 0) {
            return -1;
        }

        return mDtvPlayer.setWakeupInternal(wakeup);
    }

    @Override
    public int setTimeToSystem(boolean enable) {
        return mDtvPlayer.setTimeToSystem(enable);
    }

}
