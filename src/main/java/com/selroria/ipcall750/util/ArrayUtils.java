package com.selroria.ipcall750.util;

public final class ArrayUtils {
	ArrayUtils() {
	}

	/** A null array counts as empty. */
	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}
}
