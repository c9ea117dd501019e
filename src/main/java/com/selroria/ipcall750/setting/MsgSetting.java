package com.selroria.ipcall750.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.selroria.ipcall750.main.Runtimes;

/**
 * Message and new-item marks, kept in the "msg" preferences.
 */
public final class MsgSetting {
    MsgSetting() {
    }

    static SharedPreferences prefs() {
        return Runtimes.getContext().getSharedPreferences("msg", Context.MODE_PRIVATE);
    }

    static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean isNewMsg() {
        return prefs().getBoolean("newmsg", false);
    }

    /**
     * True: the charge page content is new, load it without the cache.
     */
    public static boolean isNewMsgView() {
        return prefs().getBoolean("newmsgview", false);
    }

    public static void setNewMsgView(boolean isNew) {
        putBoolean("newmsgview", isNew);
    }

    /**
     * Privilege text from the server, "" when none.
     */
    public static String getFavour() {
        return prefs().getString("favour", "");
    }

    /**
     * The umeng item's new mark shows until it is tapped once.
     */
    public static boolean isNewUmeng() {
        return prefs().getBoolean("newumeng", true);
    }

    public static void finishUmengTip() {
        putBoolean("newumeng", false);
    }

    public static int getPage() {
        return prefs().getInt("page", 0);
    }

    public static void putPage(int page) {
        prefs().edit().putInt("page", page).commit();
    }
}
