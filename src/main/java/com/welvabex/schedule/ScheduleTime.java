/*
 * Parses one schedule entry from JSON: the template id, optional layer, overlap mode, requirement
 * flag, and start and end times as epoch milliseconds. ScheduleJSON reads these fields to decide
 * when the template is shown.
 */
package com.welvabex.schedule;

import com.welvabex.elementviews.Template;
import com.welvabex.utils.JSONHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ScheduleTime {
	@SuppressWarnings("unused")
	private static final String TAG = "ScheduleTime";

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public JSONObject mData;
	public boolean mHasLayer = false;
	public int mlayerIndex = 0;

	public final ScheduleJSON.OverlapMode mOverlapMode;
	public final long mStartTime, mEndTime;
	public int user_template_id = 0;
	public int mRequireSchedule = 1;

	private Template mTemplate;

	public ScheduleTime(JSONObject data) {
		mData = data;
		user_template_id = JSONHandler.getJsonParam(mData, "user_template_id", 0);
		mHasLayer = mData.has("sche_layer");
		mlayerIndex = JSONHandler.getJsonParam(mData, "sche_layer", 0);
		// A missing overlap_mode defaults to 1, which is SINGLE.
		mOverlapMode = ScheduleJSON.OverlapMode.setValue(JSONHandler.getJsonParam(mData, "overlap_mode", 1));
		mRequireSchedule = JSONHandler.getJsonParam(mData, "require_schedule", 1);
		// With require_schedule 2 the dates are ignored and both times are 0, since ScheduleJSON
		// treats such entries as always in schedule.
		if (mRequireSchedule != 2) {
			mStartTime = getTime(JSONHandler.getJsonParam(mData, "start_time", "0000-00-00 00:00:00"));
			mEndTime = getTime(JSONHandler.getJsonParam(mData, "end_time", "0000-00-00 00:00:00"));
		}
		else {
			mStartTime = 0;
			mEndTime = 0;
		}
	}

	/**
	 * Compares only the template id, so two entries for the same template with different windows
	 * count as the same.
	 */
	public boolean isSame(ScheduleTime other) {
		return user_template_id == other.user_template_id;
	}

	public void setTemplate(Template template) {
		mTemplate = template;
	}

	public Template getTemplate() {
		return mTemplate;
	}

	/**
	 * Parses in the JVM's default time zone using one shared formatter. Any unparseable string
	 * yields 0.
	 */
	public static long getTime(String datetime_str) {
		try {
			return dateFormat.parse(datetime_str).getTime();
		} catch (ParseException pe) {
			return 0;
		}
	}
}
