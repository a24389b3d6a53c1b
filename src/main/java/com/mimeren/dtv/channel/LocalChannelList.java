/*
 * Presents one channel group as a ChannelList and sends each call down one of two paths. When the
 * group type equals ATV_GROUP, the player's analog program list is fetched again on every call and
 * filtered here. Indices, counts, positions and swaps for that group therefore follow whatever
 * filter is current. Every other group type passes its group number straight to the player's group
 * calls. For those groups a new filter first rebuilds the group inside the player, and it is
 * stored only if that rebuild reports success.
 */
package com.mimeren.dtv.channel;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelFilter;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.EnFavTag;
import com.selnelor.dtv.channel.EnTagType;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage channel list related function. user can get channel information of
 * this channel list by this class, like getChannels(), getListName(), setFilter
 * etc.
 * 
 */
public class LocalChannelList extends ChannelList {

    private static final String TAG = "ChannelList";

    private ChannelFilter mChannelFilter = null;
    /**
     * Zero is the value used by the "all channels" constructor; ATV_GROUP switches every method to
     * the local analog path.
     */
    private int mGroupType = 0;
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
    private LocalDTV mDtv = null;
    /**
     * Not read or written by any method here; the analog nodes are taken from the player on each
     * call instead.
     */
    private ArrayList<AtvChannelNode> mAtvChannelNodeList = null;
    /**
     * Used only by the analog group and kept only in memory; it stays null until setListName
     * succeeds.
     */
    private String mListName = null;
    /**
     * Group type value that selects the analog handling in every overridden method.
     */
    private static final int ATV_GROUP = 372;

    /**
     * Use this constructor to get "ALL" channels list
     * 
     * @param dtv the DTV instance
     */
    public LocalChannelList(LocalDTV dtv) {
        Log.v(TAG, "ChannelList()");
        mHiDtvMediaPlayer = dtv.getHiDtvMediaPlayer();
        mDtv = dtv;
        mChannelFilter = new ChannelFilter();
        mGroupType = 0;
    }

    /**
     * Use this constructor to create channel group
     * 
     * @param dtv the DTV instance
     * @param uiGroupType: the type of group to be created
     * @param channelFilter: criteria for a channel to be accepted to the group
     */
    public LocalChannelList(LocalDTV dtv, int uiGroupType,
            ChannelFilter channelFilter) {
        Log.v(TAG, "ChannelList()");
        mHiDtvMediaPlayer = dtv.getHiDtvMediaPlayer();
        mDtv = dtv;
        // May be null here, in which case the analog list is returned unfiltered.
        mChannelFilter = channelFilter;
        mGroupType = uiGroupType;
    }

    /**
     * Applies the filter in three passes (favorites, hidden, name letters) by removing
     * non-matching nodes from the list the player returns; a null list from the player gives null.
     */
    private List<AtvChannelNode> getAtvChannelNodeList() {
        List<AtvChannelNode> list = mHiDtvMediaPlayer.atvGetProgList();
        if (null == list) {
            return null;
        }
        if (mChannelFilter == null) {
            return list;
        }
        List<EnFavTag> favType = mChannelFilter.getFavType();
        // Any non-empty favorite-tag list keeps only nodes flagged favorite; which tags are listed
        // is not compared.
        if ((favType != null) && (mChannelFilter.getFavType().size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                AtvChannelNode node = list.get(i);
                if (!node.bFavorite) {
                    // After a removal the later elements shift down, so i-- re-checks the same
                    // index: with [A,B,C] and B removed at i=1, i drops to 0, then the loop's i++
                    // brings it back to 1, which now holds C.
                    list.remove(node);
                    i--;
                }
            }
        }
        // Only the HIDE tag matters here; it drops nodes marked as skipped.
        if ((mChannelFilter.getTagType() != null)
                && (mChannelFilter.getTagType().size() > 0)
                && (mChannelFilter.getTagType().contains(EnTagType.HIDE))) {
            for (int i = 0; i < list.size(); i++) {
                AtvChannelNode node = list.get(i);
                if (node.bSkip) {
                    list.remove(node);
                    i--;
                }
            }
        }
        if ((mChannelFilter.getFirstLetters() != null)
                && (mChannelFilter.getFirstLetters().length() > 0)) {
            String firstLetters = mChannelFilter.getFirstLetters();
            // A single letter is compared case-insensitively with the first character, so "b"
            // keeps "BBC"; longer text must appear anywhere in the name with matching case, so
            // "News" keeps "TV News" but "news" does not.
            if (firstLetters.length() == 1) {
                for (int i = 0; i < list.size(); i++) {
                    AtvChannelNode node = list.get(i);
                    // Empty names are always dropped, which also keeps substring(0, 1) from
                    // running on an empty string.
                    if ((node.strName.length() == 0)
                            || (!firstLetters.equalsIgnoreCase(node.strName
                                    .substring(0, 1)))) {
                        list.remove(node);
                        i--;
                    }
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    AtvChannelNode node = list.get(i);
                    if ((node.strName.length() == 0)
                            || (!node.strName.contains(firstLetters))) {
                        list.remove(node);
                        i--;
                    }
                }
            }
        }
        return list;
    }

