/*
 * Persists the user's account, registration state, balance figures and a few counters in the
 * private "user" SharedPreferences. Every public accessor goes through one of the package-level
 * typed helpers, so each key is read with a fixed default and each write is committed before the
 * setter returns. Some accessors share state: isDoRegister reads the same key as isRegistering,
 * getSimnumTime and putSmsTime both use "smstime", and markDoLogin and markLogined are shorthands
 * over the islogin and newuser keys.
 */
package com.selroria.ipcall750.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.selroria.ipcall750.main.Runtimes;

import java.util.UUID;

/**
 * The user's account and state, kept in the "user" preferences.
 */
public final class UserSetting {
    UserSetting() {
    }

    /**
     * Looks the file up on every call instead of caching it, so Runtimes.getContext must already
     * return a context when any accessor first runs.
     */
    static SharedPreferences prefs() {
        return Runtimes.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    static void putString(String key, String value) {
        // commit writes the change synchronously before returning, so a read right after any put
        // sees the new value.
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

    // account

    public static String getUid() {
        return getString("uid", "");
    }

    public static void putUid(String uid) {
        putString("uid", uid);
    }

    public static String getPwd() {
        return getString("pwd", "");
    }

    public static void putPwd(String pwd) {
        putString("pwd", pwd);
    }

    public static String getBindnum() {
        return getString("bindnum", "");
    }

    public static void putBindnum(String num) {
        putString("bindnum", num);
    }

    public static String getCaller() {
        return getString("caller", "");
    }

    public static void putCaller(String num) {
        putString("caller", num);
    }

    /**
     * The device id sent as "uuid": made on first read and kept.
     */
    public static synchronized String getGuid() {
        // Synchronized on the class so two first reads cannot each make a different id and
        // overwrite one another; a missing or empty stored id triggers a new one. Example: the
        // first call stores a fresh random UUID string, and later calls read back that same
        // string.
        String guid = getString("guid", "");
        if (guid.length() == 0) {
            guid = UUID.randomUUID().toString();
            putString("guid", guid);
        }
        return guid;
    }

    public static String getVerifyWay() {
        return getString("verifyway", "");
    }

    public static String gettoken() {
        return getString("token", "");
    }

    // number fetch counters

    public static int getSimnumTime() {
        // Reads "smstime", the key putSmsTime writes, so the two form one counter despite their
        // names.
        return getInt("smstime", 0);
    }

    public static void putSmsTime(int times) {
        putInt("smstime", times);
    }

    public static int getWapTime() {
        return getInt("waptime", 0);
    }

    public static void putWapTime(int times) {
        putInt("waptime", times);
    }

    public static int getTmidTimes() {
        // Defaults to -1 rather than 0, so a caller can tell a counter never stored from one
        // stored as zero.
        return getInt("tmidtimes", -1);
    }

    public static void putTmidTime(int times) {
        putInt("tmidtimes", times);
    }

    // login and registration marks

    /**
     * A login was started; hintRegister then greets the user ("1").
     */
    public static void markDoLogin(boolean doLogin) {
        // true is stored as "1" and false as "0"; isLogin falls back to "0" when nothing was
        // stored.
        markIsLogin(doLogin ? "1" : "0");
    }

    public static String isLogin() {
        return getString("islogin", "0");
    }

    public static void markIsLogin(String isLogin) {
        putString("islogin", isLogin);
    }

    /**
     * The user is signed in, so no longer a new user.
     */
    public static void markLogined() {
        // Clears only the newuser flag; islogin and the account fields are left as they are.
        markNewUser(false);
    }

    public static boolean isNewUser() {
        return getBoolean("newuser", false);
    }

    public static void markNewUser(boolean newUser) {
        putBoolean("newuser", newUser);
    }

    public static boolean isRegistering() {
        return getBoolean("registering", false);
    }

    public static void markRegistering(boolean registering) {
        putBoolean("registering", registering);
    }

    /**
     * Same flag as isRegistering.
     */
    public static boolean isDoRegister() {
        return isRegistering();
    }

    // balance

    public static boolean isNeedBalance() {
        return getBoolean("needbalance", false);
    }

    public static void markisNeedBalance(boolean need) {
        putBoolean("needbalance", need);
    }

    public static String getBalance() {
        return getString("balance", "");
    }

    public static void putBalance(String json) {
        putString("balance", json);
    }

    public static String getCapitalValue() {
        return getString("capital", "");
    }

    public static void putCapitalValue(String value) {
        putString("capital", value);
    }

    public static String getGiftValue() {
        return getString("gift", "");
    }

    public static void putGiftValue(String value) {
        putString("gift", value);
    }

    public static String getVipValue() {
        return getString("vip", "");
    }

    public static void putVipValue(String value) {
        putString("vip", value);
    }

    /**
     * "1" when a new gift is to be shown, else "0".
     */
    public static String isNewGift() {
        return getString("newgift", "0");
    }

    public static void putNewGift(String newGift) {
        putString("newgift", newGift);
    }

    // misc

    public static boolean isupdateAPN() {
        return getBoolean("updateapn", false);
    }

    public static void markupdateAPN(boolean update) {
        putBoolean("updateapn", update);
    }

    /**
     * Time (ms) of the last promotion pull.
     */
    public static long gethours() {
        // Kept as a long so a millisecond time fits; 0 means nothing was stored yet.
        return prefs().getLong("hours", 0);
    }

    public static void puthours(long time) {
        prefs().edit().putLong("hours", time).commit();
    }
}
