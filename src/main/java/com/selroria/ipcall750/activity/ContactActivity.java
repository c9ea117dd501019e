/*
 * Loads the phone's contacts through the shared ContactLoader and fills the list once the loader's
 * listener reports completion; photos come from the shared PhotoCacher, whose listener this screen
 * sets again on every resume so that each newly loaded photo redraws the list. The adapter pairs
 * each contact with its section letter by list position. A tap looks up that contact's numbers
 * through NumberColumn and passes the id, name and numbers to ContactDetailActivity.
 */
package com.selroria.ipcall750.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.contact.ContactEntity;
import com.selroria.ipcall750.contact.ContactLoader;
import com.selroria.ipcall750.contact.NumberColumn;
import com.selroria.ipcall750.contact.PhotoCacher;
import com.selroria.ipcall750.util.Strings;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Contacts tab: the phone's contacts with their photos under section letters. A tap opens
 * ContactDetailActivity for that contact.
 */
public class ContactActivity extends ExitHintActivity {
	ListView mListView;
	ContactAdapter mAdapter;
	final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		mListView = (ListView) findViewById(R.id.contact_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list gets rows only after onContactLoadFinish has set mAdapter, so mAdapter
				// is set whenever a row can be tapped.
				openDetail(mAdapter.getContact(position));
			}
		});
		ContactLoader loader = ContactLoader.getInstance();
		// The listener is set before startLoad, so it is already in place when the load finishes.
		loader.setListener(new ContactLoader.Listener() {
			public void onContactLoaded() {
				onContactLoadFinish();
			}
		});
		loader.startLoad(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The cacher keeps one listener; another screen may have taken it meanwhile.
		PhotoCacher.getInstance().setListener(new PhotoCacher.Listener() {
			public void onImageLoad(Long cid, Bitmap icon) {
				// Told on the loader's thread; the list is redrawn on the UI thread.
				mHandler.post(new Runnable() {
					public void run() {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/**
	 * Builds a new adapter from the loader's current lists. The empty view shows only when there
	 * are no contacts, and is hidden again otherwise.
	 */
	void onContactLoadFinish() {
		ContactLoader loader = ContactLoader.getInstance();
		// getView reads the letter at the same index as the contact, so both lists must have the
		// same length and order.
		mAdapter = new ContactAdapter(this, loader.getContacts(), loader.getAllFirstLetter());
		mListView.setAdapter(mAdapter);
		findViewById(R.id.contact_list_empty).setVisibility(
				mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	void openDetail(ContactEntity contact) {
		// The numbers are read when the row is tapped, not at load time, and go into the intent as
		// a String array.
		List<String> numbers = NumberColumn.create(this).query(contact.getId());
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("id", contact.getId());
		intent.putExtra("name", contact.getName());
		intent.putExtra("numbers", numbers.toArray(new String[numbers.size()]));
		startActivity(intent);
	}

	/**
	 * Holds the contacts and their letters as loaded, so both lists keep the same length and order.
	 */
	static class ContactAdapter extends BaseAdapter {
		final LayoutInflater inflater;
		final List<ContactEntity> contacts;
		final List<String> letters;
		final PhotoCacher photos = PhotoCacher.getInstance();
		final Drawable defaultIcon;

		ContactAdapter(Context context, List<ContactEntity> contacts, List<String> letters) {
			this.inflater = LayoutInflater.from(context);
			this.contacts = contacts;
			this.letters = letters;
			// Fetched once per adapter and shared by every row that has no cached photo.
			this.defaultIcon = photos.getDefaultContactIcon();
		}

		ContactEntity getContact(int position) {
			return contacts.get(position);
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A reused row keeps its old photo and letter, so the code below sets the name,
				// photo and letter on every call.
				convertView = inflater.inflate(R.layout.contact_activity_item, null);
			}
			TextView letter = (TextView) convertView.findViewById(R.id.contact_item_letter);
			ImageView photo = (ImageView) convertView.findViewById(R.id.contact_item_photo);
			TextView name = (TextView) convertView.findViewById(R.id.contact_item_name);

			ContactEntity contact = contacts.get(position);
			name.setText(contact.getName());
			// A null result means no cached photo, so the default icon is shown; when the photo
			// arrives, the cacher listener calls notifyDataSetChanged and this row is drawn again.
			Bitmap icon = photos.getPhotoById(contact.getId());
			if (icon == null) {
				photo.setImageDrawable(defaultIcon);
			} else {
				photo.setImageBitmap(icon);
			}
			// The letter shows on the first row of each section only.
			String cur = letters.get(position);
			// With letters A, A, B, rows 0 and 2 show their letter and row 1 hides it; an empty
			// letter is always hidden.
			String pre = position > 0 ? letters.get(position - 1) : null;
			if (Strings.notEmpty(cur) && !cur.equals(pre)) {
				letter.setText(cur);
				letter.setVisibility(View.VISIBLE);
			} else {
				letter.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