    /*
     * @return Channel at index,if the index is less than 0 or equal or large
     * than size of channelList, will return null.
     */
    @Override
    public Channel getChannelByIndex(int index) {
        if (ATV_GROUP == mGroupType) {
            List<AtvChannelNode> list = getAtvChannelNodeList();
            // The index is checked against the filtered list, so it matches the positions given by
            // getChannelCount and getPosByChannelID.
            if (null != list && index >= 0 && index < list.size()) {
                return new LocalAnalogChannel(mDtv, list.get(index));
            }
        } else {
            // Asks the player for one node starting at index; any result other than exactly one
            // node yields null.
            List<ChannelNode> list = mHiDtvMediaPlayer.getChannelList(
                    mGroupType, index, 1);
            if ((list != null) && (1 == list.size())) {
                return new LocalChannel(mDtv, list.get(0));
            }
        }
        return null;
    }

    @Override
    public int getChannelCount() {
        if (ATV_GROUP == mGroupType) {
            // The count is taken after filtering, so it agrees with the analog indices used
            // elsewhere in this class.
            List<AtvChannelNode> list = getAtvChannelNodeList();
            if (null == list) {
                return 0;
            }
            return list.size();
        }
        return mHiDtvMediaPlayer.getChannelNumInGroup(mGroupType);
    }

    /**
     * @param index:
     *            first item index
     * @param count:
     *            number of channels to get starting from index
     */
    @Override
    public List<Channel> getChannels(int index, int count) {
        List<Channel> list = new ArrayList<Channel>();
        if (ATV_GROUP == mGroupType) {
            List<AtvChannelNode> atvchannellist = getAtvChannelNodeList();
            // Math.min clamps the range to the list end: with 5 nodes, index 3 and count 10, only
            // positions 3 and 4 are added; an index past the end gives an empty list.
            if ((atvchannellist != null) && (index < atvchannellist.size())) {
                for (int i = index; i < Math.min(index + count, atvchannellist.size()); i++) {
                    list.add(new LocalAnalogChannel(mDtv, atvchannellist.get(i)));
                }
            }
        } else {
            // Range checking for other groups is left to the player; a null result yields an empty
            // list.
            List<ChannelNode> srclist = mHiDtvMediaPlayer.getChannelList(
                    mGroupType, index, count);
            if (srclist != null) {
                for (int i = 0; i < srclist.size(); i++) {
                    list.add(new LocalChannel(mDtv, srclist.get(i)));
                }
            }
        }
        return list;
    }

    @Override
    public ChannelFilter getFilter() {
        return mChannelFilter;
    }

    @Override
    public String getListName() {
        if (ATV_GROUP == mGroupType) {
            // Returns the in-memory name, which stays null until setListName succeeds.
            return mListName;
        }
        return mHiDtvMediaPlayer.getChannelGroupName(mGroupType);
    }

