package com.telteren.android.tvapi.common;

import android.text.format.Time;

/**
 * <p>
 * DtvTime holds a date and time and supplies methods to get and set it, and to convert it to and from milliseconds.
 * </p>
 *
 */
public class DtvTime {
    private final int SECONDS_PER_HALF_MIN = 30;  /*!< seconds per half minute */
    private final int SECONDS_PER_MIN = 60;  /*!< seconds per minute */
    private final int SECONDS_PER_HOUR = 60 * 60;  /*!< seconds per hour */
    private final int SECONDS_PER_HALF_HOUR = 30 * 60;  /*!< seconds per half hour */
    private final int SECONDS_PER_DAY = 24 * 60 * 60;  /*!< seconds per day */
    private final int SECONDS_PER_WEEK = 7 * 24 * 60 * 60;  /*!< seconds per week */
    private final int MINS_PER_HOUR = 60;  /*!< minutes per hour */
    private final int HOURS_PER_DAY = 24;  /*!< hours per day */
    private final int DAYS_PER_WEEK = 7;  /*!< days per week */
    private final int SLEEP_TIMER_TIMEBASE = 10 * 60 * 1000;  /*!< sleep timer timebase in millisecond*/
    private final int MINUTE_TO_MS = 60 * 1000;  /*!< transform 1 minute to milliseconds */
    private final int SECOND_TO_MS = 1000;  /*!< transform 1 second to milliseconds */
    private final int SECOND_TO_US = 1000 * 1000;  /*!< transform 1 second to micro-seconds */
    private final int SECOND_TO_NS = 1000 * 1000 * 1000;  /*!< transform 1 second to nano-seconds */
    private final int SEC_THREADING_PENDING = Integer.MAX_VALUE;  /*!< maximum threading pending value */
    private final int DEFAULT_YEAR = 1970;
    private final int DEFAULT_MONTH = 1;
    private final int DEFAULT_DAY = 1;
    private final int DEFAULT_HOUR = 0;
    private final int DEFAULT_MIN = 0;
    private final int DEFAULT_SEC = 0;
    private final int SolarCal[] =
    { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    // cumulative days before each month: first 14 entries for common years, next 14 for leap years
    private final int SolarDays[] =
    { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365, 396, 0, 31, 60, 91,
	    121, 152, 182, 213, 244, 274, 305, 335, 366, 397 };

    /**The year date now.*/
    public int year = 1970;
    /**The month time now.The Jan to Dec display as 1-12.*/
    public int month = 1;
    /**The day of month time now.The range is value of days in the month, e.g. 31 days in Jan:1-31;28 days in Feb,29 in leap year: 1-29 */
    public int monthDay = 1;
    /**The hour time now.The hour of day begin with 0,so the range is 0-23.*/
    public int hour = 0;
    /**The minute time now.The minute of hour begin with 0,so the range is 0-59.*/
    public int minute = 0;
    /**The second time now.The second of minute begin with 0,so the range is 0-59.*/
    public int second = 0;
    /**The week day of the date.Display as 0-6.*/
    public int weekDay = 0;
    /**The number of days in the year: 365 or 366*/
    public int yearDay = 0;

    /**
     * Over all days of this year :365 or 366(in LeapYear).
     */
    private int GetDaysOfThisYear(int year) {
	// leap year
	if (GetLeap(year))
	    return 366;
	else
	    return 365;
    }

    /**
     * This year was a leap year
     * @return TRUE if this year was a leap year
     */
    private boolean GetLeap(int year) {
	// The 400 test must come before the 100 test: 2000 is a leap year, 1900 is not.
	if (year % 400 == 0) {
	    return true;
	} else if (year % 100 == 0) {
	    return false;
	} else {
	    if (year % 4 == 0) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    /**
     * Get the month total days
     * @param year
     *            Solar year
     * @param month
     *            Solar month
     * @return the days of month(this year ,this month), or 0 if month is out of range
     */
    private int GetDaysOfThisMonth(int year, int month) {
	if (month < 1 || month > 12)
	    return 0;
	// January is month 1.
	if (GetLeap(year) && month == 2)
	    return 29;
	else
	    return SolarCal[month - 1];
    }

    /**
     * get day of week in universal function
     * @param year
     *            Solar year
     * @param month
     *            Solar month
     * @param day
     *            day of month
     * @return day of week
     */
    private int GetDayOfWeek(int year, int month, int day) {
	int i = 0;
	int temp = 0;
	for (i = 1; i <= month - 1; i++)
	    temp += SolarCal[i - 1];

	// February 29 counts only for dates after February.
	if (GetLeap(year) && month > 2)
	    temp += 1;

	temp += day;
	// Adds the days of every earlier year, counted from year 1 of the proleptic Gregorian
	// calendar, in which January 1 of year 1 is a Monday.
	temp = (year - 1) / 4 + (year - 1) - (year - 1) / 100 + (year - 1) / 400
		+ temp;
	// The result is 0-6 with 0 as Sunday. For 1970/1/1 the total is 2447, and 2447 % 7 = 4, a
	// Thursday.
	i = temp % 7;
	return i;
    }

    /**
     * set Time object time to default system time
     *          [1970/1/1,0:0:0]
     */
    private void SetToDefaultSystemTime() {
	year = DEFAULT_YEAR;
	month = DEFAULT_MONTH;
	monthDay = DEFAULT_DAY;
	hour = DEFAULT_HOUR;
	minute = DEFAULT_MIN;
	second = DEFAULT_SEC;
    }

    /**
     * transform the date(in format of year month monthday hour min sec )to millisecond
     * @param ignoreDaylightSavingTime
     *            not used
     * @return return the date(in format of year month monthday hour min sec )
     *         corresponding millisecond value
     */
    public long toMillis(boolean ignoreDaylightSavingTime) {
	// Fields are read with no time zone offset, so they act as UTC, and the argument is not read.
	// 1970/1/2 0:0:0 gives 86,400,000.
	long s1 = 0;
	long s2 = 0;
	int year1 = year;

	s1 += second;
	s1 += minute * SECONDS_PER_MIN;
	s1 += hour * SECONDS_PER_HOUR;
	// The SolarDays index adds 14 in leap years, so March 2000 uses index 16, which holds 60. A
	// month below 1 throws ArrayIndexOutOfBoundsException.
	s1 += (monthDay - 1) * SECONDS_PER_DAY;

	// add days offset by months of this year
	s1 += SolarDays[month - 1 + (GetLeap(year) ? 1 : 0) * 14]
		* SECONDS_PER_DAY;

	// add days offset by counting the days of year since 1970 to this year
	while (year1 > 1970) {
	    // Only years from 1970 on are counted. A year before 1970 adds nothing.
	    year1--;
	    s1 += GetDaysOfThisYear(year1) * SECONDS_PER_DAY;
	}

	// timed by 1000 to covert to milliseconds
	s2 = s1 * 1000;

	// return result
	return s2;
    }

    /**
     * set Time object time by the time specifed in a
     *          DtvTime.
     * @param time
     *            the DtvTime to copy
     */
    public void set(DtvTime time) {
	second = time.second;
	minute = time.minute;
	hour = time.hour;
	monthDay = time.monthDay;
	month = time.month;
	year = time.year;

	// These are copied, not recomputed, so they match the date only if they matched it in the
	// source.
	weekDay = time.weekDay;
	yearDay = time.yearDay;
    }

    /**
     * set Time object time by the specifed time
     * @param second
     * @param minute
     * @param hour
     * @param monthDay
     * @param month
     * @param year
     */
    public void set(int second, int minute, int hour, int monthDay, int month,
	    int year) {
	this.second = second;
	this.minute = minute;
	this.hour = hour;
	this.monthDay = monthDay;
	this.month = month;
	this.year = year;

	// No range check is made, and weekDay and yearDay come from whatever values were passed.
	weekDay = GetDayOfWeek(year, month, monthDay);
	yearDay = GetDaysOfThisYear(year);
    }

    /**
     * monthDay-month-year, time of day set to 0:0:0
     * @param monthDay
     * @param month
     * @param year
     */
    public void set(int monthDay, int month, int year) {
	second = minute = hour = 0;
	this.monthDay = monthDay;
	this.month = month;
	this.year = year;

	weekDay = GetDayOfWeek(year, month, monthDay);
	yearDay = GetDaysOfThisYear(year);
    }

    /**
     * set Time object time corresponding the specifed millisecond
     * @param millis
     *            The millisecond we want to set
     */
    public void set(long millis) {
	// Sub-second milliseconds are dropped. Values below 1000, including negatives, leave 1970/1/1
	// 0:0:0, and weekDay and yearDay keep their earlier values, since only the six date fields are
	// reset.
	long tempSecond = millis / 1000;

	// first Set to default system time
	SetToDefaultSystemTime();

	// nothing more to extract for non-positive values
	if (tempSecond <= 0)
	    return;

	// extract each field
	second = (int) (tempSecond % (60));
	tempSecond -= second;
	minute = (int) ((tempSecond / 60) % (60));
	tempSecond -= minute * 60;
	hour = (int) ((tempSecond / 3600) % (24));
	tempSecond -= hour * 3600;
	// With seconds, minutes and hours removed, this is the number of whole days since 1970/1/1.
	int totalDays = (int) (tempSecond / (24 * 3600));

	// extract year /month first
	int daysOfYear = GetDaysOfThisYear(year);
	// Counts whole years from 1970. Afterwards totalDays is below the current year's length, so
	// the month loop stops by December and never reaches the 0 returned for month 13.
	while (totalDays >= daysOfYear) {
	    totalDays -= daysOfYear;
	    year++;
	    daysOfYear = GetDaysOfThisYear(year);
	}
	int daysOfMonth = GetDaysOfThisMonth(year, month);
	while (totalDays >= daysOfMonth) {
	    totalDays -= daysOfMonth;
	    month++;
	    daysOfMonth = GetDaysOfThisMonth(year, month);
	}

	// monthDay starts at 1, so the zero-based remainder is added. A count of 31 days since the
	// epoch gives month 2, monthDay 1.
	monthDay += totalDays;

	// weekday
	weekDay = GetDayOfWeek(year, month, monthDay);

	// yearday
	yearDay = GetDaysOfThisYear(year);

    }

    /**
     * set Time object to now time of the system
     */
    public void setToNow() {
	// Time.toMillis gives UTC epoch milliseconds and set(long) splits them with no offset, so the
	// fields come out in UTC, not local time.
	Time time = new Time();

	time.normalize(true);

	// retrieve current system time
	time.setToNow();

	// calculate the milli-second value from current system time
	long milli = time.toMillis(true);

	// call set(long milli) to set the milli-second value from now to this
	// DtvTime
	this.set(milli);
    }

    /**
     * return the date same with DtvTime in type Time
     * @return Time
     * @see android.text.format.Time
     */
    public Time getTime(){
	Time time = new Time();
	time.normalize(true);
	// Time.set(long) fills its fields in the Time object's own zone, so they can differ from this
	// object's UTC-style fields.
	time.set(toMillis(true));
	return time;
    }
}
