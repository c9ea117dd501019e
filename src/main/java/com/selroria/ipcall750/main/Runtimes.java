package com.selroria.ipcall750.main;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * The application: keeps the application context for the static helpers.
 */
public class Runtimes extends Application {

    static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static class Sdk {

        public static boolean isEclairOrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
        }
    }
}
