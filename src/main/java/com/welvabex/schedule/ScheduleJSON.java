/*
 * Works out which campaign templates should be on screen from a list of schedule entries and the
 * synced device time. updatetemplates drives it: checkScheduleTemplates decides whether the
 * showing set may have changed and, if so, rebuilds mShowingTemplates through loadActiveTemplates.
 * When a change is flagged, the list is re-sorted, each template's active flag is set from its
 * overlap mode, and a redraw, status update and log entry are triggered. mHasChanged, previoustime
 * and mShowingTemplates carry state between calls.
 */
package com.welvabex.schedule;

import com.welvabex.activities.BaseActivity;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.Template;
import com.welvabex.utils.DeviceTimeSync;
import com.welvabex.utils.LogDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ScheduleJSON {
	private static final String TAG = "ScheduleJSON";

	public String mScheDateEnds;
	public String mScheDateStarts;

	private long previoustime = 0;
	private String mCurrenShowingTmplName = "";
	
	public String mTmplShowing = "";
	
	public ArrayList<Template> mShowingTemplates = new ArrayList<Template>();
	
	public enum OverlapMode {
		NONE,
		SINGLE,
		LOOPING,
		CONCURRENT;

		/**
		 * Maps a stored integer to the enum by ordinal, e.g. 2 gives LOOPING; values past the last
		 * ordinal fall back to SINGLE.
		 */
		public static OverlapMode setValue(int val) {
			if (val < OverlapMode.values().length)
				return OverlapMode.values()[val];
			return OverlapMode.SINGLE;
		}
	}

	/**
	 * Raised whenever the showing set may need rebuilding; nothing in this class lowers it again.
	 */
	public volatile boolean mHasChanged = true;
	public int mNumLoopLayers = 0;
	
	private BaseActivity act;
	
	public ScheduleJSON(BaseActivity act) {
		this.act = act;
		mCurrenShowingTmplName = "";
	}
	
	public boolean hasLooping() {
		return mNumLoopLayers > 0;
	}
	
	public boolean hasActive() {
		return mShowingTemplates.size() > 0;
	}
	
	public ArrayList<Template> getShowingTemplates() {
		return new ArrayList<Template>(mShowingTemplates);
	}
	
	public void reset() {
		mCurrenShowingTmplName = "";
		mHasChanged = true;
	}
	
	private void loadActiveTemplates(ArrayList<ScheduleTime> schedules, long currenttime) {
		mShowingTemplates.clear();
		Iterator<ScheduleTime> iterator = schedules.iterator();
		while (iterator.hasNext()) {
			ScheduleTime sc = iterator.next();
			// Entries with mRequireSchedule 0 are never shown. A matching entry whose campaign is
			// missing or disabled is also removed from the caller's list.
			if (sc.mRequireSchedule != 0 && isInSchedule(sc, currenttime)) {
				Template campaign = AppConfig.APP_Context.getCampaign(sc.user_template_id);
				if (campaign != null && !campaign.isDisabled()) {
					campaign.setSchedule(sc);
					mShowingTemplates.add(campaign);
				}
				else {
					// Drop schedules whose campaign is missing or disabled
					iterator.remove();
				}
			}
		}
	}
	
	private void checkScheduleTemplates(ArrayList<ScheduleTime> schedules) {
		long currenttime = DeviceTimeSync.getTime();
		// Repeated calls within the same millisecond do nothing.
		if (currenttime == previoustime) return;
		
		// A jump of more than 60 s either way, e.g. 90000 ms between calls, is treated as a clock
		// change and forces a full reload.
		if (previoustime != 0 && Math.abs(previoustime - currenttime) > 60000)
		{
			mHasChanged = true;
		}
		previoustime = currenttime;
		// Once the contract has ended, nothing is shown.
		if (AppConfig.APP_Context.mInitializecheck.hasContractEnded(currenttime)) {
				if (mShowingTemplates.size() > 0) {
					mShowingTemplates.clear();
					mHasChanged = true;
				}
				return;
		}
		
		if (mHasChanged) {
			loadActiveTemplates(schedules, currenttime);
			return;
		}
		
		ArrayList<ScheduleTime> showingSchedule = new ArrayList<ScheduleTime>();
		
		// A showing template whose window has closed forces a reload.
		for (Template t : mShowingTemplates) {
			if (!isInSchedule(t.getSchedule(), currenttime)) {
				mHasChanged = true;
				break;
			}
			showingSchedule.add(t.getSchedule());
		}
		
		if (!mHasChanged) {
			for (ScheduleTime sche : schedules) {
				// ScheduleTime does not override equals, so this compares by object identity; any
				// other entry that has just entered its window forces a reload.
				if (!showingSchedule.contains(sche)) {
					if (isInSchedule(sche, currenttime)) {
						mHasChanged = true;
						break;
					}
				}
			}
		}
		
		if (mHasChanged) {
			loadActiveTemplates(schedules, currenttime);
		}
	}
	
	private boolean isInSchedule(ScheduleTime st) {
		return isInSchedule(st, DeviceTimeSync.getTime());
	}
	
	public boolean isInSchedule(ScheduleTime st, long currenttime) {
		// require_schedule 2 means always showing; otherwise the window is open at both ends, e.g.
		// start 1000 and end 2000 match only 1001 to 1999.
		return  st.mRequireSchedule == 2 || ((currenttime > st.mStartTime) && (currenttime < st.mEndTime));
	}
	
	public void updatetemplates(ArrayList<ScheduleTime> schedules) {
		// Captured before checkScheduleTemplates, which sets previoustime.
		boolean firstRun = previoustime == 0;
		checkScheduleTemplates(schedules);
		if (!mHasChanged) {
			act.triggerHandler(BaseActivity.MSG_ACTION.DRAWTEMPLATES);
			return;
		}
		// Calibrate the time here
		int mResetOffset = AppConfig.APP_Context.mInitializecheck.getDeviceInfo("reset_time_offset", 86400 * 365);
		if (DeviceTimeSync.checkTimeToServer(mResetOffset, AppConfig.APP_Context)) {
			DeviceTimeSync.resetTimeToServer(AppConfig.APP_Context);
			act.triggerHandler(1000L, BaseActivity.MSG_ACTION.PLAYER_STATUS);
			// Re-evaluates because the device clock has just been reset.
			checkScheduleTemplates(schedules);
		}
		
		Collections.sort(mShowingTemplates, new Comparator<Template>() {
			@Override
			public int compare(Template o1, Template o2) {
				// Highest ordering first, e.g. 2, 9, 5 becomes 9, 5, 2.
				return Integer.compare(o2.getOrdering(),o1.getOrdering());
			}
			
		});
		mNumLoopLayers = 0;
		{
			boolean hasSingle = false;
			for (Template t : mShowingTemplates) {
				boolean isActive = true;
				// Only the first SINGLE stays active, and LOOPING ones are counted but left
				// inactive. For sorted modes SINGLE, LOOPING, SINGLE, NONE the flags are true,
				// false, false, true, and mNumLoopLayers is 1.
				if (!hasSingle || t.getOverlapMode() != OverlapMode.SINGLE) {
					if (!hasSingle && t.getOverlapMode() == OverlapMode.SINGLE) {
						hasSingle = true;
					} else if (t.getOverlapMode() == OverlapMode.LOOPING) {
						++mNumLoopLayers;
						isActive = false;
					}
				}
				else
					isActive = false;
				
				t.setActive(isActive);
			}
		}
		act.triggerHandler(BaseActivity.MSG_ACTION.DRAWTEMPLATES);

		String showing = "";
		mTmplShowing = "";
		for (Template t : mShowingTemplates) {
			if (!showing.equals(""))
				showing += ", ";
			showing += t.name;
			if (!mTmplShowing.equals("")) {
				mTmplShowing += "|";
				mScheDateStarts += "|";
				mScheDateEnds += "|";
			}
			mTmplShowing += t.name;
		}
		// Status 2 means campaigns are showing, 4 means the contract has expired with nothing
		// showing, and 1 means nothing is showing. The status is logged only when the comma-joined
		// names change, on the first run, or while the contract is expired.
		if (!mCurrenShowingTmplName.equals(showing) || firstRun || AppConfig.APP_Context.mInitializecheck.contractExpired()) {
			if (mShowingTemplates.size() > 0) {
				BaseActivity.CURRENT_STATUS = 2;
				LogDevice.code(380, new String[] { AppConfig.APP_Context.mInitializecheck.getDeviceInfo("group_name", ""), showing });
			}
			else {
				if (AppConfig.APP_Context.mInitializecheck.contractExpired()) {
					BaseActivity.CURRENT_STATUS = 4;
					LogDevice.code(382, new String[] { AppConfig.APP_Context.mInitializecheck.getDeviceInfo("contract_end_date", ""), "No Active Campaign" });
				}
				else {
					BaseActivity.CURRENT_STATUS = 1;
					LogDevice.code(381, new String[] { AppConfig.APP_Context.mInitializecheck.getDeviceInfo("group_name", ""), "No Active Campaign" });
				}
			}
			act.triggerHandler(2000L, BaseActivity.MSG_ACTION.PLAYER_STATUS);
			
			if (AppConfig.APP_Context.mInitializecheck.getDeviceInfo("enable_screenshot", false)) {
				act.triggerHandler(10000L, BaseActivity.MSG_ACTION.SAVE_SCREENSHOT);
			}
		}
		mCurrenShowingTmplName = showing;
	}
}
