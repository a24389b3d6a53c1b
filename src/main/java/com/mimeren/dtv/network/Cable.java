/*
 * Represents one DVB-C cable delivery system and routes its transponder management, scanning and
 * selection through a HiDtvMediaPlayer. It keeps a delivery ID, tuner index, country string and
 * selected flag from construction, and lazily builds one LocalTuner and one LocalScanStatus that
 * reuse those IDs. Transponder lists are read from the player in pages, and the scan list set by
 * setScanMultiplexes decides between single- and multi-frequency scanning in startScan.
 * Transponder changes are made in the player and persisted only by saveMultiplexes or
 * saveScanResult; the restore calls undo them.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.channel.EnTableType;
import com.mimeren.dtv.hardware.LocalTuner;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.DVBCNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.ScanStatus;
import com.selnelor.dtv.network.ScanType;

import java.util.ArrayList;
import java.util.List;

public class Cable  extends DVBCNetwork{
    
     private HiDtvMediaPlayer  mLocalDtvPlayer = null;

     private LocalTuner      mLocalTuner = null; 
     
     /**
      * Defaults to 0, so the constructors without a tuner index still count as having tuner 0 for
      * getTuner and getScanStatues.
      */
     private int             mLocalTunerID = 0;
     
     private ScanStatus      mLocalScanStatus = null; 
     
     /**
      * Stays -1 until set; most transponder operations and getTuner treat -1 as no delivery
      * system.
      */
     private int             mLocalID = DELIVER_ID_IVALIDATE;
     
     private String          mLocalString = null;
     
     private boolean         bLocalSelect = false;
     
     /**
      * Holds the caller's list itself, not a copy, and its size steers startScan.
      */
     private List<Multiplex> mLstScanTPs = new ArrayList<Multiplex>();
     
     private static final int    TUNER_ID_IVALIDATE = -1;  /*tuner id invalid*/

     private static final int    DELIVER_ID_IVALIDATE = -1;  /*delever id invalid*/
     private static final int    CMD_RETURN_VALUE_SUCCESS   =     0;  /*the command deal successful*/
     private static final int    FREQUENCYLIST_MAX_SIZE    =         200;  /*the max freqency list mmber */
    
     private static final String TAG = "Cable";
	 
	 public Cable(HiDtvMediaPlayer  dtvPlayer){
		
		 mLocalDtvPlayer = dtvPlayer;
    }
     
    public Cable(HiDtvMediaPlayer dtvPlayer,int nID,int ntunerIndex, String country,boolean bSelect){
		
		 mLocalDtvPlayer = dtvPlayer;
    
         mLocalID = nID;
        
         mLocalTunerID = ntunerIndex;
         
         mLocalString = country;
         
         bLocalSelect = bSelect;
         
    }

  public Cable(HiDtvMediaPlayer dtvPlayer,int nID, String country,boolean bSelect){
		
		 mLocalDtvPlayer = dtvPlayer;
    
         mLocalID = nID;
         
         mLocalString = country;
         
         bLocalSelect = bSelect;
    }
		 
   @Override
   public String getCountry() {
		return mLocalString;
	}

	@Override
	public Multiplex createMultiplex() {
		
		Multiplex multiplex = null;
		if(-1 != mLocalID)
		{
			LocalDVBCChannelDot dvbcDot = new LocalDVBCChannelDot(mLocalDtvPlayer, this);
			
			// Registers the new transponder with the player under this delivery ID; if addTP
			// returns anything but 0, null is returned and the object is dropped.
			int nAdded = mLocalDtvPlayer.addTP(EnNetworkType.CABLE, mLocalID, dvbcDot );
			if(CMD_RETURN_VALUE_SUCCESS == nAdded)
			{
				multiplex = dvbcDot;
			}
		}
		return multiplex;
	}

	@Override
	public Multiplex createTmpMultiplex() {
		
		Multiplex multiplex = null;
		if(-1 != mLocalID)
		{
			// Unlike createMultiplex, the transponder is not registered with the player.
			LocalDVBCChannelDot dvbcDot = new LocalDVBCChannelDot(mLocalDtvPlayer, this);
			
			multiplex = dvbcDot;
		}
		return multiplex;
	}

	@Override
	public List<Multiplex> getPresetMultiplexes() {
		List<Multiplex> multiplexs = new ArrayList<Multiplex>();
		
					Log.i(TAG, "getPresetMultiplexes deliver id =" + mLocalID);

					int nCount = mLocalDtvPlayer.getPresetTPCount(EnNetworkType.CABLE);
					
					Log.i(TAG, "getPresetMultiplexes nCount =" + nCount);
					
					if(nCount>0)
					{
						int nIndex = 0;
						
						// fetch page by page until an empty page comes back
						List<Multiplex> multiplexes = mLocalDtvPlayer.getPresetTPList(EnNetworkType.CABLE,this, nIndex,FREQUENCYLIST_MAX_SIZE);
						// Each page starts at the number collected so far: with 450 presets the
						// calls ask for offsets 0, 200 and 400, get 200, 200 and 50, and stop at
						// the empty page from offset 450. The count only decides whether to start.
						while( (null!=multiplexes) && multiplexes.size()>0 )
						{
							multiplexs.addAll(multiplexes);
							nIndex = multiplexs.size();
							
							multiplexes = mLocalDtvPlayer.getPresetTPList(EnNetworkType.CABLE,this, nIndex,FREQUENCYLIST_MAX_SIZE);
						}
					}

		return   multiplexs;
	}
	//for TV set mLocalID
	public void setID(int id){
		 mLocalID =id;
	}
	
	@Override
	public int getID() {
		
		return mLocalID;
	}	
	
	@Override
	public Multiplex getMultiplexById(int nID) {
		Multiplex multiplexe = null;
		
		if(nID>=0)
		{
			multiplexe = mLocalDtvPlayer.getTPByID(nID);
		}
		
		return multiplexe;
		
	}

	@Override
	public List<Multiplex> getMultiplexes() {
		
		List<Multiplex> multiplexs = new ArrayList<Multiplex>();
		
		if(mLocalID >-1)
		{
			Log.i(TAG, "getMultiplexes deliver id =" + mLocalID);

			// The count comes from this delivery ID, but the pages are fetched by network type and
			// this object.
			int nCount = mLocalDtvPlayer.getTPCountByDeliverID(mLocalID);
			
			Log.i(TAG, "getMultiplexes nCount =" + nCount);
			
			if(nCount>0)
			{
				int nIndex = 0;
				
				// fetch page by page until an empty page comes back
				List<Multiplex> multiplexes = mLocalDtvPlayer.getTPList(getNetworkType(),this, nIndex,FREQUENCYLIST_MAX_SIZE);
				while( (null!=multiplexes) && multiplexes.size()>0 )
				{
					multiplexs.addAll(multiplexes);
					nIndex = multiplexs.size();
					
					multiplexes = mLocalDtvPlayer.getTPList(getNetworkType(),this, nIndex,FREQUENCYLIST_MAX_SIZE);
				}
			}
			
		}
		else{
			
			// Callers get null, not an empty list, when no delivery ID is set.
			multiplexs = null;
		}
		
		return  multiplexs;
		
	}	
	
	@Override
	public List<Multiplex> getScanMultiplexes() {
		
		return mLstScanTPs;
	}

	@Override
	public int recoverMultiplexes() {
		return mLocalDtvPlayer.restoreTable(EnTableType.ALL);
	}

	@Override
	public int removeMultiplex(Multiplex multiplex) {
		
		int nRemove = -1;
		
		if(null != multiplex)
		{
			// The argument must be a LocalDVBCChannelDot, since any other Multiplex type throws
			// ClassCastException here; a null argument returns -1 without calling the player.
			LocalDVBCChannelDot dvbcDot = (LocalDVBCChannelDot)multiplex;
			
			nRemove = mLocalDtvPlayer.removeTPByID(dvbcDot.getID());
			
		}
		
		return nRemove;
	}


	@Override
	public int saveMultiplexes() {		
		// Saves only the TP table, while saveScanResult saves ALL.
		return mLocalDtvPlayer.saveTable(EnTableType.TP);
	}

	@Override
	public void setScanMultiplexes(List<Multiplex> tpLists) {
		
		if(null == tpLists)
		{
			Log.e(TAG, "setScanMultiplexes tpLists is null");
		}
		else {

			mLstScanTPs = tpLists;
		}
	}

	@Override
	public EnNetworkType getNetworkType() {
		return EnNetworkType.CABLE;
	}
	
	@Override
	public ScanStatus getScanStatues() {
		
		if(mLocalTunerID == TUNER_ID_IVALIDATE){
			
			return null;
		}
		else {
		
		     if(null == mLocalScanStatus)
		     {
			 	// Created on the first call and reused for every later call.
			 	mLocalScanStatus = new LocalScanStatus(mLocalDtvPlayer,mLocalTunerID);
		      }
		}
		return mLocalScanStatus;
	}

	@Override
	public Tuner getTuner() {
	    
		// Needs a non-negative tuner index and a delivery ID other than -1; the tuner is built
		// once, so a later setID does not change the delivery ID it already holds.
		if((mLocalTunerID>-1)&&(DELIVER_ID_IVALIDATE != mLocalID))
		{
			if(null == mLocalTuner)
		    {
			   mLocalTuner = new LocalTuner(mLocalDtvPlayer,mLocalTunerID,mLocalID);
		    }
			return mLocalTuner;
		}
		else{
			
			return null;
		}
	}
	public int getTunerID() {
		return mLocalTunerID;
	}

	@Override
	public int recoveryScanResult() {
		
		int nRestore = -1;
		if(mLocalDtvPlayer != null){
		   Log.d(TAG, "==recoveryScanResult==");
		   nRestore = mLocalDtvPlayer.restoreTable(EnTableType.ALL);
		}
		
		return nRestore;
	
	}

	@Override
	public int saveScanResult() {
		
		int nResult = -1;
		
		if(mLocalDtvPlayer != null){
		   Log.d(TAG, "==saveScanResult==");
		   nResult = mLocalDtvPlayer.saveTable(EnTableType.ALL);
		}
		
		return nResult;
	}

	@Override
	public int startScan(ScanType scanType) {
		
		int nResult = -1;

		
		if((null==scanType)){
			
			Log.i(TAG, "FAIL,the param is null type");
			return -1;
		}
		
		if(ScanType.EnBaseScanType.SINGLE_MULTI == scanType.getBaseType())  
		{
			Log.i(TAG, "startScan SINGLE_MULTI== ");
			// more than one frequency in the scan list uses the multi-frequency scan
			if(mLstScanTPs.size()> 1 ){
			    nResult = mLocalDtvPlayer.dvbcMultilFreqScan(this, scanType);
			}
			else {
				 nResult = mLocalDtvPlayer.dvbcSingleFreqScan(this, scanType);		
			}
		}
		else if(ScanType.EnBaseScanType.ZONE == scanType.getBaseType()){
			
			Log.i(TAG, "startScan zone== ");
			
			nResult = mLocalDtvPlayer.dvbcZoneScan(this, scanType);
			
			
		}
		else if(ScanType.EnBaseScanType.AUTO_FULL == scanType.getBaseType()){
			
			Log.i(TAG, "startScan auto== ");
			nResult = mLocalDtvPlayer.dvbcAutoScan(this, scanType);
			
		}
		else if(ScanType.EnBaseScanType.STEP == scanType.getBaseType())
		{
			Log.i(TAG, "startScan step== ");
			
			nResult = mLocalDtvPlayer.dvbcSteppingScan(this, scanType);
		}
		// Any base type other than the four handled here returns -1.
		return nResult;
	}


	@Override
	public int pauseScan() {
		
		return mLocalDtvPlayer.pauseSearch();
	}

	@Override
	public int resumeScan() {
		
		return mLocalDtvPlayer.resumeSearch();
	}

	@Override
	public int stopScan(boolean bSync) {
		
	    Log.d(TAG, "stopScan== bSync="+bSync);
		
		return mLocalDtvPlayer.stopSearch(bSync);
	}

	@Override
	public boolean isSelected() {
		
		return bLocalSelect;
	}
	
	@Override
	public int setSelect(boolean bSelect ){
		
		// Asking for the current state returns success without calling the player.
		if(bSelect == bLocalSelect){
			
			return CMD_RETURN_VALUE_SUCCESS;
		}
		
		int nRetCode = mLocalDtvPlayer.editDeliverSystem(getNetworkType(), getID(), bSelect,getCountry());
		if(nRetCode ==CMD_RETURN_VALUE_SUCCESS ){
			
			// The cached flag changes only when the player accepts the edit, so a failure leaves
			// isSelected as it was.
			bLocalSelect = bSelect;
		}
		
		return nRetCode;
				
	}

}
