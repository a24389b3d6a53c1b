/*
 * Implements ChannelManager by handing each operation to the HiDtvMediaPlayer taken from the
 * LocalDTV passed to the constructor, wrapping returned ChannelNode objects in LocalChannel and
 * group IDs in LocalChannelList. Two translators carry filters across that boundary:
 * getLocalFilter turns a ChannelFilter (enum lists, an SI element object) into a LocalFilter
 * (bitmasks, row IDs, a signal type), and getChannelFilter rebuilds a ChannelFilter from a
 * LocalFilter the player returns. getChannelList uses the first direction; the group-listing
 * methods fetch each group's LocalFilter and use the second. Delete, sort, save, recover, import
 * and export pass straight through, returning -1 for a null argument.
 */
package com.mimeren.dtv.channel;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.network.TP;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.channel.ChannelFilter;
import com.selnelor.dtv.channel.ChannelList;
import com.selnelor.dtv.channel.ChannelManager;
import com.selnelor.dtv.channel.EnFavTag;
import com.selnelor.dtv.channel.EnScrambleFilter;
import com.selnelor.dtv.channel.EnTVRadioFilter;
import com.selnelor.dtv.channel.EnTagType;
import com.selnelor.dtv.network.DVBCChannelDot;
import com.selnelor.dtv.network.DVBCNetwork;
import com.selnelor.dtv.network.DVBSNetwork;
import com.selnelor.dtv.network.DVBTChannelDot;
import com.selnelor.dtv.network.DVBTNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.network.si.SIElement;

import java.util.ArrayList;
import java.util.List;

public class LocalChannelManager extends ChannelManager{

    private static final String TAG = "LcoalChannelManager";

	public static enum EnUseGroupType {
		Satellite, 
		Favorite, 
		Common, 
		All, 
	}
	
