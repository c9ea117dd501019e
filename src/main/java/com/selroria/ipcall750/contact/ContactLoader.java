package com.selroria.ipcall750.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the phone's contacts that have a phone number, sorted by the pinyin of their names.
 * startLoad works synchronously: the listener has been told before it returns.
 */
public class ContactLoader {
	public interface Listener {
		void onContactLoaded();
	}

	static final ContactLoader	sInstance	= new ContactLoader();

	Listener					mListener;
	List<ContactEntity>			mContacts	= new ArrayList<ContactEntity>();
	List<String>				mLetters	= new ArrayList<String>();

	ContactLoader() {
	}

	public static ContactLoader getInstance() {
		return sInstance;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void startLoad(Context context) {
		final List<Item> items = new ArrayList<Item>();
		Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				Contacts.HAS_PHONE_NUMBER + "=?", new String[] { "1" }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String name = c.getString(1);
					if (name == null) {
						name = "";
					}
					String pinyin = PinyinUtil.toPinyin(context, name);
					items.add(new Item(new ContactEntity(c.getLong(0), name),
							pinyin == null ? name.toLowerCase() : pinyin.toLowerCase()));
				}
			} finally {
				c.close();
			}
		}
		// Letter sections first (A-Z, then '#'), then the pinyin inside a section.
		Collections.sort(items, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				int r = sortKey(a.letter) - sortKey(b.letter);
				return r != 0 ? r : a.pinyin.compareTo(b.pinyin);
			}
		});
		List<ContactEntity> contacts = new ArrayList<ContactEntity>();
		List<String> letters = new ArrayList<String>();
		for (Item item : items) {
			contacts.add(item.contact);
			letters.add(item.letter);
		}
		// New lists, so an adapter still holding the old ones keeps a consistent pair.
		mContacts = contacts;
		mLetters = letters;
		if (mListener != null) {
			mListener.onContactLoaded();
		}
	}

	public List<ContactEntity> getContacts() {
		return mContacts;
	}

	/**
	 * One upper-case section letter per contact, in the order of getContacts().
	 */
	public List<String> getAllFirstLetter() {
		return mLetters;
	}

	static int sortKey(String letter) {
		return "#".equals(letter) ? 'Z' + 1 : letter.charAt(0);
	}

	static class Item {
		final ContactEntity	contact;
		final String		pinyin;
		final String		letter;

		Item(ContactEntity contact, String pinyin) {
			this.contact = contact;
			this.pinyin = pinyin;
			char first = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
			this.letter = first >= 'a' && first <= 'z' ? String.valueOf((char) (first - 'a' + 'A')) : "#";
		}
	}
}