    @Override
    public int move(int destIndex, int srcIndex) {
        // ATV CP don't support
        if (ATV_GROUP == mGroupType) {
            // Result codes: -2 for the analog group, -1 for a negative index, 0 when both indices
            // are equal (no player call); otherwise the player's result.
            return -2;
        }
        if ((destIndex < 0) || (srcIndex < 0)) {
            return -1;
        }
        if (destIndex == srcIndex) {
            return 0;
        }
        return mHiDtvMediaPlayer.moveChannel(mGroupType, destIndex, srcIndex);
    }

    @Override
    public void setFilter(ChannelFilter channelfilter) {
        // A null filter is ignored and the current filter stays.
        if (null == channelfilter) {
            return;
        }
        if (ATV_GROUP == mGroupType) {
            // For the analog group the filter takes effect only when the list is next fetched.
            mChannelFilter = channelfilter;
            return;
        }
        LocalFilter localFilter = LocalChannelManager
                .getLocalFilter(channelfilter);
        // The filter is converted to the player's form and the group is rebuilt; on any non-zero
        // result the previous filter stays in place.
        if (0 == mHiDtvMediaPlayer.rebuildGroup(mGroupType, localFilter)) {
            mChannelFilter = channelfilter;
        }
    }

    @Override
    public int setListName(String listName) {
        if (null == listName) {
            return -1;
        }
        // Names longer than 32 characters are rejected with -1, as is null.
        if (listName.length() > 32) {
            return -1;
        }
        if (ATV_GROUP == mGroupType) {
            mListName = listName;
            return 0;
        }
        return mHiDtvMediaPlayer.setChannelGroupName(mGroupType, listName);
    }

    @Override
    public int swap(int destIndex, int srcIndex) {
        // These checks come before the group test, so they apply to both paths.
        if ((destIndex < 0) || (srcIndex < 0)) {
            return -1;
        }
        if (destIndex == srcIndex) {
            return 0;
        }
        if (ATV_GROUP == mGroupType) {
            List<AtvChannelNode> list = getAtvChannelNodeList();
            if (null == list) {
                return -1;
            }
            if ((destIndex >= list.size()) || (srcIndex >= list.size())) {
                return -1;
            }
            // Positions are resolved through the filtered list, so the filter in effect decides
            // which channel IDs reach atvSwap.
            int iSrcChannelID = list.get(srcIndex).iId;
            int iDestChannelID = list.get(destIndex).iId;
            return mHiDtvMediaPlayer.atvSwap(iDestChannelID, iSrcChannelID);
        } else {
            return mHiDtvMediaPlayer.swapChannel(mGroupType, destIndex,
                    srcIndex);
        }
    }

    @Override
    public int getPosByChannelID(int channelID) {
        if (ATV_GROUP == mGroupType) {
            List<AtvChannelNode> list = getAtvChannelNodeList();
            if (null == list) {
                return -1;
            }
            // Stays -1 if no node in the filtered list has the ID.
            int posInGroup = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).iId == channelID) {
                    posInGroup = i;
                    break;
                }
            }
            return posInGroup;
        }
        return mHiDtvMediaPlayer.getPosByID(mGroupType, channelID);
    }

    @Override
    public int getPosByChannelLcn(int channelLCN) {
        if (ATV_GROUP == mGroupType) {
            // For the analog group the LCN is looked up as a channel ID.
            return getPosByChannelID(channelLCN);
        }
        return mHiDtvMediaPlayer.getPosByLcn(mGroupType, channelLCN);
    }

    /**
     * @return the mGroupType
     */
    @Override
    public int getGroupType() {
        return mGroupType;
    }

    /**
     * set Channel Name Language
     * 
     * @param lang Channel Name language
     */
    @Override
    public int setChannelNameLang(String lang) {
        if (ATV_GROUP == mGroupType) {
            return -2;
        }
        // The language goes to the player without a group number.
        return mHiDtvMediaPlayer.setChannelNameLang(lang);
    }
}
