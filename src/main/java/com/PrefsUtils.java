/*
 * Static helpers read and write simple values in two separate preference stores. The private file
 * named by PREF_NAME is addressed by any caller-supplied key. The default shared preferences hold
 * only three fixed keys: the JSON list of storage paths, an extension value and an all-video
 * value. The numbered get variants differ only in the default they return when a key is absent.
 * Every write uses commit, so it blocks until the value is stored.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefsUtils {

    /**
     * Name of the private preferences file used by every key-based getter and setter below.
     */
    private static final String PREF_NAME = "ConnectPreferences";
    /**
     * These three keys live in the default shared preferences, not the PREF_NAME file. A value
     * written by putStringPref under the same text is therefore not seen by getPrefPaths.
     */
    private static final String PREF_PATHS = "PREF_PATHS";
    private static final String PREF_EXTENTION = "PREF_EXTENTION";
    private static final String ALL_VIDEO = "ALL_VIDEO";

    /**
     * Returns 1 when the key has never been written. Reading a key that was stored as a string
     * with getInt throws ClassCastException.
     */
    public static int getIntPref(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * Returns the raw JSON text that VideoFetcher.loadSdcardPaths decodes. An empty string means
     * no paths have been saved.
     */
    public static String getPrefPaths(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PATHS, "");
    }

    /**
     * Writes to the same file and key space as every other put variant, so any matching get
     * variant can read the value back.
     */
    public static void putIntPref(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Returns 0 for an absent key, whereas getIntPref returns 1. Choosing the wrong variant
     * changes what a first run sees.
     */
    public static int getIntPref2(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static String getAllVideoPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ALL_VIDEO, "");


    }

    /**
     * Stores exactly as putIntPref does; the numbered put variants are interchangeable for
     * storage.
     */
    public static void putIntPref2(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Same storage as putStringPref, but without the log line.
     */
    public static void putStringPref2(Context context, String key, String value) {
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getExtensionPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_EXTENTION, "");

    }

    /**
     * Returns the string "0" for an absent key.
     */
    public static String getStringPref(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "0");
    }

    public static void putIntPref3(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putStringPref3(Context context, String key, String value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 0.
     */
    public static int getIntPref3(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putIntPref4(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putStringPref4(Context context, String key, String value) {
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 20. The getters from here on step their defaults by 10: 30, 40, 50 and 60
     * for variants 5 to 8.
     */
    public static int getIntPref4(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 20);
    }

    public static void putIntPref5(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 30.
     */
    public static int getIntPref5(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 30);
    }

    public static void putIntPref6(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 40.
     */
    public static int getIntPref6(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 40);
    }

    public static void putIntPref7(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 50.
     */
    public static int getIntPref7(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 50);
    }

    public static void putIntPref8(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 60.
     */
    public static int getIntPref8(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 60);
    }

    public static void putIntPref9(Context context, String key, int value) {
        Log.e("Utils", "Saving:" + key + ":" + value);
        Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Absent key gives 0, the same as variants 2 and 3.
     */
    public static int getIntPref9(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Returns "1" for an absent key, while the other string getters return "0".
     */
    public static String getStringPref2(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "1");
    }

    /**
     * The value must be a JSON array of strings, because VideoFetcher decodes it with Gson into a
     * List of String.
     */
    public static void setPrefPaths(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_PATHS, value).commit();
    }

    public static void setAllVideoPref(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ALL_VIDEO, value).commit();
    }

    public static void setExtensionPref(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_EXTENTION, value).commit();
    }

    /**
     * VideoFetcher calls this with a storage path as the key. Because the default "0" counts as
     * enabled there, a path never written is treated as enabled.
     */
    public static String getStringPref3(Context context, String key) {
        Log.e("Utils", "Get:" + key);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "0");
    }

    /**
     * Same lookup and "0" default as getStringPref3, but without the log line.
     */
    public static String getStringPref4(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "0");
    }
}
