/*
 * Models one DVB-S satellite on top of the DTV player. Name, longitude and selection are cached
 * here, and each setter writes all of them together through editSatellite, changing the cache only
 * when the player returns 0. Transponders are TP objects that carry this satellite as parent; they
 * are registered with addTP, read back page by page with getTPList, and removed by id. Antenna,
 * tuner and scan status objects are created on first request and then reused, and scan control is
 * forwarded to the player's satellite search calls.
 */
package com.mimeren.dtv.network;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.channel.EnTableType;
import com.mimeren.dtv.hardware.LocalAntenna;
import com.mimeren.dtv.hardware.LocalTuner;
import com.selnelor.dtv.hardware.Antenna;
import com.selnelor.dtv.hardware.Tuner;
import com.selnelor.dtv.network.DVBSNetwork;
import com.selnelor.dtv.network.EnNetworkType;
import com.selnelor.dtv.network.Multiplex;
import com.selnelor.dtv.network.ScanStatus;
import com.selnelor.dtv.network.ScanType;

import java.util.ArrayList;
import java.util.List;

/**
* @brief 卫星网络提供对卫星相关业务的操作，包括频点。
*/
public class Satellite extends DVBSNetwork {
	
	private static final String TAG = "Satellite";
	
	/** 非法数值 */
	private static final int SATELLITE_ID_IVALIDATE = -1;
	/** 非法名称 */
	private static final String SATELLITE_NAME_INVALIDATE = "NoName";
	/** 卫星最大获取个数 */
	private static final int SATELITE_MAXGET_SIZE = 100;
	/** 卫星名称最大长度 */
	private static final int MAX_SATELLITE_NAME_LEN = 31;
	/** tplist最大申请长度 */
	private static final int TPLIST_MAX_SIZE= 200;
	/** tuderID非法ID */
	private static final int TUNER_ID_IVALIDATE = -1;
	/** 最小经度 */
	private static final int MIN_TUDE_VALUE = 0;
	/** 最大经度 */
	private static final int MAX_TUDE_VALUE = 3600;
	
	/**直接返回成功*/
	private static final int CMD_RETURN_VALUE_SUCCESS = 0;
	
	private String mName = SATELLITE_NAME_INVALIDATE;
	
	/** 所属的卫星id */
	private int mID = SATELLITE_ID_IVALIDATE;
	
	private int mLongitude = MIN_TUDE_VALUE;
	
	private boolean mIsSelect = false;

	/**
	 * Tuner id used for the scan status and the tuner object; the constructor without nTunerId
	 * leaves it at 0.
	 */
	private int mTunerID = 0;

	private List<Multiplex> mLstScanTPs = new ArrayList<Multiplex>();
		
	private HiDtvMediaPlayer mDtvPlayer = null;
	
	private Antenna mAntenna = null;
	
	private LocalScanStatus mLocalScanStatus = null;
	
	private LocalTuner mLocalTuner = null;
	
	/** 构造函数
	 */
	public Satellite(HiDtvMediaPlayer dtvPlayer, int iD, int nTunerId, int nLongitude,
			String sName, boolean bSelected) {
		mDtvPlayer		= dtvPlayer;
		mName 			= sName;
		mID 			= iD;
		mTunerID 		= nTunerId;
		mLongitude 		= nLongitude;
		mIsSelect 		= bSelected;
	}
	
	/** 默认构造函数
	 */
	public Satellite(HiDtvMediaPlayer dtvPlayer) {
		mDtvPlayer		= dtvPlayer;
	}
	
	/** 构造函数
	 */
	public Satellite(HiDtvMediaPlayer dtvPlayer, int iD, int nLongitude,
			String sName, boolean bSelected) {
		mDtvPlayer		= dtvPlayer;
		mName 			= sName;
		mID 		= iD;
		mLongitude 	= nLongitude;
		mIsSelect 	= bSelected;
	}
	
	@Override
	public int saveMultiplexes() {
		return mDtvPlayer.saveTable(EnTableType.TP);
	}

	
	@Override
	public int getLongitude() {
		return mLongitude;
	}

