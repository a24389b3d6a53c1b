/*
 * Adapts one analog channel record to the AnalogChannel interface by reading the AtvChannelNode it
 * wraps and forwarding changes to the HiDtvMediaPlayer taken from LocalDTV. Tag, name and
 * favourite setters first write the node field and then call the player with the node's iId,
 * returning the player's result code. Colour, audio, MTS and AFT setters go straight to the player
 * and leave the node untouched. Digital-only properties are answered with fixed values: -2, null
 * or false.
 */
package com.mimeren.dtv.channel;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.channel.AnalogChannel;
import com.selnelor.dtv.channel.EnFavTag;
import com.selnelor.dtv.channel.EnTagType;
import com.selnelor.dtv.epg.EPGEvent;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.Network;
import com.selnelor.dtv.network.service.AudioComponent;
import com.selnelor.dtv.network.service.EnServiceType;
import com.selnelor.dtv.network.service.SubtitleComponent;
import com.selnelor.dtv.network.service.TeletextComponent;
import com.selnelor.dtv.play.EnAudioTrackMode;

import java.util.ArrayList;
import java.util.List;

public class LocalAnalogChannel extends AnalogChannel {

    private static final String TAG = "LocalAnalogChannel";

    private HiDtvMediaPlayer hiDtvMediaPlayer = null;

    /**
     * Shared with whoever built this wrapper, so field writes made here are visible to that caller
     * too.
     */
    private AtvChannelNode mAtvChannelNode = null;

    /**
     * Cached on first use; stays null, and is looked up again on the next call, while the player
     * returns none.
     */
    private Multiplex mMultiplex = null;

    public LocalAnalogChannel(LocalDTV localDtv, AtvChannelNode chnNode) {

        Log.v(TAG, "LocalAnalogChannel()");
        mAtvChannelNode = chnNode;
        hiDtvMediaPlayer = localDtv.getHiDtvMediaPlayer();

    }

    /**
     * Asks the player for its current analog multiplex rather than one found from this channel's
     * iId, so every wrapper resolves to the same one.
     */
    public Multiplex getBelongMultiplexe() {
        if (mMultiplex == null) {
            mMultiplex = hiDtvMediaPlayer.atvGetCurrentMultiplexe();
        }
        return mMultiplex;
    }

    /**
     * Uses the same lazy lookup as getBelongMultiplexe and returns null when the player still has
     * no multiplex.
     */
    public Network getBelongNetwork() {
        if (mMultiplex == null) {
            mMultiplex = hiDtvMediaPlayer.atvGetCurrentMultiplexe();
        }
        if (mMultiplex == null) {
            return null;
        } else {
            return mMultiplex.getBelongNetwork();
        }
    }

    public int getChannelID() {
        return mAtvChannelNode.iId;
    }

    public String getChannelName() {
        return mAtvChannelNode.strName;
    }

    /**
     * Channel number and channel ID are both iId.
     */
    public int getChannelNo() {
        return mAtvChannelNode.iId;
    }

    /**
     * Gives a one-element list holding FAV_ALL when favourite, and null, not an empty list,
     * otherwise, so callers must check for null.
     */
    public List<EnFavTag> getFavTag() {
        List<EnFavTag> favTypeList = null;
        if (mAtvChannelNode.bFavorite == true) {
            favTypeList = new ArrayList<EnFavTag>();
            favTypeList.add(EnFavTag.FAV_ALL);
        } else {
            favTypeList = null;
        }
        return favTypeList;
    }

    public EnNetworkType getNetworkType() {

        return EnNetworkType.RF;
    }

    /**
     * HIDE is answered from bSkip, and the bHide field is not read; any tag other than HIDE or
     * LOCK reads as false.
     */
    public boolean getTag(EnTagType tagType) {

        if (EnTagType.HIDE == tagType) {
            return mAtvChannelNode.bSkip;
        } else if (EnTagType.LOCK == tagType) {
            return mAtvChannelNode.bLock;
        } else {
            return false;
        }
    }

    /**
     * The node name changes before the player call, so it stays changed whatever code atvRename
     * returns.
     */
    public int setChannelName(String chName) {

        mAtvChannelNode.strName = chName;
        return hiDtvMediaPlayer.atvRename(mAtvChannelNode.iId, chName);
    }

    /**
     * Only the single boolean is stored and sent; the list of favourite types is ignored.
     */
    public int setFavTag(List<EnFavTag> favTypeList, boolean favTag) {

        mAtvChannelNode.bFavorite = favTag;
		return hiDtvMediaPlayer.atvFavorite(mAtvChannelNode.iId, favTag);
	}
	
