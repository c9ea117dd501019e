/*
 * Treats a null cursor and a cursor with zero rows alike as empty.
 */
package com.selroria.ipcall750.util;

import android.database.Cursor;

public final class CursorUtils {
	CursorUtils() {
	}

	public static boolean isEmpty(Cursor c) {
		return c == null || c.getCount() == 0;
	}
}
