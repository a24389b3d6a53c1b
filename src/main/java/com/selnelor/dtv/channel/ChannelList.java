package com.selnelor.dtv.channel;

import java.util.List;

/**
 * One group of channels as the player builds it from a {@link ChannelFilter}.<br>
 * Positions are indexes into this list; the int results of the setters are codes whose meaning
 * this class does not define.
 */
public abstract class ChannelList {
    public ChannelList() {
    }

    public abstract Channel getChannelByIndex(int index);

    public abstract int getChannelCount();

    public abstract List<Channel> getChannels(int index, int count);

    public abstract ChannelFilter getFilter();

    public abstract void setFilter(ChannelFilter filter);

    public abstract String getListName();

    public abstract int setListName(String listName);

    public abstract int move(int destIndex, int srcIndex);

    public abstract int swap(int destIndex, int srcIndex);

    public abstract int getPosByChannelID(int channelID);

    public abstract int getPosByChannelLcn(int channelLCN);

    public abstract int getGroupType();

    public abstract int setChannelNameLang(String lang);
}
