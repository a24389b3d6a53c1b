package com.selnelor.dtv.channel;

import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.si.SIElement;

import java.util.List;

/**
 * Entry point for the channel database: lookup, listing, grouping, deletion, sorting, default
 * channel and import/export. Most operations return an int status, where 0 means success. save and
 * recover are expected around the channel edit screen: recover on entry and save on exit, so edits
 * made in between can be kept or dropped. Lookups and list getters may return null, and callers
 * must check for it.
 */
public abstract class ChannelManager {

    /**
     * This method is a constructor for <code>Channel</code>.
     * 
     * @param mux
     *            Multiplex has a link relationship with the channel created.
     * @return A pointer of <code>Channel</code> class or null.
     */

    public abstract Channel createChannel(Multiplex mux);

    /**
     * Get Service By ChannelID
     * 
     * @param channelID
     * @return A pointer of <code>Channel</code> class or null.
     */

    public abstract Channel getChannelByID(int channelID);

    /**
     * Get Service By ProgNO
     * 
     * @param progNo
     * @return A pointer of <code>Channel</code> class or null.
     */

    public abstract Channel getChannelByNo(int progNo);

    /**
     * getChannelList
     * 
     * @param cFilter
     *            condition of channel filtering.If param is null, no filtering
     *            condition.
     * @return A pointer of <code>ChannelList</code> class or null,Channels
     *         depends on condition of channel filtering.
     */
    public abstract ChannelList getChannelList(ChannelFilter cFilter);

    /**
     * Get Channel List by groutType<br>
     * type:Int<br>
     * params:@param groupType Fav groupType <br>
     * 
     * @param groupType
     * @return A pointer of <code>ChannelList</code> class or null<br>
     */

    public abstract ChannelList getChannelListByGroupType(int groupType);

    /**
     * Get Group <br>
     * type:Int<br>
     * 
     * @return List of ChannelList <br>
     */

    public abstract List<ChannelList> getUseGroups();

    /**
     * Returns the favourite groups as a list of ChannelList, in the same form as getUseGroups.
     */
    public abstract List<ChannelList> getUseFavGroups();
    
    /**
     * Returns satellite groups as a list of ChannelList; the name is kept as spelled.
     */
    public abstract List<ChannelList> getUseStatalliteGroups();

    /**
     * delete ALL channels that are managed by ChannelDB.<br>
     * type:Int<br>
     * params:None
     * 
     * @return
     */
    public abstract int deleteAll();

    /**
     * Delete Channel in DB by ChannelID<br>
     * type:Int<br>
     * params:@param channelID <br>
     * 
     * @param channelID
     * @return success:0 fail:others
     */
    public abstract int deleteChannelByID(int channelID);

    /**
     * Delete Channel in DB by tag type<br>
     * type:Int<br>
     * 
     * @param tagType
     * @return success:0 fail:others
     */
    public abstract int delChannelByTag(EnTagType tagType);

    /**
     * Delete Channel in DB by networkType<br>
     * type:Int<br>
     * 
     * @param networkType
     * @return success:0 fail:others
     */
    public abstract int deleteChannelsByNetworkType(EnNetworkType networkType);
    
    /**
     * Delete Channel in DB by SIElement<br>
     * type:Int<br>
     * 
     * @param siElement
     * @return success:0 fail:others
     */
    public abstract int deleteChannelsBySIElement(SIElement siElement);

    /**
     * setChannelServiceTypeMode<br>
     * type:Int<br>
     * params:<br>
     * 
     */
     public abstract int setChannelServiceTypeMode(EnTVRadioFilter mode);

    /**
     * getChannelServiceTypeMode<br>
     * type:Int<br>
     * params:<br>
     * 
     */
     public abstract EnTVRadioFilter getChannelServiceTypeMode();

    /**
     * rebuild FavGroup<br>
     * type:Int<br>
     * params: None<br>
     * 
     * @return success:0 fail:others
     */
    public abstract int rebuildAllGroup();

    /**
     * sort channel list in db.
     * type:Int<br>
     * 
     * @param sortType, sort type.
     * @param bAsc, true-> ASC, false-> DESC.
     * @return
     */
    public abstract int  sort(EnSortType sortType, boolean bAsc);
    
    
    /**
     * sort the data related to the specified Group <br>
     * type:Int<br>
     * params:@param groupType FavGroup Id. <br>
     * params:@param sortType , sort type.
     * @param bAsc, true-> ASC, false-> DESC.
     * 
     * @return success:0 fail:others
     */
    public abstract int sortProgramView(int groupType,EnSortType sortType, boolean bAsc);
    
    /**
     * Sort keys shared by sort, which orders the whole DB, and sortProgramView, which orders one
     * group. The bAsc flag picks the direction. DEFAULT leaves the order as stored. Renaming or
     * reordering constants changes what every caller passes, so add new keys at the end.
     */
    public enum EnSortType {
        DEFAULT,//not sort
        SERVICE_NAME,
        FTA,
        SRVCIDTSID,
        LCN,
        TPID,
        LOCK
    }
    
    /**
     * Save the channel list information. Call it before leaving the channel
     * edit interface.<br>
     * type:Int<br>
     * 
     * @return 0:success; 1:fail.
     */
    public abstract int save();
    
    /**
     * recover the channel list information. Call it before enter the channel
     * edit interface.<br>
     * type:Int<br>
     * 
     * @return 0:success; 1:fail.
     */
    public abstract int recover();

    /**
     * Get Sort Type <br>
     * 
     * @return List of sort types
     */
    public abstract List<Integer> getSortType();

    /**
     * get Default Open Channel<br>
     * type:Channel <br>
     * 
     * @return pointer of channel
     */
    public abstract Channel getDefaultOpenChannel();
    /**
     * set Default Open Channel<br>
     * type:INT<br>
     * 
     * @param curChannel
     * @param curGroup
     * @return 0:success 1:fail
     */
    public abstract int setDefaultOpenChannel(Channel curChannel, int curGroup);

    /**
     * get Default Open Group Type<br>
     * type:INT<br>
     * 
     * @return channel group type <br>
     */
    public abstract int getDefaultOpenGroupType();

    /**
     * export program db to .xml file<br>
     * type:Int<br>
     * params:utf8Filename "/mnt/sda1/a.xml" <br>
     * 
     * @return success:0, fail:others
     */
    public abstract int exportDBToFile(String utf8Filename);

    /**
     * import program db from ".xml" file<br>
     * type:Int<br>
     * params:utf8Filename "/mnt/sda1/a.xml" ,will import default if set
     * null<br>
     * 
     * @return success:0, fail:others
     */
    public abstract int importDBFromFile(String utf8Filename);

    /**
     * import channel list from ini file to DB
     * 
     * @param network_type
     *            network type of the channels to import
     * @param utf8Filename
     *            :GBK encode ini file absolute path and name
     * @return success -0 , fail - other number
     */
    public abstract int importDBFromIniFile(EnNetworkType network_type, String utf8Filename);

    /**
     * Converts one int signal type code to another; no range is shown for either.
     */
    public abstract int getFrmSignalTypeByUnfSignalType(int unfSignalType);
}
