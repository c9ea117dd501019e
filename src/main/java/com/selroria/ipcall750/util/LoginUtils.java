package com.selroria.ipcall750.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selroria.ipcall750.activity.LoginActivity;
import com.selroria.ipcall750.setting.UserSetting;

/**
 * Login checks. needsLogin is true when the user still has to log in.
 */
public class LoginUtils {

    /** true when no uid or no password is stored, i.e. a login is needed. */
    public static boolean needsLogin(Context context) {
        return TextUtils.isEmpty(UserSetting.getUid()) || TextUtils.isEmpty(UserSetting.getPwd());
    }

    public static void login(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts the login screen and closes the call screen. */
    public static void logininCallscreen(Activity activity) {
        login(activity);
        activity.finish();
    }
}
