/*
 * Starts a phone call at once with ACTION_CALL, which needs the CALL_PHONE permission.
 */
package com.selroria.ipcall750.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PhoneUtils {
	PhoneUtils() {
	}

	/**
	 * Calls the number directly through the system dialer.
	 */
	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
