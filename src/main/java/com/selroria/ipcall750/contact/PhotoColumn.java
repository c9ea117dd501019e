package com.selroria.ipcall750.contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;

/**
 * Reads the photo of a contact.
 */
public class PhotoColumn {
	final Context	mContext;

	PhotoColumn(Context context) {
		mContext = context;
	}

	public static PhotoColumn create(Context context) {
		return new PhotoColumn(context);
	}

	/**
	 * The contact's photo, or null when it has none or it can't be read.
	 */
	public Bitmap query(long cid) {
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cid);
		InputStream in = null;
		try {
			in = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
			if (in == null) {
				return null;
			}
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
