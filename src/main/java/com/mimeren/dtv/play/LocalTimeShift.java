/*
 * Reports the time-shift begin time, play time and recorded time for one player by asking the
 * HiDtvMediaPlayer, tagging each query with the player ID given at construction.
 */
package com.mimeren.dtv.play;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.play.TimeShiftInfo;

import java.util.Date;

public class LocalTimeShift extends TimeShiftInfo {
    private static final String TAG = "LocalTimeShift";
    private HiDtvMediaPlayer mDtvMediaPlayer = null;
    /**
     * Replaced by the constructor argument; every getter passes this ID so the media player
     * answers for that player.
     */
    private int mPlayerID = -1;

    public LocalTimeShift(HiDtvMediaPlayer hiDtvMediaPlayer, int nPlayerID) {
        Log.v(TAG, "public LocalTimeShift(HiDtvMediaPlayer hiDtvMediaPlayer)");
        mDtvMediaPlayer = hiDtvMediaPlayer;
        mPlayerID = nPlayerID;
    }

    @Override
    public Date getBeginTime() {
        return mDtvMediaPlayer.getTimeShitBeginTime(mPlayerID);
    }

    @Override
    public Date getPlayTime() {
        return mDtvMediaPlayer.getTimeShiftPlayTime(mPlayerID);
    }

    @Override
    public int getRecordTime() {
        return mDtvMediaPlayer.getTimeShiftRecordTime(mPlayerID);
    }
}
