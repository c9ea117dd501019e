/*
 * Application subclass whose onCreate stores the application context in a static field, read
 * through getContext by static helpers elsewhere. It also registers one observer on both the call
 * log and the contacts provider, and that observer only raises flags on DialActivity.
 */
package com.selroria.ipcall750.main;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.selroria.ipcall750.activity.DialActivity;

/**
 * The application: keeps the application context for the static helpers, and tells the dial tab
 * to reload when the phone's call log or contacts change.
 */
public class Runtimes extends Application {

    static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        sContext = getApplicationContext();
        // With a null Handler, onChange is called directly on the binder thread that delivers the
        // notification, not on the main thread.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Both registrations share this observer, so the uri's authority tells them apart:
                // a change under the call log sets the call-log flag, and any other change, from
                // contacts, sets the contact flag.
                if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                    DialActivity.isUpdateCallLog = true;
                } else {
                    DialActivity.isUpdateContact = true;
                }
            }
        };
        // Passing true also reports changes to any row or sub-path under the URI.
        getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, observer);
        getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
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
