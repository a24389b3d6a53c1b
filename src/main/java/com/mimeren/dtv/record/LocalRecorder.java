/*
 * Records a channel to a file by delegating every call to HiDtvMediaPlayer under a record id fixed
 * at construction. start checks its arguments, stores channel, file and a rounded duration, and
 * starts the player; getChannel, getRecordFile and getDuration return the stored values only while
 * the player reports the recording as running. stop clears the stored values and then asks the
 * player to stop.
 */
package com.mimeren.dtv.record;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.mimeren.dtv.hardware.LocalTuner;
import com.selnelor.dtv.channel.Channel;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.si.TimeManager;
import com.selnelor.dtv.record.PVREncryption;
import com.selnelor.dtv.record.Recorder;

import java.io.File;

public class LocalRecorder extends Recorder {

	private static final String TAG = "LocalRecorder";
	private static final int DEFAULT_RECORD_TIME = 60;
	/**
	 * Player status codes from 2 up to but excluding 4 count as running, i.e. 2 and 3.
	 */
	private static final int RUNNING_STATUS      = 2; 
	private static final int FINISHED_STATUS     = 4;
	
	private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
	private TimeManager mTimeManager = null;
    
	/**
	 * Identifies this recording slot in every player call and never changes after construction.
	 */
	private int          mRecordID   = -1;
	private File         mRecordFile = null;
	private int          mDuration   =-1;
	private Channel      mChannel    = null;
	
	public LocalRecorder(LocalDTV localDTV, int recordID)
	{
		Log.v(TAG, "LocalDTV construct");
		mHiDtvMediaPlayer=localDTV.getHiDtvMediaPlayer();
		mTimeManager = localDTV.getNetworkManager().getTimeManager();
		mRecordID = recordID;
	}
	
	/**
	 * Returns -1 without changing state for a negative duration or a null channel or file;
	 * otherwise returns the player's result. The fields are stored before the player call, so they
	 * stay set even when that call fails.
	 */
	public int start(Channel channel,File recordFile,int duration)
	{
		Log.v(TAG, "start()");
		int ret = -1;
		if(duration >= 0 && channel != null && recordFile != null)
		{
			int channelID = channel.getChannelID();
			mRecordFile = recordFile;
			mDuration = duration;
			// Durations of 1 to 59 are stored as 60, while 0 is kept as is. Example: 30 gives
			// mDuration 60, which the player receives.
			if (duration < DEFAULT_RECORD_TIME){
				if(duration > 0 ) mDuration = DEFAULT_RECORD_TIME;
			}
			mChannel = channel;
			
			ret = mHiDtvMediaPlayer.recordStart(mRecordID, channelID, recordFile.getAbsolutePath(), mDuration);
		}
		else
		{
			Log.e(TAG, "start error,please check the param");
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Same as the other start but passes the encryption settings to the player; the rounding of 1
	 * to 59 up to 60 applies here too.
	 */
	public int start(Channel channel,File recordFile,int duration,PVREncryption encrypt)
	{
		Log.v(TAG, "start()");
		int ret = -1;
		if(duration >= 0 && channel != null && recordFile != null)
		{
			int channelID = channel.getChannelID();
			mRecordFile = recordFile;
			mDuration = duration;
			if (duration < DEFAULT_RECORD_TIME){
				if(duration > 0 ) mDuration = DEFAULT_RECORD_TIME;
			}
			mChannel = channel;
			
			ret = mHiDtvMediaPlayer.recordStart(mRecordID, channelID, recordFile.getAbsolutePath(), mDuration, encrypt);
		}
		else
		{
			Log.e(TAG, "start error,please check the param");
			ret = -1;
		}
		
		return ret;
	}

	/**
	 * Null unless running, so after a recording finishes the channel is hidden although still held
	 * until stop.
	 */
	public Channel getChannel() 
	{
		Log.v(TAG, "getChannel()");
		
		Channel channel = null;
		if(EnStatus.RUNNING == getRecordStatus())
		{
			channel = mChannel;
		}
		
		return channel;
	}

	public File getRecordFile() 
	{
		Log.v(TAG, "getRecordFile()");
		File file = null;
		
		if(EnStatus.RUNNING == getRecordStatus())
		{
			file = mRecordFile;
		}
		
		return file;
	}

	/**
	 * The fields are cleared whatever the player returns.
	 */
	public int stop() 
	{
		Log.v(TAG, "stop()");
		mRecordFile = null;
		mDuration = -1;
		mChannel = null;
		return mHiDtvMediaPlayer.stopRecord(mRecordID);
	}

	/**
	 * Builds a new LocalTuner on each call; null when the player reports tuner -1.
	 */
	public Tuner getTuner() 
	{
		Log.v(TAG, "getTuner()");
		int tunerID = mHiDtvMediaPlayer.getRecordTuner(mRecordID);
		Tuner tuner = null;
	
		if(-1 != tunerID)
		{
			tuner = new LocalTuner(mHiDtvMediaPlayer, tunerID);
		}
		
		return tuner;
	}

	public int getAlreadyRecordTime() 
	{
		Log.v(TAG, "getAlreadyRecordTime()");
		return mHiDtvMediaPlayer.getAlreadyRecordTime(mRecordID);
	}

	public int getDuration() 
	{
		Log.v(TAG, "getDuration()");
		int duration = -1;
		if(EnStatus.RUNNING == getRecordStatus())
		{
			duration = mDuration;
		}
		
		return duration;
	}

	/**
	 * Maps the player's status to only two states. Example: 4 (finished) and any value below 2
	 * give UNSTART, while 2 or 3 give RUNNING.
	 */
	public EnStatus getRecordStatus() 
	{
		Log.v(TAG, "getRecordStatus()");
		int stautsValue =mHiDtvMediaPlayer.getRecordStatus(mRecordID);
		EnStatus status = EnStatus.UNSTART;

		if ((stautsValue < FINISHED_STATUS) && (stautsValue >= RUNNING_STATUS))
		{
			status = EnStatus.RUNNING;
		}
		
		return  status;
	}
	
	public int getRecordID()
	{
		Log.v(TAG, "getRecordID(recordID = " + mRecordID + ")");
		return mRecordID;
	}

}
