// Stand-in for an outside push service (not rebuilt): a token request goes nowhere; no token arrives.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushReceiver {

    public static void getToken(Context context) {
    }
}