	/**
	 * Builds the player-side filter field by field. TV or RADIO fills serviceTypeList, but a
	 * non-empty explicit service-type list clears and replaces it. Tags become one bit per
	 * ordinal. The SI element sets a multiplex or delivery-system row ID plus signalType.
	 * Favourites become bits shifted down by one. The first-letters string is sorted into exactly
	 * one of four string fields.
	 */
	public static LocalFilter getLocalFilter(ChannelFilter filter){
		LocalFilter localFilter = new LocalFilter();
		if(filter.getGroupType() != null){
			List<Integer> serviceTypeList = localFilter.serviceTypeList;
			if(filter.getGroupType() == EnTVRadioFilter.RADIO){				
				for(int i=0; i<EnServiceType.getRadioServiceTypes().size(); i++){
					serviceTypeList.add(EnServiceType.getRadioServiceTypes().get(i).getValue());
				}
			}
			else if(filter.getGroupType() == EnTVRadioFilter.TV){	
				for(int i=0; i<EnServiceType.getTVServiceTypes().size(); i++){
					serviceTypeList.add(EnServiceType.getTVServiceTypes().get(i).getValue());
				}
			}
		}
		List<EnServiceType> mServiceTypes = filter.getServiceType();
		if((mServiceTypes != null) && (mServiceTypes.size() > 0)){
			List<Integer> serviceTypeList = localFilter.serviceTypeList;
			// Clearing here gives an explicit service-type list priority over the TV/RADIO group
			// type filled above.
			serviceTypeList.clear();
			for(int i=0; i<mServiceTypes.size(); i++){
				serviceTypeList.add(mServiceTypes.get(i).getValue());
			}
		}				
		
	
		List<EnTagType> tagType = filter.getTagType();
		if(tagType != null){
			int valueTag = 0;
			for(int i=0; i< tagType.size(); i++ ){ 
				// Each tag sets bit ordinal; for example, tags with ordinals 0 and 2 give 1 | 4 =
				// 5, which getChannelFilter decodes back bit by bit.
				valueTag |= (1 << tagType.get(i).ordinal());
			}
			Log.v(TAG,"editTagFilter valueTag ="+valueTag);
			localFilter.editTagFilter = valueTag;
		}
		
		if(filter.getSIElement() != null){
			if(filter.getSIElement() instanceof Multiplex){
				// The cast is chosen from the network type; any type other than satellite or cable
				// is treated as a DVBTChannelDot.
				if(filter.getSIElement().getNetworkType() == EnNetworkType.SATELLITE){
					localFilter.mtpRowID = ((TP)filter.getSIElement()).getID();
				}else if(filter.getSIElement().getNetworkType() == EnNetworkType.CABLE){
					localFilter.mtpRowID = ((DVBCChannelDot)filter.getSIElement()).getID();
				}else{
					localFilter.mtpRowID = ((DVBTChannelDot)filter.getSIElement()).getID();
				}
			}
            Log.v(TAG,"localFilter.mtpRowID = "
                    + localFilter.mtpRowID);

			if(filter.getSIElement() instanceof Network){
				if(filter.getSIElement().getNetworkType() == EnNetworkType.SATELLITE){
					localFilter.deliverySystemRowID = ((DVBSNetwork)filter.getSIElement()).getID();
				}else if(filter.getSIElement().getNetworkType() == EnNetworkType.CABLE){
					localFilter.deliverySystemRowID = ((DVBCNetwork)filter.getSIElement()).getID();
				}else{
					localFilter.deliverySystemRowID = ((DVBTNetwork)filter.getSIElement()).getID();
				}

			}

            Log.v(TAG,"localFilter.deliverySystemRowID = "
                    + localFilter.deliverySystemRowID);

			// signalType is set whenever an SI element is present, and getChannelFilter relies on
			// it to pick the right cast when turning row IDs back into objects.
			localFilter.signalType = filter.getSIElement().getNetworkType().getValue();
			Log.v(TAG,"getLocalFilter localFilter.signalType = "+ localFilter.signalType);
		}		
	
		List<EnFavTag> favType = filter.getFavType();
		if(favType != null){
			int favFilter = 0;
			for(int i=0; i< favType.size(); i++ ){ 
				// The shift is ordinal minus one, so the favourite tag with ordinal 1 sets bit 0
				// (value 1) and ordinal 3 sets bit 2 (value 4); getChannelFilter adds the one
				// back.
				favFilter |= (1 << (favType.get(i).ordinal()-1));
			}
			Log.v(TAG,"favFilter valueTag ="+favFilter);
			localFilter.favFilter = favFilter;
		}
		
		if(filter.getCASType() != null){
			// Stored as the enum ordinal; getChannelFilter only restores it when the value is
			// above 0, so an ordinal of 0 reads back as no CA filter.
			localFilter.CAFilter = filter.getCASType().ordinal();
		}
		
		localFilter.bServiceNameFilter = filter.getServiceNameFilter();

		String mFirstLetters = filter.getFirstLetters();
		if(mFirstLetters != null && mFirstLetters.length() > 0){
			// Only one-character strings are classified; any longer string goes to serviceName as
			// a name prefix.
			if(mFirstLetters.length() == 1){
				char value = mFirstLetters.toCharArray()[0];
				if(value >= 'A' && value <= 'Z' || value >= 'a' && value <= 'z'){
					localFilter.firstChar = mFirstLetters;
				}else if(value >= '0' && value <= '9'){
					localFilter.firstNumber = mFirstLetters;
				}else if(mFirstLetters.getBytes().length > 1){
					localFilter.serviceName = filter.getFirstLetters();
				}else{
					localFilter.otherFirstChar = mFirstLetters;
				}
			}else{
				localFilter.serviceName = filter.getFirstLetters();
			}
		}
		
		return localFilter;	
	}
    
    /**
     * Every channel, group and database operation in this class is delegated to this player.
     */
    private HiDtvMediaPlayer hiDtvMediaPlayer = null;	
    private LocalDTV mlocalDtv = null;
    
	
	private static final int ENGLISH_FRIST_LETTER_BYTE = 1;
	/**
	 * createChannel rejects any multiplex whose ID is below this value.
	 */
	private static final int INVALID_ID_VALUE = 16;
	
	/**
	 * localDtv must not be null, since its player is read immediately and kept for all later
	 * calls.
	 */
	public LocalChannelManager(LocalDTV localDtv){
		Log.v(TAG,"LcoalChannelManager()");	
		mlocalDtv = localDtv;
		hiDtvMediaPlayer = localDtv.getHiDtvMediaPlayer();
	}
	
