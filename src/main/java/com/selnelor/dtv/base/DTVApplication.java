package com.selnelor.dtv.base;

import android.app.Application;

import com.selnelor.dtv.channel.ChannelList;

/**
 * Application of the DTV screens. It keeps, in memory only, the current and previous channel list
 * and channel ID, and whether booked tasks are enabled. A current channel ID of -1 means nothing
 * has been played yet.
 */
public class DTVApplication extends Application {

    private ChannelList mCurrentChannelList = null;

    private ChannelList mPreChannelList = null;

    private int mCurrentChannelID = -1;

    private int mPreChannelID = -1;

    private int mCurrentChannelIndex = -1;

    private boolean mEnabledBook = true;

    public ChannelList getCurrentChannelList() {
        return mCurrentChannelList;
    }

    public void setCurrentChannelList(ChannelList channelList) {
        mCurrentChannelList = channelList;
    }

    public ChannelList getPreChannelList() {
        return mPreChannelList;
    }

    public void setPreChannelList(ChannelList channelList) {
        mPreChannelList = channelList;
    }

    public int getCurrentChannelID() {
        return mCurrentChannelID;
    }

    public void setCurrentChannelID(int channelID) {
        mCurrentChannelID = channelID;
    }

    public int getPreChannelID() {
        return mPreChannelID;
    }

    public void setPreChannelID(int channelID) {
        mPreChannelID = channelID;
    }

    public void setmCurrentChannelIndex(int index) {
        mCurrentChannelIndex = index;
    }

    /**
     * Turns booked (timer) tasks on or off, for example off while a scan runs.
     */
    public void setEnabledBook(boolean enabled) {
        mEnabledBook = enabled;
    }
}
