/*
 * Keeps the current and previous channel list and channel ID for playback, storing them in
 * DTVApplication and filling gaps from ChannelManager. When the stored list is missing or empty,
 * getCurrentChannelList falls back to the first group from getUseGroups. Where the list name calls
 * for it, that fallback also switches the TV/radio service mode, and the choice is stored. Several
 * other methods call getCurrentChannelList first, so reading the current list can itself change
 * the mode and the stored list. setChannelInListForPlayer is the entry point that moves playback
 * to a new list and channel and records the previous ones.
 */
package com.selnelor.dtv;

import com.selnelor.dtv.base.DTVApplication;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.ChannelManager;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.util.LogTool;

import java.util.ArrayList;

/**
 *  Records the history of channel changing.
 */
public class ChannelHistoryRecorder {

    private static final String TV_LIST_NAME = "TV";
    private static final String RADIO_LIST_NAME = "Radio";
    /**
     * Source of the TV/radio service mode and of the group lists used for fallbacks.
     */
    private ChannelManager mChannelManager;
    /**
     * Holder of the current and previous list, channel ID and index; this class reads and writes
     * them but keeps no copy of its own.
     */
    private DTVApplication mApplication;

    public ChannelHistoryRecorder(ChannelManager channelManager,
            DTVApplication app) {
        this.mChannelManager = channelManager;
        this.mApplication = app;
    }

    // get the current channel list
    public ChannelList getCurrentChannelList() {
        ChannelList current = mApplication.getCurrentChannelList();
        if (current != null) {
            EnTVRadioFilter mode = mChannelManager
                                       .getChannelServiceTypeMode();

            // A non-empty stored list is returned untouched; only an empty one triggers a
            // fallback.
            if (current.getChannelCount() <= 0) {
                String name = current.getListName();
                // An empty list named TV while in TV mode flips the mode to RADIO and stores the
                // first group getUseGroups returns after the switch. If no group exists, the empty
                // list is stored again and returned.
                if (name.equals(TV_LIST_NAME)) {
                    if (mode.equals(EnTVRadioFilter.TV)) {
                        mChannelManager.setChannelServiceTypeMode(
                            EnTVRadioFilter.RADIO);

                        ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                                                              .getUseGroups();

                        if (listList != null && listList.size() > 0) {
                            current = listList.get(0);
                        }
                        mApplication.setCurrentChannelList(current);
                    } else {
                        // Name and mode disagree: the empty list is returned as is and nothing is
                        // stored.
                        LogTool.d(1024,
                            "Fault.in TV mode, set the list into radio/other.");
                    }
                } else if (name.equals(RADIO_LIST_NAME)) {
                    if (mode.equals(EnTVRadioFilter.RADIO)) {
                        mChannelManager.setChannelServiceTypeMode(
                            EnTVRadioFilter.TV);
                        ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                                                              .getUseGroups();

                        if (listList != null && listList.size() > 0) {
                            current = listList.get(0);
                        }
                        mApplication.setCurrentChannelList(current);
                    } else {
                        LogTool.d(1024,
                            "Fault.in Radio mode, set the list into TV/other.");
                    }
                } else {
                    // Lists with any other name keep the current mode and fall back to the first
                    // group; a mode other than TV or RADIO only logs.
                    if (mode.equals(EnTVRadioFilter.TV)) {
                        ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                                                              .getUseGroups();

                        if (listList != null && listList.size() > 0) {
                            current = listList.get(0);
                        }
                        mApplication.setCurrentChannelList(current);
                    } else if (mode.equals(EnTVRadioFilter.RADIO)) {
                        ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                                                              .getUseGroups();

                        if (listList != null && listList.size() > 0) {
                            current = listList.get(0);
                        }
                        mApplication.setCurrentChannelList(current);
                    } else {
                        LogTool.d(1024,
                            "Fault.in ALL mode, not support it yet.");
                    }
                }
            }
        } else {
            // No stored list at all: the mode is forced to TV and its first group is stored. With
            // no groups, the method returns null and stores nothing.
            mChannelManager.setChannelServiceTypeMode(EnTVRadioFilter.TV);
            ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                                                  .getUseGroups();

            if (listList != null && listList.size() > 0) {
                current = listList.get(0);
                mApplication.setCurrentChannelList(current);
            }
        }

        return current;
    }

    // set the current channel list
    public void setCurrentChannelList(ChannelList channelList) {
        // Null is ignored. The old list is resolved before the new one is stored, so the previous
        // list is the one that was current. Swapping the two calls would record the new list as
        // its own predecessor.
        if (channelList != null) {
            ChannelList current = getCurrentChannelList();
            mApplication.setCurrentChannelList(channelList);
            mApplication.setPreChannelList(current);
        }
    }

