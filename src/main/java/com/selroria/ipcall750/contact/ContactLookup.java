package com.selroria.ipcall750.contact;

import android.content.Context;

/**
 * Holds the context contact queries run in.
 */
public class ContactLookup {
	final Context	mContext;

	ContactLookup(Context context) {
		mContext = context;
	}

	public static ContactLookup create(Context context) {
		return new ContactLookup(context);
	}
}
