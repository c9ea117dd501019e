package com.selroria.ipcall750.main;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.util.Exceptions;

/**
 * Build facts of the installed app: version, channel, SMS encoding table.
 */
public final class BuildConfig {
    BuildConfig() {
    }

    /**
     * The versionName of the package, "" when unknown.
     */
    public static String getAppVer() {
        Context ctx = Runtimes.getContext();
        try {
            String ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return ver == null ? "" : ver;
        } catch (PackageManager.NameNotFoundException e) {
            Exceptions.ignore(e);
            return "";
        }
    }

    public static String getChan() {
        return Runtimes.getContext().getString(R.string.channel);
    }

    /**
     * The 64-character alphabet the number-fetch SMS is encoded with.
     */
    public static String getBase64ForSms() {
        return Runtimes.getContext().getString(R.string.sms_base64);
    }
}