	/**create a channel
	 */
	public Channel createChannel(Multiplex multiplex) {
		// Returns null for a null multiplex, for an ID below INVALID_ID_VALUE, or when the player
		// creates no node; otherwise it wraps the new node in a LocalChannel.
		ChannelNode mChannelNode = null;
		LocalChannel mLocalChannel = null;
		int id;
		if(multiplex == null){
			return null;
		}
		id = multiplex.getID();
		if(id < INVALID_ID_VALUE){
			return null;
		}
		mChannelNode = hiDtvMediaPlayer.createChannel(multiplex);
		if(mChannelNode != null){
			mLocalChannel = new LocalChannel(mlocalDtv, mChannelNode);
		}
		
		return mLocalChannel;
	}

	public int deleteAll() {
		
		// Only the PROGRAME table is cleared, whereas save and recover act on ALL tables.
		return hiDtvMediaPlayer.clearTable(EnTableType.PROGRAME);
	}

	public int deleteChannelByID(int id) {
		return hiDtvMediaPlayer.delChannelByID(id);
	}

	public int deleteChannelsByNetworkType(EnNetworkType networkType) {
		return hiDtvMediaPlayer.delChannelByNetworkType(networkType.getValue());
	}

	/**
	 * A Multiplex is deleted by its transponder ID and a Network by its network type and ID. A
	 * null element, an unmatched network type, or an element of neither kind returns -1.
	 */
	public int deleteChannelsBySIElement(SIElement siElement) {
		if(siElement == null){
			return -1;
		}
		if(siElement instanceof Multiplex)
		{
			if(siElement.getNetworkType() == EnNetworkType.SATELLITE){
	        	return hiDtvMediaPlayer.delChannelByTPID(((TP)siElement).getID());
	        }
			else if(siElement.getNetworkType() == EnNetworkType.CABLE){
	        	return hiDtvMediaPlayer.delChannelByTPID(((DVBCChannelDot)siElement).getID());
	        }
			else if(siElement.getNetworkType() == EnNetworkType.DTMB ||
					siElement.getNetworkType() == EnNetworkType.TERRESTRIAL||
					siElement.getNetworkType() == EnNetworkType.ISDB_TER){
	        	return hiDtvMediaPlayer.delChannelByTPID(((DVBTChannelDot)siElement).getID());
	        }
		}
		if(siElement instanceof Network)
		{
			if(siElement.getNetworkType() == EnNetworkType.SATELLITE){
				return hiDtvMediaPlayer.delChannelByNetWorkID(EnNetworkType.SATELLITE.getValue(),((DVBSNetwork)siElement).getID());
	        }
			else if(siElement.getNetworkType() == EnNetworkType.CABLE){
				return hiDtvMediaPlayer.delChannelByNetWorkID(EnNetworkType.CABLE.getValue(),((DVBCNetwork)siElement).getID());
	        }
			else if(siElement.getNetworkType() == EnNetworkType.DTMB){
				return hiDtvMediaPlayer.delChannelByNetWorkID(EnNetworkType.DTMB.getValue(),((DVBTNetwork)siElement).getID());
	        }
			else if(siElement.getNetworkType() == EnNetworkType.TERRESTRIAL){
				return hiDtvMediaPlayer.delChannelByNetWorkID(EnNetworkType.TERRESTRIAL.getValue(),((DVBTNetwork)siElement).getID());
	        }
			else if(siElement.getNetworkType() == EnNetworkType.ISDB_TER){
				return hiDtvMediaPlayer.delChannelByNetWorkID(EnNetworkType.ISDB_TER.getValue(),((DVBTNetwork)siElement).getID());
	        }
		}
		return -1;
	}

	/**get a channel by id
	 */
	public Channel getChannelByID(int id) {
		// Returns null when the player has no node for the ID; otherwise a new LocalChannel
		// wrapper is built on every call.
		Channel channel = null;
		ChannelNode mChannelNode = hiDtvMediaPlayer.getChannelByID(id);
		if(mChannelNode != null){
			channel = new LocalChannel(mlocalDtv, mChannelNode);
		}
		return channel;
	}

    /**
     * Walks the groups in the order the player lists them and returns the channel from the first
     * group holding that LCN; each call rebuilds every group list through getUseGroups.
     */
    public Channel getChannelByNo(int no) {
        for (ChannelList list : getUseGroups()) {
            int pos = list.getPosByChannelLcn(no);
            if (pos >= 0) {
                return list.getChannelByIndex(pos);
            }
        }
        return null;
    }

