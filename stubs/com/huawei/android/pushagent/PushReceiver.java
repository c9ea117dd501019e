// Stand-in for an outside push service (not rebuilt): it records token requests; no token arrives.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushReceiver {

    private static int sTokenRequests = 0;

    public static synchronized void getToken(Context context) {
        sTokenRequests++;
    }

    /** How many times a token was asked for. */
    public static synchronized int getTokenRequests() {
        return sTokenRequests;
    }
}
