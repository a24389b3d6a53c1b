/*
 * Holds one booking's fields in memory for LocalBookManager, with plain setters and getters. The
 * -1 and UNKNOW defaults make a fresh task fail the manager's checks until the caller sets the
 * channel, event, duration, cycle and type. Only the start date is seeded at construction, from
 * the stream time, with the device clock as a fallback.
 */
package com.mimeren.dtv.book;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.DTV;
import com.selnelor.dtv.book.BookTask;
import com.selnelor.dtv.book.EnTaskCycle;
import com.selnelor.dtv.book.EnTaskType;
import com.selnelor.dtv.network.si.TimeManager;

import java.util.Date;

public class LocalBookTask extends BookTask {

    private int mId = -1;
    private int mChannelId = -1;
    private int mEventId = -1;
    private int mDuration = -1;
    private Date mStartDate = null;
    private String mName = "";
    private EnTaskType mType = EnTaskType.UNKNOW;
    private EnTaskCycle mCycle = EnTaskCycle.UNKNOW;
    private boolean isEnabled = false;
    private DTV   mdtv = null;
    private TimeManager mTimeManager = null;
    private static final int BOOKTASK_NAME_MAXLEN = 64;
    /**
     * The parameter named mdtv is the player, not the field, so this constructor leaves the mdtv
     * and mTimeManager fields null.
     */
    public LocalBookTask(HiDtvMediaPlayer mdtv){
        mStartDate = mdtv.getDtvDate();
        if (mStartDate == null) {
            mStartDate  = new Date();
        }
    }
    public LocalBookTask(LocalDTV localDTV) {
        mdtv = localDTV;
        // Needs the network manager to be non-null, which holds only before the LocalDTV is
        // released.
        mTimeManager = localDTV.getNetworkManager().getTimeManager();
        mStartDate = mTimeManager.getTime();
        if (mStartDate == null){
            mStartDate  = new Date();
        }
    }

    @Override
    public int getChannelId() {
        return mChannelId;
    }

    @Override
    public EnTaskCycle getCycle() {
        return mCycle;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getEventId() {
        return mEventId;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Date getStartDate() {
        return mStartDate;
    }

    @Override
    public EnTaskType getType() {
        return mType;
    }

    @Override
    public boolean isEnable() {
        return isEnabled;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    @Override
    public void setCycle(EnTaskCycle cycle) {
        mCycle = cycle;
    }

    @Override
    public void setDuration(int duration) {
        mDuration = duration;

    }

    @Override
    public void setEnable(boolean enable) {
        isEnabled = enable;
    }

    @Override
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    @Override
    public void setName(String name) {
        // Names of 64 or more characters keep only their first 64; for example, a 70-character
        // name becomes 64 characters, and a 64-character name is unchanged.
        if(name != null && name.length() >= BOOKTASK_NAME_MAXLEN){
            name = name.substring(0, BOOKTASK_NAME_MAXLEN);
        }
        // A null name is stored as null, so getName() can return null.
        mName = name;
    }

    @Override
    public void setStartDate(Date startDate) {
        // No check is done here; a null or past start date is rejected later by the manager's
        // validation.
        mStartDate = startDate;
    }

    @Override
    public void setType(EnTaskType type) {
        mType = type;
    }

}