	/**
	 * Inverse of getLocalFilter, fed by filters stored in the player. Service types map back to
	 * RADIO or TV only when they match that preset list exactly and in the same order; otherwise
	 * each integer is turned back into an EnServiceType. Zero masks, zero IDs and empty strings
	 * are skipped.
	 */
	public ChannelFilter getChannelFilter(LocalFilter localFilter){
		if(localFilter == null){
			return null;
		}
		
		ChannelFilter channelFilter = new ChannelFilter();		
		
		if(localFilter.serviceTypeList.size() > 0){
			if(isEqualServiceTypes(localFilter.serviceTypeList,EnServiceType.getRadioServiceTypes())){
				channelFilter.setGroupType(EnTVRadioFilter.RADIO);
			}
			else if(isEqualServiceTypes(localFilter.serviceTypeList,EnServiceType.getTVServiceTypes())){
				channelFilter.setGroupType(EnTVRadioFilter.TV);
			}else{
				List<EnServiceType> mServiceTypes = new ArrayList<EnServiceType>();
				for(int i=0; i< localFilter.serviceTypeList.size(); i++ ){ 
    				mServiceTypes.add(EnServiceType.valueOf(localFilter.serviceTypeList.get(i).intValue()));
				}
				channelFilter.setServiceType(mServiceTypes);
			}
		}
		
		if(localFilter.editTagFilter > 0){		
		
			List<EnTagType> tagType = new ArrayList<EnTagType>();
		
		    Log.v(TAG,"editTagFilter = " + localFilter.editTagFilter);
            // Decodes bits 0 through DEL's ordinal inclusive, so a mask of 5 yields the tags with
            // ordinals 0 and 2.
            for (int i = 0; i <= EnTagType.DEL.ordinal(); i++) {
		        if ((localFilter.editTagFilter & (1 << i)) > 0) {
					tagType.add(EnTagType.values()[i]);
				}
			}
			channelFilter.setTagType(tagType);
		}
		

        Log.v(TAG, "getChannelFilter localFilter.signalType="
                + localFilter.signalType + " mtpRowID ="
                + localFilter.mtpRowID + " deliverySystemRowID ="
                + localFilter.deliverySystemRowID);

		// Row IDs are resolved back into objects through the player, with the cast chosen by
		// signalType; an unlisted signal type leaves the SI element unset.
		if(localFilter.mtpRowID > 0){
			if(EnNetworkType.SATELLITE.getValue() == localFilter.signalType){
				channelFilter.setSIElement((TP)hiDtvMediaPlayer.getTPByID(localFilter.mtpRowID));
			}else if(EnNetworkType.CABLE.getValue() == localFilter.signalType){
				channelFilter.setSIElement((DVBCChannelDot)hiDtvMediaPlayer.getTPByID(localFilter.mtpRowID));
			}else if(
					EnNetworkType.TERRESTRIAL.getValue() ==  localFilter.signalType||
					EnNetworkType.DTMB.getValue() == localFilter.signalType||
					EnNetworkType.ISDB_TER.getValue() == localFilter.signalType
			){
				channelFilter.setSIElement((DVBTChannelDot)hiDtvMediaPlayer.getTPByID(localFilter.mtpRowID));
			}
		}

		// Runs after the multiplex branch, so if both row IDs are positive the delivery system
		// replaces the multiplex as the SI element.
		if(localFilter.deliverySystemRowID > 0){
			if(EnNetworkType.SATELLITE.getValue() ==  localFilter.signalType){
				channelFilter.setSIElement((DVBSNetwork)hiDtvMediaPlayer.getDeliverSystemByID(localFilter.deliverySystemRowID));
			}else if(EnNetworkType.CABLE.getValue() ==  localFilter.signalType){
				channelFilter.setSIElement((DVBCNetwork)hiDtvMediaPlayer.getDeliverSystemByID(localFilter.deliverySystemRowID));
			}else if(
					EnNetworkType.TERRESTRIAL.getValue() ==  localFilter.signalType||
					EnNetworkType.DTMB.getValue() ==  localFilter.signalType||
					EnNetworkType.ISDB_TER.getValue() ==  localFilter.signalType
			){	
				channelFilter.setSIElement((DVBTNetwork)hiDtvMediaPlayer.getDeliverSystemByID(localFilter.deliverySystemRowID));
			}
		}
		
		if(localFilter.favFilter > 0){					
			List<EnFavTag> favType = new ArrayList<EnFavTag>();				
			// Bit i maps to the favourite tag with ordinal i+1, undoing the minus-one shift; for
			// example, favFilter 5 (bits 0 and 2) gives the tags with ordinals 1 and 3. Only bits
			// below FAV_16's ordinal are read.
			for (int i = 0; i < EnFavTag.FAV_16.ordinal(); i++) {
				if ((localFilter.favFilter & (1 << i)) > 0) {
					favType.add(EnFavTag.values()[i+1]);
				}
			}
			channelFilter.setFavType(favType);
		}
		
		if(localFilter.CAFilter > 0){					
			if(EnScrambleFilter.FTA.ordinal() == localFilter.CAFilter){
				channelFilter.setCASType(EnScrambleFilter.FTA);
			}else if(EnScrambleFilter.SCRAMBLE.ordinal() == localFilter.CAFilter){
				channelFilter.setCASType(EnScrambleFilter.SCRAMBLE);
			}
		}
		
		// Priority runs serviceName, firstChar, firstNumber, then otherFirstChar; getLocalFilter
		// fills at most one of them, so the order matters only for filters built elsewhere.
		String serviceNameFilter = localFilter.serviceName;
		if(serviceNameFilter != null && serviceNameFilter.length() > 0){				
			channelFilter.setFirstLetters(localFilter.serviceName);
		}else {
			String firstChar = localFilter.firstChar;
			if(firstChar != null && firstChar.length() > 0){
				channelFilter.setFirstLetters(localFilter.firstChar);
			}else {
				String firstNumber = localFilter.firstNumber;
				if(firstNumber != null && firstNumber.length() > 0){
					channelFilter.setFirstLetters(localFilter.firstNumber);
				}else {
					String otherChar = localFilter.otherFirstChar;
					if(otherChar != null && otherChar.length() > 0){
						channelFilter.setFirstLetters(localFilter.otherFirstChar);
					}
				}
			}
		}
		
		return channelFilter;
	}
	

