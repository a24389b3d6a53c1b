package com.selnelor.dtv.epg;

import com.selnelor.dtv.channel.Channel;

import java.util.List;

/**
 * Event guide access, always per channel. The two getEvents overloads page results with a start
 * index and a count. One queries by channel; the other takes an EPGEventFilter, whose unset fields
 * stay null or -1. startEpg returns 0 on success, so check it before relying on later queries.
 */
public abstract class EPG {

    /**
     * start epg collect.<br>
     * type:Int<br>
     * params:@param channel
     * 
     * @return success:0, fail:others
     */
    public abstract int startEpg(Channel channel);

    /**
     * get Present Event by channel<br>
     * type:epgEvent<br>
     * params:@param channel
     * 
     * @return epgEvent
     */
    public abstract EPGEvent getPresentEvent(Channel channel);

    /**
     * get Single Event by channel<br>
     * type:epgEvent<br>
     * params:@param channel @param eventId
     * 
     * @return epgEvent
     */
    public abstract EPGEvent getEventById(Channel channel, int eventId);

    /**
     * get Following Event by channel<br>
     * type:epgEvent<br>
     * params:@param channel
     * 
     * @return epgEvent
     */
    public abstract EPGEvent getFollowEvent(Channel channel);

    /**
     * get event list by channel<br>
     * type:epgEvent<br>
     * params: channel, BeginIndex, SelectCount<br>
     * 
     * @return list of epgEvent
     */
    public abstract List<EPGEvent> getEvents(Channel channel, int start, int count);

    /**
     * get event list by condition of EPGEventFilter<br>
     * type:epgEvent<br>
     * params: EPGEventFilter, BeginIndex, SelectCount<br>
     * 
     * @return list of epgEvent
     */
    public abstract List<EPGEvent> getEvents(EPGEventFilter filter, int start, int count);

    /**
     * set epg language<br>
     * type:Int<br>
     * params:@param langOne @param langTwo
     * 
     * @return <br>
     */
    public abstract int setEventLang(String langOne, String langTwo);
}
