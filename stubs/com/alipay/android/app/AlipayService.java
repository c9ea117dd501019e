// Stand-in for an outside payment service (billing, not rebuilt): every payment stays unpaid unless
// a test sets it paid.
package com.alipay.android.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AlipayService {

    private static final List<String> sPayRequests = new ArrayList<String>();
    private static boolean sPaid = false;

    /** Records the requested amount; true only when a test has set payments paid. */
    public static synchronized boolean pay(Context context, String amount) {
        sPayRequests.add(amount);
        return sPaid;
    }

    /** For tests only. */
    public static synchronized void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** The amounts asked for so far, in order. */
    public static synchronized List<String> getPayRequests() {
        return new ArrayList<String>(sPayRequests);
    }
}
