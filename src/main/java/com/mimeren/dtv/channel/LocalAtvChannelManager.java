/*
 * Supplies analog channels and channel lists to callers by turning program IDs into
 * LocalAnalogChannel wrappers and building LocalChannelList objects over one fixed group number.
 * Lookups, deletes and the current program ID come straight from the HiDtvMediaPlayer held by
 * LocalDTV. The grouping methods build fresh lists on every call, and include the favourite list
 * only when it holds channels.
 */
package com.mimeren.dtv.channel;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.channel.AnalogChannel;
import com.selnelor.dtv.channel.AtvChannelManager;
import com.selnelor.dtv.channel.ChannelFilter;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.EnFavTag;
import com.selnelor.dtv.network.Multiplex;

import java.util.ArrayList;
import java.util.List;

public class LocalAtvChannelManager extends AtvChannelManager {

    private static final String TAG = "LocalAtvChannelManager";

    /**
     * Group number handed to every LocalChannelList built here, so each list draws from the same
     * group.
     */
    private static final int ATV_GROUP = 372;

    private LocalDTV mlocalDtv;

    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;

    public LocalAtvChannelManager(LocalDTV localDtv) {

        Log.v(TAG, "LcoalChannelManager()");
        mlocalDtv = localDtv;
        mHiDtvMediaPlayer = localDtv.getHiDtvMediaPlayer();

    }

    /**
     * The multiplex argument is ignored; the result wraps a blank node with iId 0 that the player
     * does not know about.
     */
    public AnalogChannel createChannel(Multiplex multiplex) {

        AtvChannelNode chNode = new AtvChannelNode();

        return new LocalAnalogChannel(mlocalDtv, chNode);
    }

    public int deleteAll() {

        return mHiDtvMediaPlayer.atvDeleteAll();
    }

    /**
     * Returns null when the player has no record for progId; otherwise each call wraps a newly
     * returned node.
     */
    public AnalogChannel getChannelByID(int progId) {

        AtvChannelNode chNode = mHiDtvMediaPlayer.atvGetProgInfo(progId);

        if (chNode != null) {
            return new LocalAnalogChannel(mlocalDtv, chNode);
        }

        return null;
    }

    public int deleteChannelByID(int progId) {

        return mHiDtvMediaPlayer.atvDelete(progId);
    }

    /**
     * An empty filter selects the whole group; the list is named "AV".
     */
    public ChannelList getAllChannelList() {

        ChannelFilter chFilter = new ChannelFilter();
        LocalChannelList chList = new LocalChannelList(mlocalDtv, ATV_GROUP, chFilter);
        chList.setListName("AV");

        return chList;
    }

    /**
     * No list name is set, unlike getAllChannelList.
     */
    public ChannelList getChannelList(ChannelFilter chFilter) {

        LocalChannelList chList = new LocalChannelList(mlocalDtv, ATV_GROUP, chFilter);
        return chList;
    }

    /**
     * Resolves the player's current program ID through getChannelByID, so it may return null.
     */
    public AnalogChannel getDefaultOpenChannel() {

        int progId = mHiDtvMediaPlayer.atvGetCurrentProgId();
        return getChannelByID(progId);
    }

    /**
     * The full list always comes first; a FAV_ALL list named "Fav" is added second only if
     * getChannelCount is non-zero.
     */
    public List< ChannelList > getUseGroups() {

        List< ChannelList > listGroups = new ArrayList< ChannelList >();
        ChannelList listAllChannel = getAllChannelList();
        listGroups.add(listAllChannel);

        ChannelFilter favgroup = new ChannelFilter();
        List< EnFavTag > favTypeList = new ArrayList< EnFavTag >();
        favTypeList.add(EnFavTag.FAV_ALL);
        favgroup.setFavType(favTypeList);
        ChannelList favgrouplst = getChannelList(favgroup);
        if (favgrouplst.getChannelCount() != 0) {
            favgrouplst.setListName("Fav");
            listGroups.add(favgrouplst);
        }

        return listGroups;
    }

    /**
     * Same favourite list as in getUseGroups without the full list, so the result is empty when
     * there are no favourites.
     */
    public List< ChannelList > getUseFavGroups() {

        List< ChannelList > listGroups = new ArrayList< ChannelList >();

        ChannelFilter favgroup = new ChannelFilter();
        List< EnFavTag > favTypeList = new ArrayList< EnFavTag >();
        favTypeList.add(EnFavTag.FAV_ALL);
        favgroup.setFavType(favTypeList);
        ChannelList favgrouplst = getChannelList(favgroup);
        if (favgrouplst.getChannelCount() != 0) {
            favgrouplst.setListName("Fav");
            listGroups.add(favgrouplst);
        }

        return listGroups;
    }
}
