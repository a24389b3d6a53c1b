package com.selnelor.dtv.channel;

import com.selnelor.dtv.network.Multiplex;

import java.util.List;

/**
 * Analog (ATV) counterpart of {@link ChannelManager}: the same method names, with
 * {@link AnalogChannel} in place of Channel. It is not a subclass of ChannelManager.
 */
public abstract class AtvChannelManager {
    public AtvChannelManager() {
    }

    public abstract AnalogChannel createChannel(Multiplex multiplex);

    public abstract int deleteAll();

    public abstract AnalogChannel getChannelByID(int progId);

    public abstract int deleteChannelByID(int progId);

    public abstract ChannelList getAllChannelList();

    public abstract ChannelList getChannelList(ChannelFilter filter);

    public abstract AnalogChannel getDefaultOpenChannel();

    public abstract List<ChannelList> getUseGroups();

    public abstract List<ChannelList> getUseFavGroups();
}
