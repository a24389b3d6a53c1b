/*
 * Mutable pair of a channel ID and the channel list holding it, used to pass both together, for
 * example as the result of getCurrentChannelID.
 */
package com.selnelor.dtv;

import com.selnelor.dtv.channel.ChannelList;

/**
 *  class for managing the channel in a channel list.
 */
public class ChannelInList {
    private int mChannelID = 0;
    /**
     * May be null; getCurrentChannelID returns pairs with a null list whenever a channel ID was
     * already stored.
     */
    private ChannelList mChannelList = null;

    /**
     * constructor.
     * @param channelID
     * @param channelList
     */
    public ChannelInList(int channelID, ChannelList channelList) {
        this.mChannelID = channelID;
        this.mChannelList = channelList;
    }

    public int getChannelID() {
        return mChannelID;
    }

    public void setChannelID(int channelID) {
        this.mChannelID = channelID;
    }

    public ChannelList getChannelList() {
        return mChannelList;
    }

    public void setChannelList(ChannelList channelList) {
        this.mChannelList = channelList;
    }
}
