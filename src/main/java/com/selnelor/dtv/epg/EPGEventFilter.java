/*
 * Holds the criteria that EPG.getEvents takes along with a start index and count: content level,
 * weekday, time window and channel. Each unset criterion keeps its default.
 */
package com.selnelor.dtv.epg;

import com.selnelor.dtv.channel.Channel;

import java.util.Date;

public class EPGEventFilter {
    /**
     * Stays -1 until setContentLevel is called; setting it checks no range.
     */
    private int                 mContentLevel = -1;
    private EnWeekDay            mWeekday      = null;
    /**
     * Dates are kept by reference, so changing a passed Date later also changes this filter.
     */
    private Date                mStartTime    = null;
    private Date                mEndTime      = null;
    private Channel             mChannel      = null;

    public int getContentLevel() {
        return mContentLevel;
    }

    public void setContentLevel(int contentLevel) {
        this.mContentLevel = contentLevel;
    }

    public EnWeekDay getWeekday() {
        return mWeekday;
    }

    public void setWeekday(EnWeekDay weekday) {
        this.mWeekday = weekday;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        this.mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        this.mEndTime = endTime;
    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }
}
