// Stand-in for an outside payment service (billing, not rebuilt): every payment stays unpaid unless
// a test sets it paid.
package com.alipay.android.app;

import android.content.Context;

public class AlipayService {

    private static boolean sPaid = false;

    /** True only when a test has set payments paid. */
    public static synchronized boolean pay(Context context, String amount) {
        return sPaid;
    }

    /** For tests only. */
    public static synchronized void setPaidForTest(boolean paid) {
        sPaid = paid;
    }
}