	public ChannelList getChannelList(ChannelFilter filter) {
		if(filter == null){
			return null;
		}
		// The player resolves the translated filter to a group ID; a negative ID means no group,
		// and null is returned.
		LocalFilter localFilter = getLocalFilter(filter);
		int mGroupID = hiDtvMediaPlayer.getChannelGroup(localFilter);
		if(mGroupID < 0){
			return null;
		}
		return new LocalChannelList(mlocalDtv,mGroupID,filter);
	}
	
	/**
	 * Appends one LocalChannelList per group type, each carrying the filter the player stores for
	 * that group; a null argument leaves the output list unchanged.
	 */
	private void getChannelListByGroupTypes(List<Integer> types, List<ChannelList> channelLists){
		
		if((types == null) || (channelLists == null)){
			return;
		}

		for(int i = 0; i< types.size(); i++){
			LocalFilter filter = hiDtvMediaPlayer.getGroupFilter(types.get(i));
			ChannelFilter mChannelFilter = getChannelFilter(filter);
			channelLists.add(new LocalChannelList(mlocalDtv,types.get(i),mChannelFilter));
		}
	}

	public ChannelList getChannelListByGroupType(int type) {
		
		LocalFilter filter = hiDtvMediaPlayer.getGroupFilter(type);
		ChannelFilter mChannelFilter = getChannelFilter(filter);
		return new LocalChannelList(mlocalDtv,type, mChannelFilter);
	}

	public EnTVRadioFilter getChannelServiceTypeMode() {
		int type = hiDtvMediaPlayer.getServiceMode();
		// The player's mode is read as an EnTVRadioFilter ordinal from 0 up to RADIO's ordinal;
		// anything outside that range gives null.
		if(type >= 0 && type <= EnTVRadioFilter.RADIO.ordinal()){
			return EnTVRadioFilter.values()[type];
		}
		return null;
	}

	public Channel getDefaultOpenChannel() {
		int mChannelID = hiDtvMediaPlayer.getDefaultOpenChannel();
		// IDs of 0 or below mean no default channel is set.
		if(mChannelID > 0){
			return getChannelByID(mChannelID);
		}
		return null;
	}

