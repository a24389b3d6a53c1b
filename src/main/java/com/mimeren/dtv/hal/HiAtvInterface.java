/*
 * Static facade over the HitvManager ATV channel module, covering scanning, tuning, program-list
 * editing, per-program flags and audio, colour and MTS settings; nearly every wrapper logs a
 * "begin" line, calls the manager, logs the result and returns it unchanged. Events run the other
 * way: two listener objects turn HitvManager callbacks into android.os.Message objects posted to
 * one shared Handler. registerListener takes one of those Message codes, finds the matching
 * HitvManager listener type through a lazily built map, registers the matching listener object and
 * stores the caller's Handler. Callbacks that arrive before any registration find no Handler and
 * post nothing.
 */
package com.mimeren.dtv.hal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimeren.dtv.channel.AtvChannelNode;
import com.selnelor.android.tvapi.AtvChannel;
import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.listener.OnChannelScanListener;
import com.selnelor.android.tvapi.listener.OnPlayerListener;
import com.selnelor.android.tvapi.vo.ChannelScanInfo;
import com.selnelor.android.tvapi.vo.TimingInfo;
import com.selnelor.android.tvapi.vo.TvProgram;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static, so the listeners, the message map and the Handler are shared by every
 * caller in the process.
 */
public class HiAtvInterface
{
    /** Debug flag, true for debug message. */
    public static final boolean LOG_DEBUG = true;
    public static final String TAG = "HiAtvInterface";
    /** Maps handler message codes to HitvManager listener types. */
    public static HashMap<Integer, Integer> mMapMessage = null;
    
    /**
     * Both listener objects read this one field, so the Handler passed by the latest
     * registerListener call receives player and scan events alike; each callback checks it for
     * null first, and an event that arrives while it is null is dropped.
     */
    public static Handler mDtvMessageHandler;  //this handler must be initialised with registerListener();

