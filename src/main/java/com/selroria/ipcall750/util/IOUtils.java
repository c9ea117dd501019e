package com.selroria.ipcall750.util;

public final class IOUtils {
	IOUtils() {
	}

	/** Turns CRLF and CR line ends into LF; null stays null. */
	public static String toUnixString(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}
}
