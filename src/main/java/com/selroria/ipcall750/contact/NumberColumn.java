package com.selroria.ipcall750.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone numbers of a contact, without the spaces and dashes.
 */
public class NumberColumn {
	final Context	mContext;

	NumberColumn(Context context) {
		mContext = context;
	}

	public static NumberColumn create(Context context) {
		return new NumberColumn(context);
	}

	/**
	 * The contact's numbers in the provider's order; empty when it has none.
	 */
	public List<String> query(long contactId) {
		List<String> numbers = new ArrayList<String>();
		Cursor c = mContext.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (c == null) {
			return numbers;
		}
		try {
			while (c.moveToNext()) {
				String number = c.getString(0);
				if (number != null && number.trim().length() > 0) {
					numbers.add(number.replace(" ", "").replace("-", ""));
				}
			}
		} finally {
			c.close();
		}
		return numbers;
	}
}
