package com.selroria.ipcall750.util;

import java.nio.charset.Charset;

/**
 * Base64 with a caller-given alphabet.
 */
public final class Base64 {
	Base64() {
	}

	/**
	 * Standard base64 ('=' padded) of the UTF-8 bytes of text, written with the 64 characters of
	 * table in place of A-Z a-z 0-9 + /.
	 */
	public static String encode(String text, String table) {
		Contract.require(text != null, "text == null");
		Contract.require(table != null && table.length() == 64, "table must have 64 characters");
		byte[] data = text.getBytes(Charset.forName("UTF-8"));
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xff;
			}
			out.append(table.charAt((n >> 18) & 63));
			out.append(table.charAt((n >> 12) & 63));
			out.append(i + 1 < data.length ? table.charAt((n >> 6) & 63) : '=');
			out.append(i + 2 < data.length ? table.charAt(n & 63) : '=');
		}
		return out.toString();
	}
}
