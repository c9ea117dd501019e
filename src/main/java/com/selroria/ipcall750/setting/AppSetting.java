/*
 * Static accessors over the "app" SharedPreferences file. Each getter reads and each setter writes
 * a single key, committing synchronously on the calling thread. Defaults differ by key: strings
 * start as "", counters as 0, firsthelp, firstboot and neednum as true, and guidepage, manureg and
 * updateapn as false. getServiceCall reads a string resource instead of a preference.
 */
package com.selroria.ipcall750.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.main.Runtimes;

/**
 * App state (number fetch, first-run marks, version hint), kept in the "app" preferences.
 */
public final class AppSetting {
    AppSetting() {
    }

    static SharedPreferences prefs() {
        // The file is looked up again on every call. Before Runtimes has stored the context,
        // getContext is null and this throws a NullPointerException.
        return Runtimes.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    static String getString(String key) {
        return prefs().getString(key, "");
    }

    static void putString(String key, String value) {
        // commit writes to disk before returning, so these setters block the caller, and a
        // following getter sees the new value at once.
        prefs().edit().putString(key, value).commit();
    }

    static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    // number fetch

    public static boolean isNeedNum() {
        // True on a fresh install, until markNeedNum(false) is stored.
        return getBoolean("neednum", true);
    }

    public static void markNeedNum(boolean need) {
        putBoolean("neednum", need);
    }

    public static int getNumTimes() {
        return getInt("numtimes", 0);
    }

    public static void setNumTimes(int times) {
        putInt("numtimes", times);
    }

    /**
     * GetNumTask.GET_NUM_NONE, GET_NUM_SMS or GET_NUM_URL; "" when unset.
     */
    public static String getNumPrio() {
        return getString("numprio");
    }

    public static void setNumPrio(String prio) {
        putString("numprio", prio);
    }

    public static String getNumSms() {
        return getString("numsms");
    }

    public static void setNumSms(String sms) {
        putString("numsms", sms);
    }

    public static String getNumUrl() {
        return getString("numurl");
    }

    public static void setNumUrl(String url) {
        putString("numurl", url);
    }

    public static boolean isManuReg() {
        return getBoolean("manureg", false);
    }

    public static void markManuReg(boolean manu) {
        putBoolean("manureg", manu);
    }

    // first-run marks

    public static boolean isFirstHelp() {
        return getBoolean("firsthelp", true);
    }

    public static void finishFirstHelp() {
        putBoolean("firsthelp", false);
    }

    public static boolean isFirstBoot() {
        return getBoolean("firstboot", true);
    }

    public static void finishFirstBoot() {
        putBoolean("firstboot", false);
    }

    /**
     * True once the guide pages have been closed.
     */
    public static boolean isGuidePage() {
        // Inverted against the other first-run marks: false until finishGuidePage stores true.
        return getBoolean("guidepage", false);
    }

    public static void finishGuidePage() {
        putBoolean("guidepage", true);
    }

    public static int getguideTimes() {
        return getInt("guidetimes", 0);
    }

    public static void setguideTimes(int times) {
        putInt("guidetimes", times);
    }

    // misc

    public static boolean isUpdateApn() {
        return getBoolean("updateapn", false);
    }

    public static void setUpdateApn(boolean update) {
        putBoolean("updateapn", update);
    }

    /**
     * "0" safe, "1" unsafe.
     */
    public static String getSafe() {
        // Empty until putSafe is called, so a fresh install returns neither "0" nor "1".
        return getString("safe");
    }

    public static void putSafe(String safe) {
        putString("safe", safe);
    }

    public static String getServiceCall() {
        // A string resource, so it can't be changed at run time through this class.
        return Runtimes.getContext().getString(R.string.service_call);
    }

    // newest version

    public static String getVerUrl() {
        return getString("verurl");
    }

    public static void putVerUrl(String url) {
        putString("verurl", url);
    }

    public static int getVerHint() {
        // 0 when nothing has been stored.
        return getInt("verhint", 0);
    }

    public static void putVerHint(int times) {
        putInt("verhint", times);
    }

    public static String getVerMsg() {
        return getString("vermsg");
    }

    public static void putVerMsg(String msg) {
        putString("vermsg", msg);
    }
}
