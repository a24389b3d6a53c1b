/*
 * Answers EPG queries for a channel by checking arguments and reading events from the
 * HiDtvMediaPlayer. The time-window lookup turns second counts into Dates through the LocalDTV
 * network time manager. It then fetches events in batches, moving the filter's start to the last
 * event's end until a short batch, or an event ending past the window, stops it. Present and
 * following events come from the player's present/following list at index 0 and 1, and an entry
 * whose channel and event ids are both 0 counts as no event. Invalid input yields -1 or null.
 */
package com.mimeren.dtv.epg;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.epg.EPG;
import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.epg.EPGEventFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalEPG extends EPG {
    // EPG 一次获取的节目数
    private static final int ONETIME_OBTAINED_NUMBER = 1000;
    // 当前节目索引
    private static final int PRESENT_EVENT_INDEX = 0;
    // 后续节目索引
    private static final int FOLLOW_EVENT_INDEX = 1;
    private static final String TAG = "LocalEPG";
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
    /**
     * Used only to reach the network time manager for the second-to-Date conversions in getEvents.
     */
    private LocalDTV LocalDTV = null;
    public LocalEPG(LocalDTV localDTV) {
        Log.d(TAG, "public LocalEPG(LocalDTV localDTV)");
        mHiDtvMediaPlayer = localDTV.getHiDtvMediaPlayer();
        LocalDTV = localDTV;
    }

    public int setEventLang(String lang, String subLang) {
        return mHiDtvMediaPlayer.setEvtLang(lang, subLang);
    }

    //获取epg数据
    public int startEpg(Channel channel) {
        // Only this method checks the player for null.
        if ((null == channel) || (channel.getChannelID() < 0) || (null == mHiDtvMediaPlayer)) {
            return -1;
        }
        return mHiDtvMediaPlayer.startEpg(channel.getChannelID());
    }

    /**
     * Returns null when any argument is invalid; otherwise a list, possibly empty, that is never
     * null.
     */
    public List<EPGEvent> getEvents(Channel channel, int startTime,
                                    int duration) {
        if ((null == channel) || (channel.getChannelID() < 0)
                || (startTime < 0) || (duration <= 0)) {
            Log.d(TAG, "getEPGEvents:one or more parameter is invalid.");
            return null;
        }

        Log.d(TAG, "getEPGEvents(ChannelID = " + channel.getChannelID()
                + ",startTime = " + startTime + ",duration = " + duration + ")");

        EPGEventFilter epgEventFilter = new EPGEventFilter();

        epgEventFilter.setChannel(channel);

        Date startDate = LocalDTV.getNetworkManager().getTimeManager()
                .secondToDate(startTime);

        Log.d(TAG, "startDate = " + startDate.toString());

        epgEventFilter.setStartTime(startDate);

        // For example, startTime 3600 and duration 1800 give an endTime of 5400 seconds, which
        // becomes the window's end Date below.
        int endTime = startTime + duration;

        Log.d(TAG, "endTime = " + endTime);

        Date endDate = LocalDTV.getNetworkManager().getTimeManager()
                .secondToDate(endTime);
        Log.d(TAG, "endDate = " + endDate.toString());

        epgEventFilter.setEndTime(endDate);

        ArrayList<EPGEvent> eventList = new ArrayList<EPGEvent>();
        //分批获取节目，直到返回数量不足 ONETIME_OBTAINED_NUMBER 或最后一个节目的结束时间晚于 endDate
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            Log.d(TAG, "i  = " + i);

            // Reset to 0 on each pass; the next batch differs only because the filter's start time
            // is moved forward at the bottom of the loop.
            int offset = 0;

            Log.d(TAG, "offset = " + offset);

            List<EPGEvent> list = mHiDtvMediaPlayer.getEPGEvents(
                    epgEventFilter, offset, ONETIME_OBTAINED_NUMBER);

            // A null batch stops the loop, but events gathered so far are still returned.
            if (null == list) {
                break;
            }

            // Each batch is appended before the stop checks, so a final short batch is still
            // included in the result.
            eventList.addAll(list);

            int count = list.size();

            Log.d(TAG, "count = " + count);

            // A batch under 1000 events, an empty one included, ends the loop here, which keeps
            // list.get(count - 1) below from ever using index -1.
            if ((count >= 0) && (count < ONETIME_OBTAINED_NUMBER)) {
                Log
                        .d(TAG,
                                "(count >= 0) && (count < ONETIME_OBTAINED_NUMBER)");
                break;
            }
            EPGEvent lastEvent = list.get(count - 1);
            if (null == lastEvent) {
                Log.d(TAG, "null == lastEvent");
                break;
            }
            Date lastEndDate = lastEvent.getEndTime();

            Log.d(TAG, "lastEndDate = " + lastEndDate.toString());

            // A full batch whose last event ends after the window stops the loop; otherwise the
            // next batch starts at that event's end time.
            if (lastEndDate.after(endDate)) {
                Log.d(TAG, "lastEndDate.after(endDate)");
                break;
            }
            epgEventFilter.setStartTime(lastEndDate);
        }
        return eventList;
    }

    //获取epg事件
    public List<EPGEvent> getEvents(EPGEventFilter eventFilter, int offset,
                                    int number) {
        // Returns null unless the filter is non-null, offset is at least 0 and number is at least
        // 1. The cast below expects the player to return an ArrayList or null.
        if ((null == eventFilter) || (offset < 0) || (number <= 0)) {
            return null;
        }
        return (ArrayList<EPGEvent>) mHiDtvMediaPlayer.getEPGEvents(
                eventFilter, offset, number);
    }

    public EPGEvent getEventById(Channel channel, int eventId) {
        if ((null == channel) || (channel.getChannelID() < 0) || (eventId < 0)) {
            Log.d(TAG, "getEpgEventByEventID:one or more parameter is invalid.");
            return null;
        }

        Log.d(TAG, "getEpgEventByEventID(ChannelID = " + channel.getChannelID()
                + ",eventID = " + eventId + ")");

        return mHiDtvMediaPlayer.getEpgByEventID(channel, eventId);
    }

    /**
     * Reads the second entry of the present/following list; a null list or one with fewer than two
     * entries yields null.
     */
    public EPGEvent getFollowEvent(Channel channel) {
        if ((null == channel) || (channel.getChannelID() < 0)) {
            Log.d(TAG, "getFollowingEPGEvent:channel parameter is invalid.");
            return null;
        }

        Log.d(TAG, "getFollowingEPGEvent(ChannelID = " + channel.getChannelID()
                + ")");

        List<EPGEvent> list = mHiDtvMediaPlayer.getPfEvent(channel);

        EPGEvent epgEvent = null;

        if ((null == list) || (list.size() <= FOLLOW_EVENT_INDEX)) {
            Log.d(TAG, "(null == list) || (list.size() <= 2).");
            return epgEvent;
        }

        epgEvent = list.get(FOLLOW_EVENT_INDEX);

        int eventID = epgEvent.getEventId();

        Log.d(TAG, "eventId = " + eventID);

        int channelID = epgEvent.getChannelId();

        Log.d(TAG, "channelId = " + channelID);

        // An entry whose channel and event ids are both 0 is treated as an empty slot and reported
        // as null.
        if ((0 == channelID) && (0 == eventID)) {
            epgEvent = null;
        }

        return epgEvent;
    }

    public EPGEvent getPresentEvent(Channel channel) {
        if ((null == channel) || (channel.getChannelID() < 0)) {
            Log.d(TAG, "getPresentEPGEvent:channel parameter is invalid.");
            return null;
        }

        Log.d(TAG, "getPresentEPGEvent(ChannelID = " + channel.getChannelID()
                + ")");

        List<EPGEvent> list = mHiDtvMediaPlayer.getPfEvent(channel);

        EPGEvent epgEvent = null;

        if ((null == list) || (list.size() <= 0)) {
            Log.d(TAG, "(null == list) || (list.size() <= 0).");
            return epgEvent;
        }

        // The same all-zero rule used in getFollowEvent applies to the entry at index 0.
        epgEvent = list.get(PRESENT_EVENT_INDEX);

        int eventID = epgEvent.getEventId();

        Log.d(TAG, "eventId = " + eventID);

        int channelID = epgEvent.getChannelId();

        Log.d(TAG, "channelId = " + channelID);

        if ((0 == channelID) && (0 == eventID)) {
            epgEvent = null;
        }

        return epgEvent;
    }
}
