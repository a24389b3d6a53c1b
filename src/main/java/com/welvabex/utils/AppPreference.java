/*
 * Stores and reads app settings in one private SharedPreferences file named after the concrete
 * class of the given Context, so different Activities get separate stores. Reads go straight to
 * the preferences, while writes are staged on one shared editor: call edit() first, then the put,
 * remove or clear methods, then commit() to save. The static helpers open the same class-named
 * file on each call for one-off string reads, writes and a full clear.
 */
package com.welvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class AppPreference {

    private SharedPreferences pref;
    /**
     * Stays null until edit() runs, so any put, remove, clear or commit before that throws
     * NullPointerException.
     */
    private SharedPreferences.Editor editor;
    private static final String TAG = AppPreference.class.getSimpleName();

    public AppPreference(Context aContext) {
        int mode = Context.MODE_PRIVATE;
        // The file name is the runtime class name of the passed context, so an Activity and the
        // Application context read and write different files.
        pref = aContext.getSharedPreferences(aContext.getClass().getName(), mode);
    }

    /**
     * String support
     */
    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    /**
     * Boolean Support
     */
    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    /**
     * int support
     */
    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    /**
     * float support
     */
    public double getFloat(String key, float defValue) {
        // The stored value is a float and is widened to double on return.
        return pref.getFloat(key, defValue);
    }

    /**
     * long support
     */
    public long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    /**
     * list all
     */
    public Map<String, ?> getAll() {
        return pref.getAll();
    }

    /**
     * Must call edit() before other put operation
     */
    public void edit() {
        // Each call replaces the editor, so changes staged on the previous editor and not yet
        // committed are never written by a later commit().
        editor = pref.edit();
    }

    /**
     * String support
     */
    public Editor putString(String key, String value) {
        // Returns the underlying Editor so calls can chain; nothing is saved until commit().
        return editor.putString(key, value);
    }

    /**
     * int support
     */
    public Editor putInt(String key, int value) {
        return editor.putInt(key, value);
    }

    /**
     * long support
     */
    public Editor putLong(String key, long value) {
        return editor.putLong(key, value);
    }

    /**
     * float support
     */
    public Editor putFloat(String key, float value) {
        return editor.putFloat(key, value);
    }

    /**
     * Boolean support
     */
    public Editor putBoolean(String key, boolean value) {
        return editor.putBoolean(key, value);
    }

    /**
     * delete element
     */
    public Editor remove(String key) {
        return editor.remove(key);
    }

    /**
     * Clear Data All
     */
    public Editor clear() {
        // On commit, clear is applied before the puts on the same editor, so values put alongside
        // it survive.
        return editor.clear();
    }

    /**
     * Must call after all put operation
     */
    public boolean commit() {
        // Writes synchronously and returns false if the write fails; the editor is kept, so more
        // changes can be staged and committed again.
        return editor.commit();
    }

    /**
     * Leaves pref and editor null, so only the static helpers work from an instance made this way.
     */
    public AppPreference() {
    }

    public static String getPrefData(Context aContext, String key) {
        // Returns an empty string when the key is missing.
        return getPrefData(aContext, key, "");
    }

    public static String getPrefData(Context aContext, String key, String defValue) {
        // Uses the same class-based file name as the constructor, so a value saved through an
        // instance built with the same context type is visible here.
        SharedPreferences preferences = aContext.getSharedPreferences(aContext.getClass().getName(),
                Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void savePrefData(Context aContext, String key, String value) {
        try {
            // Any exception here is caught and ignored, so the caller gets no result telling it
            // whether the value was saved.
            Editor editor = aContext.getSharedPreferences(aContext.getClass().getName(),
                    Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();

        } catch (Exception e) {
        }

    }

    @SuppressWarnings("unused")
    public static void clearPrefData(Context aContext) {
        try {
            Editor editor = aContext.getSharedPreferences(aContext.getClass().getName(),
                    Context.MODE_PRIVATE).edit();
            // Removes every key in that context's class-named file only; other contexts' files are
            // untouched.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
        }

    }
}
