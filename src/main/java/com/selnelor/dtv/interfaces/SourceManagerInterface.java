/*
 * Static wrappers that pass each call to the SourceManager taken from the HitvManager singleton,
 * holding no state of their own. Most methods forward their arguments and results unchanged.
 * setFullVideoWindow first resizes window 0 to full screen, then re-applies the current picture
 * aspect through PictureInterface.
 */
package com.selnelor.dtv.interfaces;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.SourceManager;
import com.selnelor.android.tvapi.vo.RectInfo;
import com.selnelor.android.tvapi.vo.TimingInfo;

import java.util.ArrayList;

/**
 * System source manager interface.
 */
public class SourceManagerInterface {

	public static final String TAG = "SourceManagerInterface";

	/**
	 * The manager is fetched from the singleton on every call, not cached, so each wrapper uses
	 * whatever instance HitvManager returns at that moment.
	 */
	public static SourceManager getSourceManager(){
		return  HitvManager.getInstance().getSourceManager();
	}

	/**
	 * isDVIMode
	 */
	public static boolean isDVIMode() {
		return getSourceManager().isDVIMode();
	}

	/* getAvailSourceList*/
    public static ArrayList<Integer> getAvailSourceList() {
		return getSourceManager().getAvailSourceList();
    }

    /* getSignalStatus*/
	public static int getSignalStatus() {
	    return getSourceManager().getSignalStatus();
	}

	/* getTimingInfo*/
	public static TimingInfo getTimingInfo() {
        return getSourceManager().getTimingInfo();
    }

	/* selectSource*/
	public static int selectSource(int source, int windowNo) {
	    return getSourceManager().selectSource(source, windowNo);
	}

	/* getSourceList*/
	public static ArrayList<Integer> getSourceList() {
	    return getSourceManager().getSourceList();
    }

	/* getCurSourceId*/
	public static int getCurSourceId() {
	    // Always asks for window 0, so any other window's source is never reported here.
	    return getSourceManager().getCurSourceId(0);
	}

	/* enableDualDisplay*/
	public static int enableDualDisplay(boolean enable) {
	    return getSourceManager().enableDualDisplay(enable);
	}

	/* getSelectSourceId*/
	public static int getSelectSourceId() {
	    return getSourceManager().getSelectSourceId();
	}

	/* deselectSource*/
	public static int deselectSource(int source, boolean forceDeselect) {
	    return getSourceManager().deselectSource(source, forceDeselect);
	}

	/* setWindowRect*/
	public static int setWindowRect(RectInfo rect, int windowID) {
	    return getSourceManager().setWindowRect(rect, windowID);
	}

	/**
	 * setFullVideoWindow.
	 */
	public static int setFullVideoWindow(){
	    // A fixed 1920x1080 rectangle at the origin, applied to window 0.
	    RectInfo rect = new RectInfo();
	    rect.setX(0);
	    rect.setY(0);
	    rect.setW(1920);
	    rect.setH(1080);
	    int ret = setWindowRect(rect,0);
	    // The current aspect is set again after the resize; the value returned comes only from
	    // this setAspect call, replacing the setWindowRect result.
	    ret =  PictureInterface.setAspect(PictureInterface.getAspect(), false);
	    return ret;
	}

}
