/*
 * Records integer event codes with optional string values as one JSON object per line, appended to
 * logInfo.json in the directory from FileDetector.getDirLog. Every code overload funnels into the
 * full code method, which applies the enable switch and optional history deduplication before
 * calling writeLog. writeLog notifies both listeners, folds an exact repeat of the previous entry
 * into a rewritten last line with a count, and appends through writeLogFile. getLogFile owns the
 * file: it creates it lazily, tracks its line count and trims it. All of this state is static.
 */
package com.welvabex.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogDevice {
    public static final int FILE_LOG_GET = 0;
    public static final int FILE_LOG_DELETE = 1;
    public static final int FILE_LOG_REMOVE_LAST = 2;
    private static final String TAG = LogDevice.class.getName();
    private static final String Separator = System.getProperty("line.separator");
    /**
     * Parallel lists: mHistoryMsg holds, at the same index, the joined values recorded for the
     * code in mHistory.
     */
    private static ArrayList<Integer> mHistory = new ArrayList<>();
    private static ArrayList<String> mHistoryMsg = new ArrayList<>();
    private static File mLogFile;
    private static boolean enable = true;
    /**
     * Cached line count of the log file; 0 makes getLogFile recount from disk.
     */
    private static long mLineCount = 0;
    /**
     * Trimming threshold; 0 or less turns trimming off.
     */
    public static long MAX_LOGS = 0;
    private static JSONObject mLastLog = null;
    private static int mRepeated = 0;
    private static LoggingListener monitoring = null;
    private static LoggingListener backgroundMonitoring = null;

    public static void code(int code) {
        code(code, 0, false, new String[0]);
    }

    public static void code(int code, boolean allowHistory) {
        code(code, 0, allowHistory, new String[0]);
    }

    public static void code(int code, String... values) {
        code(code, 0, false, values);
    }

    public static void code(int code, int timeOffset, String... values) {
        code(code, timeOffset, false, values);
    }

    public static void code(int code, boolean allowHistory, String... values) {
        code(code, 0, allowHistory, values);
    }

    /**
     * timeOffset is added to DeviceTimeSync.getTime before the time is formatted. With
     * allowHistory, values are joined without a separator and the call is dropped when that text
     * equals the message stored at the first history entry for the same code, e.g. a second code 7
     * with "a" after the first is skipped. Values are written as JSON array text such as
     * ["a","b"]; no values give an empty message.
     */
    public static void code(int code, int timeOffset, boolean allowHistory, String... values) {
        if (!isEnable()) {
            return;
        }
        String message = "";
        // History Check
        if (allowHistory) {
            String value = "";
            if (values.length > 0) {
                value = TextUtils.join("", values);
            }
            if (mHistory.contains(code)) {
                int i = mHistory.indexOf(code);
                try {
                    if (value.equals(mHistoryMsg.get(i))) {
                        return;
                    }
                } catch (Exception ignored) {

                }
            }
            mHistoryMsg.add(value);
            mHistory.add(code);
        }

        if (values.length > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String vl : values) {
                jsonArray.put(vl);
            }
            message = jsonArray.toString();
        }

        if (ConfigSetting.DEBUG) {
            Log.d(TAG, TAG + ": " + code + " - " + message);
        }

        writeLog(DeviceTimeSync.getSqlTime(DeviceTimeSync.getTime() + timeOffset), code, message);
    }

    /**
     * Listeners are called before the file is touched, so they still see entries whose write
     * fails.
     */
    public static void writeLog(String logTime, int code, String message) {
        if (monitoring != null) {
            monitoring.onLogging(code, message, logTime);
        }
        if (backgroundMonitoring != null) {
            backgroundMonitoring.onLogging(code, message, logTime);
        }

        JSONObject log = new JSONObject();
        try {
            log.put("log_date", logTime);
            log.put("code", code);
            log.put("message", message);
        } catch (JSONException e) {
            Log.e(TAG, "writeLog: " + log.toString());
            e.printStackTrace();
        }

        // The comparison includes log_date, so only an entry with the same time string, code and
        // message counts as a repeat.
        if (JSONHandler.jsonEqual(mLastLog, log)) {
            mRepeated++;
        } else {
            mRepeated = 0;
            mLastLog = log;
        }

        String writeData = log.toString();
        if (mRepeated > 0) {
            // Drops the closing brace and appends the count: an entry ending in "message":""}
            // becomes ..."message":"","repeat":1}.
            writeData = writeData.substring(0, writeData.length() - 1) + ",\"repeat\":" + mRepeated + "}";
        }
        writeData += ",";
        // In repeat mode the previous line is deleted before appending, so three identical entries
        // leave one line carrying "repeat":2.
        writeLogFile(writeData, mRepeated > 0 ? FILE_LOG_REMOVE_LAST : FILE_LOG_GET);
    }

    public static void setListener(LoggingListener listener) {
        monitoring = listener;
    }

    public static void setBackgroundListener(LoggingListener listener) {
        backgroundMonitoring = listener;
    }

    public static void clearHistroy() {
        mHistory.clear();
        mHistoryMsg.clear();
    }

    public static void clearLogFile() {
        getLogFile(FILE_LOG_DELETE);
    }

    public static File getLogFile() {
        return getLogFile(FILE_LOG_GET);
    }

    /**
     * FILE_LOG_DELETE deletes the file, clears mLogFile and returns null; the next call rebuilds
     * the path with a zero count.
     */
    private static File getLogFile(int mode) {
        if (mLogFile == null) {
            mLineCount = 0;
            mLogFile = new File(FileDetector.getDirLog() + "/logInfo.json");
        }

        if (mLogFile.exists()) {
            if (mode == FILE_LOG_DELETE) {
                mLogFile.delete();
                mLogFile = null;
                return null;
            }

            // Recount and trimming never happen in the same call. With MAX_LOGS 1000 and a count
            // of 1001, deleteLines is called with 0 and 500, then the count is reread.
            if (mLineCount == 0) {
                mLineCount = CommonUtil.readLines(mLogFile);
            } else if (MAX_LOGS > 0 && mLineCount > MAX_LOGS) {
                CommonUtil.deleteLines(mLogFile, 0, (int) (MAX_LOGS / 2), Separator);
                mLineCount = CommonUtil.readLines(mLogFile);
            }

            if (mode == FILE_LOG_REMOVE_LAST && mLineCount >= 1) {
                CommonUtil.deleteLastLine(mLogFile);
                mLineCount--;
            }
        } else {
            try {
                mLineCount = 0;
                // For a missing file the parent directories are created first; an IOException is
                // printed and the file object is still returned.
                if (!mLogFile.getParentFile().exists()) mLogFile.getParentFile().mkdirs();
                mLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mLogFile;
    }

    private static void writeLogFile(String logData, int mode) {
        try {
            // Opens in append mode and writes one line per call; the count rises only after a
            // successful write, and an IOException drops the entry silently.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(getLogFile(mode), true)));
            out.print(logData + Separator);
            out.flush();
            out.close();
            mLineCount++;
        } catch (IOException ignored) {
        }
    }

    public static void setEnable(boolean enable) {
        LogDevice.enable = enable;
    }

    public static boolean isEnable() {
        return enable;
    }

    /**
     * Receives each entry before it is written, with the code, the JSON-array message text and the
     * formatted time, in that order.
     */
    public interface LoggingListener {
        void onLogging(int code, String value, String date);
    }
}
