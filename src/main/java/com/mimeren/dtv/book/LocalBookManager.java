/*
 * Checks booking tasks against the stream clock, then passes them to the player, which stores and
 * schedules them. Callers get a blank task from createTask(), fill it in, and pass it to add,
 * update, delete or the conflict lookup. A call that fails the local checks never reaches the
 * player and returns -2, or null for the list query. The reference time comes from the network
 * manager's TimeManager, which is captured once in the constructor.
 */
package com.mimeren.dtv.book;

import android.util.Log;

import com.mimeren.dtv.HiDtvMediaPlayer;
import com.mimeren.dtv.LocalDTV;
import com.selnelor.dtv.book.BookManager;
import com.selnelor.dtv.book.BookTask;
import com.selnelor.dtv.book.EnTaskCycle;
import com.selnelor.dtv.book.EnTaskType;
import com.selnelor.dtv.network.si.TimeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalBookManager extends BookManager {
    private static final String TAG = "LocalBookManager";
    private static int INVALID_PARAMETER_VALUE = -2;

    private TimeManager mTimeManager = null;
    private HiDtvMediaPlayer mHiDtvMediaPlayer = null;
    private LocalDTV mDTV = null;

    /**
     * Constructor
     * @param dtv
     *            LocalDTV
     **/
    public LocalBookManager(LocalDTV dtv) {
        Log.v(TAG, "LocalBookManager(LocalDTV localDTV,mContext mContext)");
        this.mHiDtvMediaPlayer = dtv.getHiDtvMediaPlayer();
        // Needs dtv.getNetworkManager() to be non-null, which holds only before dtv.release();
        // otherwise this line throws NullPointerException.
        this.mTimeManager = dtv.getNetworkManager().getTimeManager();
        mDTV = dtv;
    }

    @Override
    public int addTask(BookTask task) {
        // Stays at -2 when validation fails, so the player is never asked to store a rejected
        // task.
        int ret = INVALID_PARAMETER_VALUE;

        if (isParameterValid(task)) {
            logTask("addTask", task);
            ret = mHiDtvMediaPlayer.addTask(task);
        }

        Log.v(TAG, "addTask:ret = " + ret);
        return ret;
    }

    @Override
    public int clearAllTasks() {
        int ret = mHiDtvMediaPlayer.clearAllTasks();
        Log.v(TAG, "clearAllTasks:ret = " + ret);
        return ret;
    }

    @Override
    public BookTask createTask() {
        Log.v(TAG, "createTask()");
        return new LocalBookTask(mDTV);
    }

    @Override
    public int deleteTask(BookTask task) {
        int ret = INVALID_PARAMETER_VALUE;
        // Delete checks only for null and a non-negative id, not the start time, so tasks whose
        // start has already passed can still be removed.
        if (task != null && task.getId() >= 0) {
            logTask("deleteTask", task);
            ret = mHiDtvMediaPlayer.deleteTask(task);
        }
        Log.v(TAG, "deleteTask:ret = " + ret);
        return ret;
    }

    @Override
    public List<BookTask> findConflictTasks(BookTask task) {
        List<BookTask> value = null;
        if (isParameterValid(task)) {
            logTask("findConflictTasks", task);
            // Returns null when the task fails validation. The cast requires the player to return
            // an ArrayList or null; any other List type raises ClassCastException.
            value = (ArrayList<BookTask>) mHiDtvMediaPlayer.findConflictTasks(task);
        }

        return value;
    }

    @Override
    public List<BookTask> getAllTasks() {
        Log.v(TAG, "getAllTasks()");
        return mHiDtvMediaPlayer.getAllTasks();
    }

    @Override
    public BookTask getComingTask() {
        Log.v(TAG, "getComingTask()");
        return mHiDtvMediaPlayer.getComingTask();
    }

    @Override
    public BookTask getTaskByID(int Id) {
        Log.v(TAG, "getTaskByID(id = " + Id + ")");
        // A negative id returns null without querying the player.
        return Id >= 0 ? mHiDtvMediaPlayer.getTaskById(Id) : null;
    }

    @Override
    public int updateTask(BookTask task) {
        int ret = INVALID_PARAMETER_VALUE;
        // Also requires an id of at least 0, so a fresh task from createTask(), whose id is -1, is
        // rejected here until an id has been set.
        if (isParameterValid(task) && task.getId() >= 0) {
            logTask("updateTask", task);
            ret = mHiDtvMediaPlayer.updateTask(task);
        }
        Log.v(TAG, "updateCycleTask:ret = " + ret);
        return ret;
    }

    private void logTask(String function, BookTask task) {
        Log.v(TAG, function + "(task:ID = " + task.getId()
            + ",name = " + task.getName()
            + "channelID = " + task.getChannelId()
            + ",eventID = " + task.getEventId() + ")");
    }

    private boolean isParameterValid(BookTask task) {
        // Falls back to the device clock when the stream time is null. Otherwise the zone offset
        // is treated as seconds and subtracted: 12:00:00 with an offset of 3600 becomes 11:00:00,
        // so a start of 11:30 passes.
        Date currDate = mTimeManager.getTime();
        if (currDate == null) {
            currDate = new Date();
        } else {
            currDate.setTime(currDate.getTime() - mTimeManager.getTimeZone() * 1000L);
        }

        // The start date must be strictly later than currDate, so a start equal to it is rejected.
        // A duration of 0 is allowed, and UNKNOW counts as unset for both cycle and type.
        return task != null
            && task.getDuration() >= 0
            && task.getEventId() >= 0
            && task.getChannelId() >= 0
            && task.getStartDate() != null
            && currDate.before(task.getStartDate())
            && task.getCycle() != null && EnTaskCycle.UNKNOW != task.getCycle()
            && task.getType() != null && EnTaskType.UNKNOW != task.getType();
    }
}
