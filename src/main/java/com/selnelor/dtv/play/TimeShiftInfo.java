/*
 * Abstract time-shift status: begin and play times as Dates, record time as int.
 */
package com.selnelor.dtv.play;

import java.util.Date;

public abstract class TimeShiftInfo {
	public abstract Date getBeginTime();
	public abstract Date getPlayTime();
	public abstract int getRecordTime();
}