	@Override
	public int setLongitude(int latitude) {
		//判断输入经度值是否在[MIN_TUDE_VALUE ,MAX_TUDE_VALUE ]内
		int iRet = 0;
		// An unchanged value succeeds before the range check and without calling the player.
		// Otherwise the accepted range is 0 up to 3599: with 3600 the result is -1, with 3599 the
		// player is asked to edit and the cache follows only if it returns 0.
		if (mLongitude == latitude){
			iRet = CMD_RETURN_VALUE_SUCCESS;
		}
		else if (latitude < MIN_TUDE_VALUE || latitude >= MAX_TUDE_VALUE){
			iRet = -1;
		}else
		{
			iRet = mDtvPlayer.editSatellite(getID(), latitude, isSelected(), getName());
			if (iRet == 0) {
				mLongitude = latitude;
			}
		}
		return iRet;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public int setName(String name) {
		int iRet = 0;		
		if (name == null || name.length() == 0){
			Log.e(TAG, "==FAIL:set the satellite name is null"
					+ " name=" + name);
			iRet = -1;
		}else if (name.equals(mName)){
			//满足设置条件，值相等即成功不需要设置。
			iRet = 0;
		}else{
			// Truncation happens after the equality test, so a 40-character name whose first 31
			// characters equal the current name is still sent to the player, as those 31
			// characters.
			if (name.length()>MAX_SATELLITE_NAME_LEN) {
				name = name.substring(0, MAX_SATELLITE_NAME_LEN);
			}
			
			iRet = mDtvPlayer.editSatellite(getID(), getLongitude(), isSelected(), name);
			if (iRet == CMD_RETURN_VALUE_SUCCESS){
				// On success the name is read back from the player's deliver system with this id
				// rather than taken from the argument, so the cache holds what the player stored.
				mName = ((DVBSNetwork)mDtvPlayer.getDeliverSystemByID(getID())).getName();
			}
		}	
		
		return iRet;
	}
	/* (non-Javadoc)
	 * @see com.selnelor.dtv.network.Network#getID()
	 */
	@Override
	public int getID() {
		return mID;
	}
	
	public void setID(int formID) {
		mID = formID;
	}
	
	@Override
	public boolean isSelected() {
		return mIsSelect;
	}
	@Override
	public int setSelect(boolean isSelect) {
		int iRet = 0;
		if (isSelect == mIsSelect){
			iRet = CMD_RETURN_VALUE_SUCCESS;
		}
		else{
			iRet = mDtvPlayer.editSatellite(getID(), getLongitude(), isSelect, getName());
			if (iRet == CMD_RETURN_VALUE_SUCCESS) {
				mIsSelect = isSelect;
			}
		}
		return iRet;
	}
	@Override
	public Antenna getAntenna() {
		
		// The antenna is looked up in the player by satellite id on first use; if none is found, a
		// new LocalAntenna for this id is used. Either way it is cached, so later calls do not
		// query the player again.
		if (null == mAntenna) {
			mAntenna = mDtvPlayer.getAntenna(getID());
			if (null == mAntenna) {
				mAntenna = new LocalAntenna(mDtvPlayer, getID());
			}
		}
		return mAntenna;
	}
	
	@Override
	public Multiplex createMultiplex() {
		// A satellite without a valid id gets no TP. The new TP is empty and is returned only when
		// the player accepts it with 0; otherwise null.
		if (SATELLITE_ID_IVALIDATE != mID) {
			TP tp = new TP(mDtvPlayer, this);
			int iRet = mDtvPlayer.addTP(EnNetworkType.SATELLITE, mID, tp);
			if (iRet == CMD_RETURN_VALUE_SUCCESS) {
				return tp;
			}
		}
		
		return null;
	}

	@Override
	public Multiplex createTmpMultiplex() {
		TP tp = null;
		if (SATELLITE_ID_IVALIDATE != mID) {
			// Unlike createMultiplex, this TP is not added to the player.
			tp = new TP(mDtvPlayer, this);
		}
		return tp;
	}
	
	@Override
	public List<Multiplex> getMultiplexes() {
		List<Multiplex> lstMultiplexs = new ArrayList<Multiplex>();
		
		Log.i(TAG, "getMultiplexes deliver id =" + mID);
		int nCount = mDtvPlayer.getTPCountByDeliverID(getID());
		Log.i(TAG, "getMultiplexes nCount =" + nCount);
		int nCurPage = 0;
		// The count only decides whether to fetch at all; after the first page, each request
		// starts at the number of TPs already collected, and the loop ends on a null or empty
		// page. With 450 TPs and pages of up to 200, requests start at 0, 200, 400 and 450, the
		// last returning nothing.
		if (nCount > 0) {
			List<Multiplex> templist = mDtvPlayer.getTPList(EnNetworkType.SATELLITE, this, nCurPage * TPLIST_MAX_SIZE, TPLIST_MAX_SIZE);
			while (templist != null && templist.size() > 0 ) {
				lstMultiplexs.addAll(templist);
				templist = mDtvPlayer.getTPList(EnNetworkType.SATELLITE, this, lstMultiplexs.size(), TPLIST_MAX_SIZE);
			}
		}
		
		return lstMultiplexs;
	}
	
	@Override
	public Multiplex getMultiplexById(int id) {
		Multiplex multiplex = null;
		// Negative ids return null without a query; the lookup passes only the TP id, not this
		// satellite's id.
		if (id >= 0) {
			multiplex = mDtvPlayer.getTPByID(id);
		}
		return multiplex;
	}

	@Override
	public List<Multiplex> getPresetMultiplexes() {
		return null;
	}

	@Override
	public List<Multiplex> getScanMultiplexes() {
		return mLstScanTPs;
	}

	@Override
	public EnNetworkType getNetworkType() {
		return EnNetworkType.SATELLITE;
	}

	@Override
	public ScanStatus getScanStatues() {
		if (mTunerID == TUNER_ID_IVALIDATE) {
			return null;
		}
		
		if (null == mLocalScanStatus) {
			mLocalScanStatus = new LocalScanStatus(mDtvPlayer, mTunerID);
		}
		return mLocalScanStatus;
	}

	@Override
	public Tuner getTuner() {
		// Needs both a tuner id of 0 or more and a valid satellite id; the tuner is built once and
		// reused.
		if (mTunerID > TUNER_ID_IVALIDATE && SATELLITE_ID_IVALIDATE != mID) {
			
			if (mLocalTuner == null) {
				mLocalTuner = new LocalTuner(mDtvPlayer,mTunerID,mID);
			}
			return mLocalTuner;
		}
		return null;
	}
	public int getTunerID() {
		return mTunerID;
	}
	@Override
	public int pauseScan() {
		return mDtvPlayer.pauseSearch();
	}

	@Override
	public int removeMultiplex(Multiplex multiplex) {
		int iRet = -1;
		if (multiplex != null) {
			// Callers must pass a TP here, because any other Multiplex implementation fails the
			// cast with ClassCastException; a null argument returns -1.
			TP tp = (TP)multiplex;
		
			iRet = mDtvPlayer.removeTPByID(tp.getID());
		}
	
		return iRet;
	}

	@Override
	public int recoverMultiplexes() {
		// Both recovery methods restore every table, while saveMultiplexes saves only the TP
		// table.
		return mDtvPlayer.restoreTable(EnTableType.ALL);
	}
	@Override
	public int recoveryScanResult() {
		return mDtvPlayer.restoreTable(EnTableType.ALL);
	}

	@Override
	public int resumeScan() {
		return mDtvPlayer.resumeSearch();
	}

	@Override
	public int saveScanResult() {
		int iRet = -1;
		if (mDtvPlayer != null) {
			Log.e(TAG,"==saveScanResult==");
			iRet = mDtvPlayer.saveTable(EnTableType.ALL);
		}
		return iRet;
	}

	@Override
	public int startScan(ScanType type) {
		int iRet = -1;
		if (type == null) {
			Log.i(TAG, "FAIL,the param is null, type=");
			return -1;
		}
		// SINGLE_MULTI scans transponders through satelliteTPScan; ZONE is only logged and returns
		// -1; every other base type runs a whole-satellite scan.
		if (ScanType.EnBaseScanType.SINGLE_MULTI == type.getBaseType()) {
			Log.i(TAG, "startScan SINGLE_MULTI== ");
			iRet = mDtvPlayer.satelliteTPScan(this, type);
		} else if (ScanType.EnBaseScanType.ZONE == type.getBaseType()) {
			Log.e(TAG, "startScan zone== ");
		}else{
			Log.i(TAG, "startScan == ");
			iRet = mDtvPlayer.singleSatelliteScan(this, type);
		}
		return iRet;
	}

	/**直接调用接口停止*/
	@Override
	public int stopScan(boolean bSync) {
		Log.i(TAG, "stopScan== bSync=" + bSync);
		return mDtvPlayer.stopSearch(bSync);
	}

	@Override
	public void setScanMultiplexes(List<Multiplex> tpLists) {
		if (tpLists == null) {
			Log.e(TAG, "setScanMultiplexes tpLists is null");
		} else {
			this.mLstScanTPs = tpLists;
		}
	}
	
}
