package com.selroria.ipcall750.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.selroria.ipcall750.main.Runtimes;

/**
 * Reads the current APN and switches the preferred one.
 */
@SuppressWarnings("deprecation")
public final class NetApnUtils {
	static final Uri	APN_URI			= Uri.parse("content://telephony/carriers");
	static final Uri	PREFER_APN_URI	= Uri.parse("content://telephony/carriers/preferapn");

	NetApnUtils() {
	}

	/**
	 * The current APN name in lower case, or "" when there is none.
	 */
	public static String get() {
		ConnectivityManager cm = (ConnectivityManager) Runtimes.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		String apn = info == null ? null : info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase();
	}

	/**
	 * Makes the APN row named newApn the preferred one. Nothing happens when there is no such row
	 * or the provider refuses (apps may not write APN settings on newer systems).
	 */
	public static void updateCurrentAPN(ContentResolver resolver, String newApn) {
		Cursor c = null;
		try {
			c = resolver.query(APN_URI, new String[] { "_id" }, "apn=?",
					new String[] { newApn }, null);
			if (c == null || !c.moveToFirst()) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("apn_id", c.getLong(0));
			resolver.update(PREFER_APN_URI, values, null, null);
		} catch (Exception e) {
			// SecurityException and the like: the APN stays as it is.
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
