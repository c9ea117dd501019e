/*
 * Reads a raw resource fully into a string and logs read errors through Exceptions.ignore instead
 * of throwing them.
 */
package com.selroria.ipcall750.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled resources.
 */
public class ResourceUtils {

	Context mCtx;

	public ResourceUtils(Context context) {
		Contract.require(context != null, "context == null");
		mCtx = context;
	}

	/**
	 * The raw resource as UTF-8 text; "" when it cannot be read.
	 */
	public String getStringFromRawResource(int rawResId) {
		// This call is outside the try, so a Resources.NotFoundException for an unknown id reaches
		// the caller.
		InputStream in = mCtx.getResources().openRawResource(rawResId);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Exceptions.ignore(e);
			return "";
		} finally {
			try {
				// The stream is closed whether reading succeeded or not.
				in.close();
			} catch (IOException e) {
				Exceptions.ignore(e);
			}
		}
	}
}