	/**
	 * Any tag other than HIDE or LOCK returns -2 without touching the node or the player.
	 */
	public int setTag(EnTagType tagType, boolean tag) {
	    
		if( EnTagType.HIDE == tagType ){
			mAtvChannelNode.bSkip = tag;
			return hiDtvMediaPlayer.atvSkip(mAtvChannelNode.iId, tag);
		}else if( EnTagType.LOCK == tagType ){
			mAtvChannelNode.bLock = tag;
			return hiDtvMediaPlayer.atvLock(mAtvChannelNode.iId, tag);
		}else{
			return -2;
		} 
	}
	
	/**
	 * bAft is not updated here, so isAFTEnable keeps returning the node's stored value after this
	 * call.
	 */
	public int enableAFT(boolean enable) {
	    
	    return hiDtvMediaPlayer.atvEnableAFT(enable);
	}
	
	public boolean isAFTEnable() {
	    
	    return mAtvChannelNode.bAft;
	}
	
	/**
	 * Sent to the player only; getColorSystem still returns the node's iColorSys.
	 */
	public int setColorSystem(int value) {
	    
	    return hiDtvMediaPlayer.atvSetColorSystem(value);
	}
	
	public int getColorSystem() {
	    
	    return mAtvChannelNode.iColorSys;
	}

	/**
	 * Sent to the player only; getAudioSystem still returns the node's iAudioSys.
	 */
	public int setAudioSystem(int value) {
	    
	    return hiDtvMediaPlayer.atvSetAudioSystem(value);
	}
	
	public int getAudioSystem() {
	    
	    return mAtvChannelNode.iAudioSys;
	}
	
	/**
	 * Sent to the player only; getMtsMode still returns the node's iMtsMode.
	 */
	public int setMtsMode(int value) {
	    
	    return hiDtvMediaPlayer.atvSetMtsMode(value);
	}
	
	public int getMtsMode() {
	    
	    return mAtvChannelNode.iMtsMode;
	}
	
	/**
	 * From here on, stream, EPG and service properties are fixed: object results are null, numbers
	 * -2 and booleans false.
	 */
	public List< AudioComponent > getAudioComponents(){
		return null;
	}
	
	public int getAudioPID(){
		return -2;
	}
	
	public int getAudioType(){
		return -2;
	}
	
	public int getCaTag(){
		return -2;
	}
	
    public EPGEvent getEventById( int eventId ){
        return null;
    }
    
    public List< EPGEvent > getEvents( int beginTime, int endTime ){
        return null;
    }
    
    public EPGEvent getFollowEvent(){
        return null;
    }
    
    public int getLCN(){
        return -2;
    }
    
    public int getNetWorkID(){
        return -2;
    }
    
    public String getNetWorkProviderName(){
        return null;
    }
    
    public int getOrignalNetWorkID(){
        return -2;
    }
    
    public String getOrignalServiceName(){
        return null;
    }
    
    public int getPCRPID(){
        return -2;
    }
    
    public String getParentCountryCode(){
        return null;
    }
 
    public int getParentLockLevel(){
        return -2;
    }
    
    public EPGEvent getPresentEvent(){
        return null;
    }
    
    public int getServiceID(){
        return -2;
    }
    
    public EnServiceType getServiceType(){
        return null;
    }
    
    public List< SubtitleComponent > getSubtitleComponents(){
        return null;
    }
    
    public int getTSID(){
        return -2;
    }
    
    public List< TeletextComponent > getTeletextComponents(){
        return null;
    }
     
	public EnAudioTrackMode getTrackMode(){
		return null;
	}
	
	public int getVideoPID(){
		return -2;
	}
	
	public int getVideoType(){
		return -2;
	}
	
	public int getVolume(){
		return -2;
	}
	
	public boolean havePFEvent(){
		return false;
	}
	
	public boolean haveScheduleEvent(){
		return false;
	}
	
	public boolean isScramble(){
		return false;
	}
	
	/**
	 * Each setter from here returns -2 and changes nothing.
	 */
	public int setAudioPID(int audioPID){
		return -2;
	}
	
	public int setAudioType(int audioType){
		return -2;
	}
	
	public int setLCN(int lcn){
	    return -2;
	}
	
	public int setMultiplexe(Multiplex multiplexe){
		return -2;
	}
	
	public int setPCRPID(int pcrPID){
		return -2;
	}
	
	public int setTrackMode(EnAudioTrackMode mode){
		return -2;
	}
	
	public int setVideoPID(int videoPID){
		return -2;
	}
	
	public int setVideoType(int videoType){
		return -2;
	}
	
	public int setVolume(int volume){
		return -2;
	}

}