    // get the current channel ID
    public ChannelInList getCurrentChannelID() {
        ChannelList channelList = null;
        // -1 is the value treated as no current channel stored yet.
        int channelID = mApplication.getCurrentChannelID();
        LogTool.d(1024, " currentChannelID = " + channelID);
        // Only this path fills in the list. When an ID is already stored, the result carries a
        // null list, so callers that need the list must use getCurrentChannelList.
        if (-1 == channelID) {
            LogTool.d(1024, "Enter device reboot step");
            // The default open channel gives the ID. Its service type decides whether RADIO or TV
            // mode is set before the first group is taken as its list.
            Channel openChannel = mChannelManager.
                                      getDefaultOpenChannel();
            LogTool.d(1024,
                "openChannel openChannel openChannel =" + openChannel);
            if (openChannel != null) {
                channelID = openChannel.getChannelID();
                if (EnServiceType.getRadioServiceTypes().contains(
                        openChannel.getServiceType())) {
                    // Radio type
                    mChannelManager.setChannelServiceTypeMode(
                        EnTVRadioFilter.RADIO);
                    ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                        .getUseGroups();
                    channelList = listList.get(0);
                } else {
                    // TV type
                    mChannelManager.setChannelServiceTypeMode(
                        EnTVRadioFilter.TV);
                    ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                        .getUseGroups();
                    channelList = listList.get(0);
                }
                mApplication.setCurrentChannelList(channelList);
            } else {
                // No default channel: the first channel of the first group is used. If there are
                // no groups or that group is empty, the result stays at ID -1 with a null list.
                // The resolved ID is returned but not stored in the application.
                ArrayList<ChannelList> listList = (ArrayList<ChannelList>) mChannelManager
                        .getUseGroups();
                Channel channel = (listList != null && listList.size() > 0)
                        ? listList.get(0).getChannelByIndex(0) : null;
                if (channel != null) {
                    channelID = channel.getChannelID();
                    channelList = listList.get(0);
                }
            }
        }
        return new ChannelInList(channelID, channelList);
    }

    // set the current channel ID
    public void setCurrentChannelID(int channelID, int index) {
        // Only a real change is recorded. With current ID 5, a call with (7, 2) stores ID 7, index
        // 2 and previous ID 5; a second call with (7, 3) changes nothing, not even the index.
        int preID = mApplication.getCurrentChannelID();
        if (channelID != preID) {
            mApplication.setCurrentChannelID(channelID);
            mApplication.setmCurrentChannelIndex(index);
            mApplication.setPreChannelID(preID);
        }
    }

    // get the pre channel list
    public ChannelList getPreChannelList() {
        ChannelList preList = mApplication.getPreChannelList();
        // Called even when a previous list exists, so the fallback side effects of
        // getCurrentChannelList run on every call.
        ChannelList current = getCurrentChannelList();
        if (preList == null) {
            return current;
        }

        return preList;
    }

    // get the pre channel ID
    public int getPreviewChannelID() {
        return mApplication.getPreChannelID();
    }

    // set the channel in list
    public void setChannelInListForPlayer(ChannelInList channelInList,
            int index) {
        // Requests with no list or a negative ID are dropped with no change.
        if (channelInList == null) {
            return;
        }

        if ((channelInList.getChannelList() == null)
                || (channelInList.getChannelID() < 0)) {
            return;
        }

        LogTool.d(1024, "Want to change List:"
            + channelInList.getChannelList().getListName()
            + " Want to change ID:" + channelInList.getChannelID());

        ChannelList current = getCurrentChannelList();
        // Only the ID from this result is used; its list may be null.
        ChannelInList currentChan = getCurrentChannelID();

        int currentChanId = currentChan.getChannelID();
        LogTool.d(1024,
            "current play List:" + current.getListName()
                + " current play channel ID:" + currentChanId);
        // Lists are compared by name, not by identity. Same ID and same list name changes nothing.
        // Same ID in another list switches only the list and sets the previous channel ID to that
        // same ID.
        if (channelInList.getChannelID() == currentChanId) {
            if (channelInList.getChannelList().getListName()
                    .equals(current.getListName())) {
                LogTool.d(1024, "do nothing ");
            } else {
                setCurrentChannelList(channelInList.getChannelList());
                mApplication.setPreChannelID(channelInList.getChannelID());
            }
        } else {
            LogTool
                .d(
                    1024,
                    " channelInList.getChannelID() != currentChannelIDg");

            LogTool.d(1024,
                " =======channelInList.getChannelID()="
                    + channelInList.getChannelID() + " index = " + index);

            // The list is set first and the ID second, so setCurrentChannelList saves the old list
            // as previous before the ID moves; index is passed through unchecked.
            setCurrentChannelList(channelInList.getChannelList());
            setCurrentChannelID(channelInList.getChannelID(), index);
        }
    }

    // get the index
    public static int getIndex(final int channelId, final ChannelList list) {
        // The lookup is left to the list itself; a null list throws NullPointerException.
        return list.getPosByChannelID(channelId);
    }

}