    /**
     * Player-side callbacks: each forwarding method posts a Message whose what is the key that
     * initMessageMap pairs with this callback's listener type; int payloads go in arg1 and object
     * payloads go in obj.
     */
    static OnPlayerListener onPlayerListener = new OnPlayerListener() {

		@Override
		public void onSignalStatus(int signalStatus) {
			if (mDtvMessageHandler != null) {
				// The signal status travels in arg1 and arg2 is always 0, so the receiver reads
				// msg.arg1 for this code.
				Message msg = mDtvMessageHandler.obtainMessage(
						12582913, signalStatus, 0, null);
				mDtvMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onPCAutoAdjustStatus(int autoAdjustEvent) {
			if (mDtvMessageHandler != null) {
				Message msg = mDtvMessageHandler.obtainMessage(
						12582928, autoAdjustEvent, 0, null);
				mDtvMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onTimmingChanged(TimingInfo event) {
			if (mDtvMessageHandler != null) {
				// The TimingInfo object is passed through as msg.obj without copying, so the
				// receiver must cast obj back to TimingInfo.
				Message msg = mDtvMessageHandler.obtainMessage(
						12582919, 0, 0, event);
				mDtvMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onSrcDetectPlugin(ArrayList<Integer> event) {
			if (mDtvMessageHandler != null) {
				// The plug-in list is handed over as msg.obj; the plug-out callback below uses the
				// same shape with its own code.
				Message msg = mDtvMessageHandler.obtainMessage(
						12582920, 0, 0, event);
				mDtvMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onSrcDetectPlugout(ArrayList<Integer> event) {
			if (mDtvMessageHandler != null) {
				Message msg = mDtvMessageHandler.obtainMessage(
						12582921, 0, 0, event);
				mDtvMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onPlayLock(ArrayList<Integer> event) {

		}

		@Override
		public void onSelectSourceComplete(int srcType, int grpIdx, int portIdx) {

		}

		@Override
		public void onSelectSource(int source) {

		}
    };
    
    
    /**
     * Scan-side callbacks, registered for the four scan listener types. They post start, progress,
     * program-found and finish messages in that order of the scan's lifetime.
     */
    static OnChannelScanListener mOnChannelScanListener = new OnChannelScanListener() {
		
		@Override
		public void onChannelScanStart() {
			Log.d(TAG, "onChannelScanStart()----------------->");
			if (mDtvMessageHandler != null) {
				Message msg = mDtvMessageHandler.obtainMessage(
						12582915, 0, 0, null);
				mDtvMessageHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void onChannelScanProgress(ChannelScanInfo progress) {
			// Both bounds are fetched again from the manager on every progress callback, so each
			// progress event also adds four log lines from the two getters.
			int maxFreq = getMaxTuneFreq();
	    	int minFreq = getMinTuneFreq();
	    	int freqRange = maxFreq - minFreq;
	    	
	    	Log.d(TAG, "onChannelScanProgress--->currentFreq:"+progress.getCurrFreq());
	    	if (mDtvMessageHandler != null) {

	    		int scanningPercent = 0;
	    		// A range of zero or below leaves the percentage at 0, so this division never runs
	    		// with a zero divisor.
	    		if(freqRange >0) {
	    			// Integer arithmetic truncates. Example: min 100, max 500, current 300 gives
	    			// (300 - 100) * 100 / 400 = 50; a current of 101 gives 100 / 400 = 0.
	    			scanningPercent = (progress.getCurrFreq()-minFreq)*100 / freqRange;
	    		}
				// arg1 carries the computed percentage and arg2 the raw current frequency, so the
				// receiver can show both without another manager call.
				Message msg = mDtvMessageHandler.obtainMessage(
						12582916, scanningPercent, progress.getCurrFreq(), null);
				mDtvMessageHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void onChannelScanLock(TvProgram program) {
			Log.d(TAG, "onChannelScanLock()----->program:"+program.getStrName() + "   freq:"+program.getlFreq());
			if (mDtvMessageHandler != null) {
				// arg1 carries the program id and arg2 the frequency, cast from long to int so
				// that it fits the Message int field.
				Message msg = mDtvMessageHandler.obtainMessage(
						12582917, program.getiId(), (int)program.getlFreq(), null);
				mDtvMessageHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void onChannelScanFinish() {
			Log.d(TAG, "onChannelScanFinish()");
			if (mDtvMessageHandler != null) {
				// The finish message carries no payload; the receiver only needs the what code.
				Message msg = mDtvMessageHandler.obtainMessage(
						12582918, 0, 0, null);
				mDtvMessageHandler.sendMessage(msg);
			}
		}
    };

	/**
	 * Builds the table that registerListener and unRegisterListener use to turn a Message code
	 * into a HitvManager listener type.
	 */
	private static void initMessageMap()
	{
		// The null check means only the first call fills the map, so both register methods can
		// call this before every lookup.
		if (null != mMapMessage)
			return;

		// Keys are the same what codes the listener objects post; values are the listener types
		// passed to HitvManager, grouped by the switches below into player types and scan types.
		mMapMessage = new HashMap<Integer, Integer>();

		Log.d(TAG, "mMapMessage init= ");
		// signal status
		mMapMessage.put(new Integer(12582913),
				new Integer(65538));
		// scan start
		mMapMessage.put(
				new Integer(12582915),
				new Integer(131074));
		// scan progress
		mMapMessage
				.put(new Integer(12582916),
						new Integer(131075));
		// program found
		mMapMessage
				.put(new Integer(12582917),
						new Integer(131076));
		// scan finished
		mMapMessage.put(new Integer(
				12582918), new Integer(
				131077));
		// timing changed
		mMapMessage.put(new Integer(
				12582919), new Integer(
				65541));
		// source plug in
		mMapMessage.put(new Integer(12582920),
				new Integer(262145));
		// source plug out
		mMapMessage.put(new Integer(12582921),
				new Integer(262146));
		// PC auto adjust status
		mMapMessage
				.put(new Integer(12582928),
						new Integer(65542));

	}
	
	/**
	 * Every ATV wrapper below goes through this method, which asks the HitvManager singleton for
	 * the channel object on each call instead of caching it.
	 */
	public static AtvChannel getAtvChannelManager()
	{
		return HitvManager.getInstance().getAtvChannel();
	}
	
	/*-------- all interface about ATV channel prog begin -----*/
	/**
	 * 
	 * start auto scan with default frequent range.
	 * 
	 * @return 0 successfully, or failed.
	 */
	 public static int autoScan()
	 {
		 // Starts a scan without bounds; the range used is whatever the manager treats as its
		 // default.
		 Log.d(TAG, "autoScan() begin");
		 int iresult = 0; 
		 iresult = getAtvChannelManager().autoScan();
		 Log.d(TAG, "autoScan() end value = " + iresult);
		 return iresult;
	 }
	 
	 /**
	  * 
	  * start auto scan in a special frequent range between startFreq and endFreq.
	  * 
	  * @return 0 successfully, or failed.
	  */
	 public static int autoScan(long startFreq, long endFreq)
	 {
		 Log.d(TAG, "autoScan(long startFreq = " + startFreq + ", long endFreq = " + endFreq + ") begin");
		 int iresult = 0; 
		 // The bounds are passed straight through with no ordering or range check here, so any
		 // validation happens in the manager.
		 iresult = getAtvChannelManager().autoScan(startFreq, endFreq);
		 Log.d(TAG, "autoScan(long startFreq = " + startFreq + ", long endFreq = " + endFreq + ") end value = " + iresult);
		 return iresult;
	 }
	 
	 /**
	  * 
	  * start manual scan from current frequent, direction specified by bForward.
	  * 
	  * @return 0 successfully, or failed.
	  */
	  public static int manualScan(boolean bForward)
	  {
		  Log.d(TAG, "manualScan(boolean bForward  = " + bForward + ") begin");
		  int iresult = 0; 
		  // The direction flag is forwarded unchanged; progress, found-program and finish events
		  // for the scan reach the Handler through mOnChannelScanListener only if scan events are
		  // registered.
		  iresult = getAtvChannelManager().manualScan(bForward);
		  Log.d(TAG, "manualScan(boolean bForward  = " + bForward + ") end value = " + iresult);
		  
		  return iresult;
	  }
	  
	  /**
	   * 
	   * start manual scan for content between startFreq and endFreq.
	   * 
	   * @return 0 successfully, or failed.
	   */
	   public static int manualScan(long startFreq, long endFreq, boolean bForward)
	   {
		   Log.d(TAG, "manualScan(long startFreq = " + startFreq + ", long endFreq = " + endFreq + ", boolean bForward =" + bForward + ") begin");
		   int iresult = 0; 
		   // Bounded variant of the manual scan; bounds and direction go through unchanged, like
		   // the bounded auto scan.
		   iresult = getAtvChannelManager().manualScan(startFreq, endFreq, bForward);
		   Log.d(TAG, "manualScan(long startFreq = " + startFreq + ", long endFreq = " + endFreq + ", boolean bForward =" + bForward + ") end value = " + iresult);
		   
		   return iresult;
	   }
	   
	   /**
	    * 
	    * set the current frequent to freq.
	    * 
	    * @return 0 successfully, or failed.
	    */
	    public static int fineTune(long freq)
	    {
	    	Log.d(TAG, "fineTune(long freq = " + freq + ") begin");
	    	int iresult = 0;
	    	
	    	// Passes the target frequency straight to the manager and returns its status code
	    	// unchanged.
	    	iresult = getAtvChannelManager().fineTune(freq);
	    	Log.d(TAG, "fineTune(long freq = " + freq + ") end value = " + iresult);
	    	return iresult;
	   }
	    
	    /**
	     * 
	     * pause the auto or manual scan
	     * 
	     * @return 0 successfully, or failed.
	     */
	     public static int pauseScan()
	     {
	    	 Log.d(TAG, "endManualScan() begin");
	    	 int iresult = 0; 
	    	 // Pause and resume take no arguments and report only the manager's status code.
	    	 iresult = getAtvChannelManager().pauseScan();
	    	 Log.d(TAG, "endManualScan() end value = " + iresult);
	    	 
	    	 return iresult;
	     }
	     
	     /**
	      * 
	      * resume the auto or manual scan
	      * 
	      * @return 0 successfully, or failed.
	      */
	      public static int resumeScan()
	      {
	     	 Log.d(TAG, "endManualScan() begin");
	     	 int iresult = 0; 
	     	 iresult = getAtvChannelManager().resumeScan();
	     	 Log.d(TAG, "endManualScan() end value = " + iresult);
	     	 
	     	 return iresult;
	      }
	    
	    /**
	     * 
	     * end the manual scan
	     * 
	     * @return 0 successfully, or failed.
	     */
	     public static int endManualScan()
	     {
	    	 Log.d(TAG, "endManualScan() begin");
	    	 int iresult = 0; 
	    	 // Ends a manual scan, separate from exitScan below, which the manager is asked to
	    	 // apply to either scan type.
	    	 iresult = getAtvChannelManager().endManualScan();
	    	 Log.d(TAG, "endManualScan() end value = " + iresult);
	    	 
	    	 return iresult;
	     }
	     
	     /**
	      * 
	      * exit the auto or manual scan
	      * 
	      * @return 0 successfully, or failed.
	      */
	      public static int exitScan()
	      {
	     	 Log.d(TAG, "exitScan() begin");
	     	 int iresult = 0; 
	     	 iresult = getAtvChannelManager().exitScan();
	     	 Log.d(TAG, "exitScan() end value = " + iresult);
	     	 
	     	 return iresult;
	      }
	    
	    /**
	     * 
	     * remove all programs.
	     * 
	     * @return 0 successfully, or failed.
	     */
	     public static int clearAll()
	     {
	    	 Log.d(TAG, "clearAll() begin");
	    	 int iresult = 0; 
	    	 // Removes every stored program in the manager; the program numbers used by the
	    	 // per-program wrappers below then refer to an empty list.
	    	 iresult = getAtvChannelManager().clearAll();
	    	 Log.d(TAG, "clearAll() end value = " + iresult);
	    	 
	    	 return iresult;
	     }
	    
	    /**
	     * 
	     * delete a program specified by iProgNum.
	     * 
	     * @return 0 successfully, or failed.
	     */
	     public static int delete(int iProgNum)
	     {
	    	 Log.d(TAG, "delete() begin");
	    	 int iresult = 0; 
	    	 // iProgNum is passed unchanged; this wrapper does not check it against
	    	 // getAvailProgCount.
	    	 iresult = getAtvChannelManager().delete(iProgNum);
	    	 Log.d(TAG, "delete() end value = " + iresult);
	    	 
	    	 return iresult;
	     }
	    
	    /**
	     * 
	     * favorite a program specified by iProgram.
	     * 
	     * @return 0 successfully, or failed.
	     */
	     public static int favorite(int iProgram, boolean bFlag)
	     {
	    	 Log.d(TAG, "favorite(int number =" + iProgram + ", boolean bFlag = " + bFlag + ") begin");
	    	 int iresult = 0; 

	    	 // bFlag chooses whether the favourite mark is set or cleared; skip, rename and swap
	    	 // below follow the same pass-through pattern.
	    	 iresult = getAtvChannelManager().favorite(iProgram, bFlag);
	    	 Log.d(TAG, "favorite(int number =" + iProgram + ", boolean bFlag = " + bFlag + ") end value = " + iresult);
	    	 
	    	 return iresult;
	     }
	     
	     /**
	      * 
	      * lock a program specified by iProgram.
	      * 
	      * @return 0 successfully, or failed.
	      */
	      public static int lock(int iProgram, boolean bFlag)
	      {
	     	 Log.d(TAG, "Lock(int number =" + iProgram + ", boolean bFlag = " + bFlag + ") begin");
	     	 int iresult = 0; 

	     	 // The lock flag is sent to the manager's enableLock method, so "lock" here and
	     	 // "enableLock" in the manager name the same action.
	     	 iresult = getAtvChannelManager().enableLock(iProgram, bFlag);
	     	 Log.d(TAG, "Lock(int number =" + iProgram + ", boolean bFlag = " + bFlag + ") end value = " + iresult);
	     	 
	     	 return iresult;
	      }
	      
	      /**
	       * 
	       * rename a program specified by iProgram to new name "szName".
	       * 
	       * @return 0 successfully, or failed.
	       */
	       public static int rename(int iProgram, String szName)
	       {
	      	 Log.d(TAG, "rename(int number = " + iProgram + ", String name = " + szName + ") begin");
	      	 int iresult = 0; 

	      	 iresult = getAtvChannelManager().rename(iProgram, szName);
	      	 Log.d(TAG, "rename(int number = " + iProgram + ", String name = " + szName + ") end value = " + iresult);
	      	 
	      	 return iresult;
	       }
	       
	       /**
	        * 
	        * skip a program specified by iProgram.
	        * 
	        * @return 0 successfully, or failed.
	        */
	        public static int skip(int iProgram, boolean bFlag)
	        {
	       	 Log.d(TAG, "skip(int number = " + iProgram + ", boolean bFlag=" + bFlag + ") begin");
	       	 int iresult = 0; 

	       	 iresult = getAtvChannelManager().skip(iProgram, bFlag);
	       	 Log.d(TAG, "skip(int number = " + iProgram + ", boolean bFlag=" + bFlag + ") end value = " + iresult);
	       	 
	       	 return iresult;
	        }
	       
	       /**
	        * 
	        * swap the programs iProgram and iProgramNext.
	        * 
	        * @return 0 successfully, or failed.
	        */
	        public static int swap(int iProgram, int iProgramNext)
	        {
	       	 Log.d(TAG, "swap(int number1=" + iProgram + ", int number2=" + iProgramNext + ")  begin");
	       	 int iresult = 0; 

	       	 // Both program numbers go to the manager unchanged; their order in the call is the
	       	 // order the manager receives.
	       	 iresult = getAtvChannelManager().swap(iProgram, iProgramNext);
	       	 Log.d(TAG, "swap(int number1=" + iProgram + ", int number2=" + iProgramNext + ")  end value = " + iresult);
	       	 
	       	 return iresult;
	        }
	        
	         public static int progDown()
	         {
	        	 Log.d(TAG, "progDown() begin");
	        	 int iresult = 0; 
	        	 // progDown, progReturn and progUp step through programs relative to the current
	        	 // one and take no program number.
	        	 iresult = getAtvChannelManager().progDown();
	        	 Log.d(TAG, "progDown() end value = " + iresult);
	        	 return iresult;
	         }
	         
	         public static int progReturn()
	         {
	        	 Log.d(TAG, "progReturn() begin");
	        	 int iresult = 0; 
	        	 iresult = getAtvChannelManager().progReturn();
	        	 Log.d(TAG, "progReturn() end value = " + iresult);
	        	 
	        	 return iresult;
	         }
	         
	          public static int progUp()
	          {
	         	 Log.d(TAG, "progUp() begin");
	         	 int iresult = 0; 
	         	 
	         	 iresult = getAtvChannelManager().progUp();
	         	 Log.d(TAG, "progUp() end value = " + iresult);
	         	 
	         	 return iresult;
	          }
	          
	           public static int selectProg()
	           {
	          	 Log.d(TAG, "selectProg() begin");
	          	 int iresult = 0; 
	          	 // The overload without arguments leaves the choice of program to the manager; the
	          	 // next overload names it.
	          	 iresult = getAtvChannelManager().selectProg();
	          	 Log.d(TAG, "selectProg() end value = " + iresult);
	          	 
	          	 return iresult;
	           }
	           
	           public static int selectProg(int iProgNum)
	           {
	          	 Log.d(TAG, "selectProg(int number = " + iProgNum + ") begin");
	          	 int iresult = 0; 
	          	 // Selects by program number; the value is not range-checked here.
	          	 iresult = getAtvChannelManager().selectProg(iProgNum);
	          	 Log.d(TAG, "selectProg(int number = " + iProgNum + ") end value = " + iresult);
	          	 
	          	 return iresult;
	           }
	          
	           public static int getAvailProgCount()
	           {
	          	 Log.d(TAG, "getAvailProgCount() begin");
	          	 int iresult = 0; 
	          	 
	          	 // Returns the manager's count of available programs, which may differ from the
	          	 // size of getProgList if the manager filters entries.
	          	 iresult = getAtvChannelManager().getAvailProgCount();
	          	 Log.d(TAG, "getAvailProgCount() end value = " + iresult);
	          	 
	          	 return iresult;
	           }
	           
	           public static int getCurBand(long lFrequency)
	           {
	          	 Log.d(TAG, "getCurBand(long freq = " + lFrequency + ") begin");
	          	 int iresult = 0; 
	          	 iresult = getAtvChannelManager().getCurBand(lFrequency);
	          	 Log.d(TAG, "getCurBand(long freq = " + lFrequency + ") end value = " + iresult);
	          	 
	          	 return iresult;
	           }
	          
	            public static int getCurProgNumber()
	            {
	            	Log.d(TAG, "getCurProgNumber() begin");
	            	int iresult = 0; 
	            	
	            	iresult = getAtvChannelManager().getCurProgNumber();
	            	Log.d(TAG, "getCurProgNumber() end value = " + iresult);
	            	
	            	return iresult;
	            }
	            
	            public static int getCurrentFrequency()
	            {
	            	Log.d(TAG, "getCurrentFrequency() begin");
	            	int iresult = 0; 
	            	iresult = getAtvChannelManager().getCurrentFrequency();
	            	Log.d(TAG, "getCurrentFrequency() end value = " + iresult);
	            	
	            	return iresult;
	            }
	            
	            /**
	             * 
	             * Get the max frequent of ATV.
	             * 
	             * @return max frequency.
	             */
	             public static int getMaxTuneFreq()
	             {
	            	 Log.d(TAG, "getMaxTuneFreq() begin");
	            	 int iresult = 0;
	            	 
	            	 // Also called by onChannelScanProgress as the upper bound of the percentage
	            	 // calculation.
	            	 iresult = getAtvChannelManager().getMaxTuneFreq();
	            	 Log.d(TAG, "getMaxTuneFreq() end value = " + iresult);
	            	 return iresult;
	             }
	             
	             /**
	              * 
	              * Get the min frequent of ATV.
	              * 
	              * @return min frequency.
	              */
	              public static int getMinTuneFreq()
	              {
	             	 Log.d(TAG, "getMinTuneFreq() begin");
	             	 int iresult = 0; 
	             	 
	             	 // Lower bound used by onChannelScanProgress; the percentage is measured from
	             	 // this value.
	             	 iresult = getAtvChannelManager().getMinTuneFreq();
	             	 Log.d(TAG, "getMinTuneFreq() end value = " + iresult);
	             	 return iresult;
	              }

	              /**
	               * 
	               * get program information specified by iProgNum.
	               * 
	               * @return prog info of the selected program, or null if iProgNum is not positive.
	               */
	         	  public static AtvChannelNode getProgInfo(int iProgNum)
	         	  {
	                 // Converts one manager TvProgram into an AtvChannelNode, a plain holder that
	                 // callers can read without the vendor types.
	                 Log.d(TAG, "getProgInfo(int number = " + iProgNum + ") begin");
	                 
	         		 // Program numbers of zero or below return null without calling the manager,
	         		 // so callers must handle a null result.
	         		 if(iProgNum <= 0) {
	                     Log.d(TAG, "getProgInfo(int number = " + iProgNum + ") end progInfo = null");
	                     return null;
	         		 }	         		        
	         		 TvProgram progInfo = getAtvChannelManager().getProgInfo(iProgNum);

	         		 // Each field is copied from progInfo into a new node, so the node does not
	         		 // change if the TvProgram is modified later.
	         		 AtvChannelNode node = new AtvChannelNode();

	                 node.iId = progInfo.getiId();
	                 node.lFreq = progInfo.getlFreq();
	                 node.lFreqOffset = progInfo.getlFreqOffset();
	                 node.strName = progInfo.getStrName();
	                 // The audio, colour, MTS, flag and volume-compensation values live in the
	                 // channel attribute object, fetched again for each field.
	                 node.iAudioSys = progInfo.getStChannelAttr().getiAudioSys();
	                 node.iMtsMode = progInfo.getStChannelAttr().getiMtsMode();
	                 node.iColorSys = progInfo.getStChannelAttr().getiColorSys();
	                 node.iColorSysOriginal = progInfo.getStChannelAttr().getiColorSysOriginal();
	                 node.bAft = progInfo.getStChannelAttr().isbAft();
	                 node.bSkip = progInfo.getStChannelAttr().isbSkip();
	                 node.bHide = progInfo.getStChannelAttr().isbHide();
	                 node.bLock = progInfo.getStChannelAttr().isbLock();
	                 node.bFavorite = progInfo.getStChannelAttr().isbFavorite();
	                 node.iVolComp = progInfo.getStChannelAttr().getiVolComp();
	         		  
	                 // The log prints the TvProgram's own toString, not the node being returned.
	                 Log.d(TAG, "getProgInfo(int number = " + iProgNum + ") end value = " + progInfo);
	         		  return node;
	         	  }

	         	 /**
	              * 
	              * get program list.
	              * 
	              * @return program list of ATV.
	              */
	         	  public static ArrayList<AtvChannelNode> getProgList()
	         	  {
	         		   // Builds a new list on each call; the same field copy as getProgInfo is
	         		   // applied to every TvProgram the manager returns.
	         		   ArrayList<AtvChannelNode>   prog_list = new ArrayList<AtvChannelNode>() ;
	         		   
	         		   Log.d(TAG, "getProgList() begin");
	         		   
	         		   ArrayList<TvProgram> allProgList = getAtvChannelManager().getProgList();
	         		   
	         		   // If the manager returns an empty list the loop does not run and an empty
	         		   // list is returned.
	         		   int progCount = allProgList.size();
	         		   for (int i = 0; i < progCount; i++) {
	         			   
	         			   AtvChannelNode node = new AtvChannelNode();
	         			   
	         			   TvProgram program = allProgList.get(i);
	         			   
	         			   node.iId = program.getiId();
	         			   node.lFreq = program.getlFreq();
	         			   node.lFreqOffset = program.getlFreqOffset();
	         			   node.strName = program.getStrName();
	         			   node.iAudioSys = program.getStChannelAttr().getiAudioSys();
	         			   node.iMtsMode = program.getStChannelAttr().getiMtsMode();
	         			   node.iColorSys = program.getStChannelAttr().getiColorSys();
	         			   node.iColorSysOriginal = program.getStChannelAttr().getiColorSysOriginal();
	         			   node.bAft = program.getStChannelAttr().isbAft();
	         			   node.bSkip = program.getStChannelAttr().isbSkip();
	         			   node.bHide = program.getStChannelAttr().isbHide();
	         			   node.bLock = program.getStChannelAttr().isbLock();
	         			   node.bFavorite = program.getStChannelAttr().isbFavorite();
	         			   node.iVolComp = program.getStChannelAttr().getiVolComp();
	         			   
	         			   // Nodes are appended in the manager's list order, so index i here
	         			   // matches index i of allProgList.
	         			   prog_list.add(node);
	         		   }

	         		   Log.d(TAG, "getProgList()) end. (prog count = " + progCount + ")");
	         		   return prog_list;
	         	  }
	         	  
	         	  public static int enableAFT(boolean bEnable)
	         	  {
	         		 Log.d(TAG, "enableAFT(boolean bEnable = " + bEnable + ") begin");
	         		 int iresult = 0; 
	         		 // Enables or disables the manager's AFT setting and returns its status code;
	         		 // isAFTEnable reads the same setting back.
	         		 iresult = getAtvChannelManager().enableAFT(bEnable);
	         		 Log.d(TAG, "enableAFT(boolean bEnable = " + bEnable + ") end value = " + iresult);
	         		 return iresult;
	         	  }

	         	  public static boolean isAFTEnable()
	         	  {
	         		  Log.d(TAG, "isAFTEnable() begin");
	         		  boolean bresult = false;
	         		  bresult = getAtvChannelManager().isAFTEnable();
	         		  Log.d(TAG, "isAFTEnable() end value = " + bresult);
	         		  
	         		  return bresult;
	         	  }
	         	  
	         	  public static int enableChangeMode(boolean bEnable)
	         	  {
	         		 Log.d(TAG, "enableChangeMode(boolean freezeMode= " + bEnable + ") begin");
	         		 int iresult = 0; 
	         		 // Sets the manager's change mode and returns its status code;
	         		 // isChangeModeEnable below reads it back.
	         		 iresult = getAtvChannelManager().enableChangeMode(bEnable);
	         		 Log.d(TAG, "enableChangeMode(boolean freezeMode= " + bEnable + ") end value = " + iresult);
	         		 return iresult;
	         	  }

	         	  public static boolean isChangeModeEnable()
	         	  {
	         		  Log.d(TAG, "isChangeModeEnable() begin");
	         		  boolean bresult = false;
	         		  bresult = getAtvChannelManager().isChangeModeEnable();
	         		  Log.d(TAG, "isChangeModeEnable() end value = " + bresult);
	         		  
	         		  return bresult;
	         	  }
	         	  
	         	  public static int setAudioSystem(int audioSystem) 
	              {
	            	  Log.d(TAG, "setAudioSystem(int audioSystem = " + audioSystem + ") begin");
	            	  int iresult = 0; 
	            	  // The audio-system value is forwarded as is; its meaning comes from the
	            	  // manager's constants.
	            	  iresult = getAtvChannelManager().setAudioSystem(audioSystem);
	            	  Log.d(TAG, "setAudioSystem(int audioSystem = " + audioSystem +  ") end value = " + iresult);
	            	  return iresult;
	              }
	              
	              public static int getAudioSystem( )
	              {
	            	  Log.d(TAG, "getAudioSystem() begin");
	            	  int iresult = 0; 
	            	  iresult = getAtvChannelManager().getAudioSystem();
	            	  Log.d(TAG, "getAudioSystem() end value = " + iresult);
	            	  return iresult;
	              }
	              
	              public static int setColorSystem(int colorSystem) 
	              {
	            	  Log.d(TAG, "setColorSystem(int colorSystem = " + colorSystem + ") begin");
	            	  int iresult = 0; 
	            	  // Same pass-through as the audio system, but for the colour system;
	            	  // getColorSystem below reads it back.
	            	  iresult = getAtvChannelManager().setColorSystem(colorSystem);
	            	  Log.d(TAG, "setColorSystem(int colorSystem = " + colorSystem +  ") end value = " + iresult);
	            	  return iresult;
	              }
	              
	              public static int getColorSystem( )
	              {
	            	  Log.d(TAG, "getColorSystem() begin");
	            	  int iresult = 0; 
	            	  iresult = getAtvChannelManager().getColorSystem();
	            	  Log.d(TAG, "getColorSystem() end value = " + iresult);
	            	  return iresult;
	              }
	              
			      /**
			       * Looks up the current program number, fetches that TvProgram and changes its
			       * original-colour-system attribute on the returned object; returns 0 whatever
			       * the lookup does.
			       */
			      public static int saveCurrentColorSystem(int colorSystem)
				  {
					  int iProgNum = getAtvChannelManager().getCurProgNumber();
					  TvProgram prog = getAtvChannelManager().getProgInfo(iProgNum);
					  prog.getStChannelAttr().setiColorSysOriginal(colorSystem);
					  
					   return 0;
				  }
				  
				  /**
				   * Reads the same attribute that saveCurrentColorSystem writes, for the program
				   * the manager reports as current.
				   */
				  public static int getCurrentColorSystem()
				  {
					  int iProgNum = getAtvChannelManager().getCurProgNumber();
					  TvProgram prog = getAtvChannelManager().getProgInfo(iProgNum);
					  return prog.getStChannelAttr().getiColorSysOriginal();
				  }
				  
				  /**
				   * Same pattern as saveCurrentColorSystem but changes the audio-system attribute
				   * of the current program, and it also returns 0 in every case.
				   */
				  public static int saveCurrentAudioSystem(int audioSystem)
				  {
					  int iProgNum = getAtvChannelManager().getCurProgNumber();
					  TvProgram prog = getAtvChannelManager().getProgInfo(iProgNum);
					  prog.getStChannelAttr().setiAudioSys(audioSystem);
					  
					   return 0;
				  }
				  
				  /**
				   * Reads the audio-system attribute of the current program, the field that
				   * saveCurrentAudioSystem writes.
				   */
				  public static int getCurrentAudioSystem()
				  {
					  int iProgNum = getAtvChannelManager().getCurProgNumber();
					  TvProgram prog = getAtvChannelManager().getProgInfo(iProgNum);
					  return prog.getStChannelAttr().getiAudioSys();
				  }
				  		

	                  public static int setVolOffset(int iProgNum, int iVolOffset)
	                  {
	                 	 Log.d(TAG, "setVolOffset(int programNo = " + iProgNum + ", int offset=" + iVolOffset + ") begin");
	                 	 int iresult = 0;
	                 	 
	                 	 // Unlike the current-program helpers above, the volume offset takes an
	                 	 // explicit program number and goes through the manager's own setter.
	                 	 iresult = getAtvChannelManager().setVolOffset(iProgNum, iVolOffset);
	                 	 Log.d(TAG, "setVolOffset(int programNo = " + iProgNum + ", int offset=" + iVolOffset + ") end value = " + iresult);
	                 	 
	                 	 return iresult;
	                  }
	                  
	                  public static int getVolOffset(int iProgNum)
	                  {
	                 	 Log.d(TAG, "getVolOffset(int programNo = " + iProgNum + ") begin");
	                 	 int iresult = 0;
	                 	 
	                 	 // Reads the offset for the given program number; getProgList and
	                 	 // getProgInfo expose a per-program iVolComp value too.
	                 	 iresult = getAtvChannelManager().getVolOffset(iProgNum);
	                 	 Log.d(TAG, "getVolOffset(int programNo = " + iProgNum + ") end value = " + iresult);
	                 	 
	                 	 return iresult;
	                  }
	                  
	                  
	                  public static int setMtsMode(int iMtsMode)
	                  {	
	                 	 // Unlike the other wrappers, this one logs nothing and returns the
	                 	 // manager's result directly.
	                 	 return getAtvChannelManager().setMtsMode(iMtsMode);
	                  }

	                  public static int enableFreeze(boolean bOnOff)
	                   {
	                  	 Log.d(TAG, "enableFreeze(boolean onOff = " + bOnOff + ") begin");
	                  	 int iresult = 0;
	                  	 
	                  	 // Freeze goes through HitvManager's picture object, not the ATV channel
	                  	 // object used everywhere else in this class.
	                  	 iresult = HitvManager.getInstance().getPicture().enableFreeze(bOnOff);
	                  	 Log.d(TAG, "enableFreeze(boolean onOff = " + bOnOff + ")  end value = " + iresult);
	                  	 
	                  	 return iresult;
	                   }
	                   
	                   public static boolean isFreezeEnable()
	                   {
	                  	 Log.d(TAG, "isFreezeEnable() begin");
	                  	 // Reads the freeze state from the same picture object used by
	                  	 // enableFreeze.
	                  	 boolean bres = HitvManager.getInstance().getPicture().isFreezeEnable();
	                  	 Log.d(TAG, "isFreezeEnable()  end value = " + bres);
	                  	 return bres;
	                   }
	                   
	                   /**
	                    * Registers one callback type. listenerID must be one of the what codes put
	                    * into mMapMessage, since the result is unboxed straight into an int.
	                    */
	                   public static int registerListener(int listenerID,Handler dtvMessageHandler) 
	                   {
	                	   // Ensures the map exists before the lookup; only the first call builds
	                	   // it.
	                	   initMessageMap();
	                	   
	        			   int listenerType = mMapMessage.get(listenerID);
	        			   
	        			   // The five player types share onPlayerListener and the four scan types
	        			   // share mOnChannelScanListener, so registering several types hands the
	        			   // same object to HitvManager several times.
	        			   switch(listenerType){
	        			   // player events
	        			   case 65538:
	        			   case 65542:
	        			   case 65541:
	        			   case 262145:
	        			   case 262146:
	        				   HitvManager.getInstance().registerListener(listenerType, onPlayerListener);
	        				   // Overwrites the shared Handler, so a later registration with a
	        				   // different Handler redirects events already registered by earlier
	        				   // callers.
	        				   mDtvMessageHandler = dtvMessageHandler;
	        				   break;
	        			   // channel scan events
	        			   case 131074:
	        			   case 131075:
	        			   case 131076:
	        			   case 131077:
	        				   HitvManager.getInstance().registerListener(listenerType, mOnChannelScanListener);
	        				   mDtvMessageHandler = dtvMessageHandler;
	        				   break;
	        			   default:
	        				   break;
	        			   }
	        			
	        			   // Returns 0 on every path; the result of HitvManager.registerListener
	        			   // is not checked.
	        			   return 0;
	        		   }
	                   
	                   /**
	                    * Reverses registerListener for one type with the same code lookup. The
	                    * shared Handler is left set, so types still registered keep posting to it.
	                    */
	                   public static int unRegisterListener(int listenerID) 
	                   {
	                	   initMessageMap();
	        			   int listenerType = mMapMessage.get(listenerID);
	        			   
	        			   switch(listenerType){
	        			   // player events
	        			   case 65538:
	        			   case 65542:
	        			   case 65541:
	        			   case 262145:
	        			   case 262146:
	        				   // Removes only this listener type; onPlayerListener stays
	        				   // registered for any other player types still on.
	        				   HitvManager.getInstance().unregisterListener(listenerType, onPlayerListener);
	        				   break;
	        			   // channel scan events
	        			   case 131074:
	        			   case 131075:
	        			   case 131076:
	        			   case 131077:
	        				   HitvManager.getInstance().unregisterListener(listenerType, mOnChannelScanListener);
	        				   break;
	        			   default:
	        				   break;
	        			   }
	        			   // Returns 0 on every path, matching registerListener.
	        			   return 0;
	        		   }
	                  
}