	public int getDefaultOpenGroupType() {
		return hiDtvMediaPlayer.getDefaultOpenGroupType();
	}

	public int exportDBToFile(String fullPath) {
		if(fullPath == null){
			return -1;
		}
		return hiDtvMediaPlayer.exportDBToFile(fullPath);
	}

	public int importDBFromIniFile(EnNetworkType networkType, String fullPath) {
		if(fullPath == null){
			return -1;
		}
		return hiDtvMediaPlayer.importDBFromIniFile(networkType, fullPath);
	}
	
	public int importDBFromFile(String fullPath){
		if(fullPath == null){
			return -1;
		}
		return hiDtvMediaPlayer.importDBFromFile(fullPath);
	}

	public List<Integer> getSortType() {
		return hiDtvMediaPlayer.getSupportSortType();
	}

	/**
	 * Like getUseGroups and getUseStatalliteGroups, this builds a fresh list on every call from
	 * the group types the player reports for the requested kind.
	 */
	public List<ChannelList> getUseFavGroups() {
		ArrayList<ChannelList> channelLists = new ArrayList<ChannelList>();
		getChannelListByGroupTypes(hiDtvMediaPlayer.getUseGroups(EnUseGroupType.Favorite), channelLists);
		return channelLists;
	}

	public List<ChannelList> getUseGroups() {
		ArrayList<ChannelList> channelLists = new ArrayList<ChannelList>();
		getChannelListByGroupTypes(hiDtvMediaPlayer.getUseGroups(EnUseGroupType.All),channelLists);
		return channelLists;
	}

	public List<ChannelList> getUseStatalliteGroups() {
		ArrayList<ChannelList> channelLists = new ArrayList<ChannelList>();
		getChannelListByGroupTypes(hiDtvMediaPlayer.getUseGroups(EnUseGroupType.Satellite),channelLists);
		return channelLists;
	}
	
	/**
	 * Compares element by element, so the same values in a different order do not match. The
	 * Integer is unboxed for the comparison, so values rather than references are compared.
	 */
	private boolean isEqualServiceTypes(List<Integer> tempServiceTypes, List<EnServiceType> serviceTypes){
		if((tempServiceTypes == null) || (serviceTypes == null)){
			return false;
		}

		if(tempServiceTypes.size() != serviceTypes.size()){
			return false;
		}
		
		for(int i = 0; i<tempServiceTypes.size(); i++){
			if(tempServiceTypes.get(i) != serviceTypes.get(i).getValue()){
				return false;
			}
		}
		
		return true;
	}
	 
	public int recover() {
		
		return hiDtvMediaPlayer.restoreTable(EnTableType.ALL);
	}

	public int save() {
		
		return hiDtvMediaPlayer.saveTable(EnTableType.ALL);
	}

	public int setChannelServiceTypeMode(EnTVRadioFilter filter) {
		if(filter == null){
			return -1;
		}
		// The mode is sent as the enum ordinal, the same encoding getChannelServiceTypeMode
		// decodes.
		return hiDtvMediaPlayer.setServiceMode(filter.ordinal());
	}

	public int rebuildAllGroup() {
		return hiDtvMediaPlayer.rebuildAllGroup();
	}

	public int setDefaultOpenChannel(Channel channel, int groupType) {
		if(channel == null){
			return -1;
		}
		return hiDtvMediaPlayer.setDefaultOpenChannel(channel, groupType);
	}

	public int sort(EnSortType sortType, boolean bVisble) {
		if(sortType == null){
			return -1;
		}
		// The sort type is passed as its ordinal, so the player's sort codes follow EnSortType's
		// declaration order.
		return hiDtvMediaPlayer.sort(sortType.ordinal(), bVisble);
	}

	public int sortProgramView(int servicetype, EnSortType sortType,
			boolean bVisble) {
		if(sortType == null){
			return -1;
		}
		return hiDtvMediaPlayer.sortProgramView(servicetype, sortType.ordinal(), bVisble);
	}
	
	public int delChannelByTag(EnTagType tagType) { 
		// tagType must not be null; its ordinal is the code the player receives.
		return hiDtvMediaPlayer.delChannelByTag(tagType.ordinal()); 
	}
	
    public int getFrmSignalTypeByUnfSignalType(int signalType) {
        return hiDtvMediaPlayer.getFrmSignalTypeByUnfSignalType(signalType);
    }

}
