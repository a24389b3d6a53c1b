/*
 * Hands out at most two LocalRecorder instances, each with record id 0 or 1, and tracks them in a
 * list that getAllRecorders returns directly. destroyRecorder removes a recorder only when it is
 * not running.
 */
package com.mimeren.dtv.record;

import android.util.Log;

import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.record.Recorder;
import com.selnelor.dtv.record.RecorderManager;

import java.util.ArrayList;
import java.util.List;

public class LocalRecorderManager extends RecorderManager
{
	private static final String TAG                            = "LocalPlayerManager";

	
	private LocalDTV mLocalDTV = null;
	private ArrayList<Recorder> mRecorderList = null;

	
	public LocalRecorderManager(LocalDTV localDTV)
	{
		mLocalDTV = localDTV;
		mRecorderList = new ArrayList<Recorder>();
	}
	
	@Override
	public Recorder createRecorder() 
	{
		
		Recorder recorder = null;

		// Recreates the list if it is null, although the constructor always sets it.
		if (null == mRecorderList)
		{
			mRecorderList = new ArrayList<Recorder>();
		}

		// at most two recorders at a time
		if (2 > mRecorderList.size())
		{
			int newPlayerID = obtainNewRecoedID();
			
			Log.v(TAG, "createRecorder:newPlayerID = " + newPlayerID);
			
			recorder = new LocalRecorder(mLocalDTV, newPlayerID);
			
			mRecorderList.add(recorder);

		}
		else
		{
			recorder = null;
		}


		return recorder;
	}

	/**
	 * Empty list gives 0. With entries, only the first is checked: id 0 gives 1, anything else
	 * gives 0. Example: two creates give ids 0 and 1; destroying 0 leaves 1, so the next create
	 * gets 0 again.
	 */
	private int obtainNewRecoedID()
	{
		int newRecoedID = 0;

		if (mRecorderList.size() > 0)
		{
			LocalRecorder recorderTemp = (LocalRecorder) mRecorderList
					.get(0);

			if (recorderTemp.getRecordID() == 0)
			{
				newRecoedID = 1;
			}
		}
		
		return  newRecoedID;

	}


	@Override
	public List<Recorder> getAllRecorders() 
	{
		// The live list is returned, so changes by the caller alter the manager's state.
		return mRecorderList;
	}

	@Override
	public int destroyRecorder(Recorder recorder) 
	{
		int ret = -3;
		
		if(null != recorder )
		{
			if(Recorder.EnStatus.RUNNING == recorder.getRecordStatus())
			{
				Log.v(TAG, "the recorder is running");
				ret = -2;
			}
			else
			{
				Log.v(TAG, "destroyRecorder:recorder != null.");
				if(mRecorderList.remove(recorder))
				{
					Log.v(TAG, "delete recorder success,reutrn 0.");
					ret = 0;
				}
				else
				{
					Log.v(TAG, "delete recorder failure,reutrn -1.");
					ret = -1;
				}
			}
		}
		else
		{
			Log.v(TAG, "destroyRecorder:recorder == null,return -2.");
			ret = -3;
		}
		
		return  ret;
	}
}
