package com.selroria.ipcall750.util;

import android.util.Log;

/**
 * For exceptions the app deliberately goes on after: they are only logged.
 */
public final class Exceptions {
	Exceptions() {
	}

	public static void ignore(Throwable e) {
		Log.w("Exceptions", "ignored: " + e, e);
	}
}
