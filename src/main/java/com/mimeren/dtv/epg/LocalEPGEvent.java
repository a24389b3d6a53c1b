/*
 * Holds one EPG event as plain fields filled through setters. Defaults are -1 for the ids, lock
 * level and duration, empty strings for text, and Dates taken when the object is built. The short
 * and extended descriptions are not stored. Each call asks the HiDtvMediaPlayer using the current
 * channel and event ids, so those ids should be set before the descriptions are read. The booked
 * flag lives only in this object.
 */
package com.mimeren.dtv.epg;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.epg.IExtendedDescription;

import java.util.Date;

public class LocalEPGEvent extends EPGEvent {
    private int mChannelId = -1;
    private int mEventId = -1;
    /**
     * Defaults to false, so a new event reports itself scrambled until setFreeCA(true) is called.
     */
    private boolean mFreeCA = false;
    private int mParentLockLevel = -1;
    private String mCountryCode = "";
    /**
     * Each of the two Dates defaults to the moment the object is created.
     */
    private Date mStartTime = new Date();
    private Date mEndTime = new Date();
    /**
     * Stored separately from the start and end times; nothing here keeps it consistent with them.
     */
    private int mDuration = -1;
    private String mEventName = "";
    private int mContentLevel1;
    private int mContentLevel2;
    private int mContentLevel3;
    private int mContentLevel4;

    private boolean isBook = false;

    /**
     * Hi mediaplayer接口对象
     *
     */
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;

    public LocalEPGEvent(HiDtvMediaPlayer mediaPlayer) {
        mHiDtvMediaPlayer = mediaPlayer;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    @Override
    public boolean isScramble() {
        // Inverts the flag: a free-CA event is not scrambled, and any other event is.
        return !mFreeCA;
    }

    public void setFreeCA(boolean freeCA) {
        this.mFreeCA = freeCA;
    }

    public int getParentLockLevel() {
        return mParentLockLevel;
    }

    public void setParentLockLevel(int parentLockLevel) {
        this.mParentLockLevel = parentLockLevel;
    }

    public String getParentCountryCode() {
        return mCountryCode;
    }

    public void setParentCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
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

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Sets the value that getEventName returns.
     */
    public void setName(String name) {
        this.mEventName = name;
    }

    public int getContentLevel1() {
        return mContentLevel1;
    }

    public void setContentLevel1(int contentLevel1) {
        this.mContentLevel1 = contentLevel1;
    }

    public int getContentLevel2() {
        return mContentLevel2;
    }

    public void setContentLevel2(int contentLevel2) {
        this.mContentLevel2 = contentLevel2;
    }

    public void setContentLevel3(int contentLevel3) {
        this.mContentLevel3 = contentLevel3;
    }

    public int getContentLevel3() {
        return mContentLevel3;
    }

    public void setContentLevel4(int contentLevel4) {
        this.mContentLevel4 = contentLevel4;
    }

    public int getContentLevel4() {
        return mContentLevel4;
    }

    @Override
    public String getShortDescription() {
        // Asked of the player on every call rather than cached; with unset ids the request carries
        // -1 and -1.
        return mHiDtvMediaPlayer.getShortDescription(mChannelId, mEventId);
    }

    @Override
    public IExtendedDescription getExtendedDescription() {
        // Same per-call lookup by channel and event id as the short description.
        return mHiDtvMediaPlayer.getDetailDescription(mChannelId, mEventId);
    }

    /* (non-Javadoc)
     * @see com.selnelor.dtv.epg.EPGEvent#isBooked()
     */
    @Override
    public boolean isBooked() {
        return isBook;
    }

    /* (non-Javadoc)
     * @see com.selnelor.dtv.epg.EPGEvent#setBookedStatus(boolean)
     */
    @Override
    public void setBookedStatus(boolean bOn) {
        // Changes only this object's flag; nothing is passed to the player.
        isBook = bOn;
    }
}
