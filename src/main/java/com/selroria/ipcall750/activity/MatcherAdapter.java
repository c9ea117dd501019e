package com.selroria.ipcall750.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selroria.ipcall750.R;

import java.util.List;

/**
 * The dial pad's contact hits: the name with the matched range highlighted, and the matched phone
 * with its range highlighted (else the first phone, plain). Rows follow the list's order.
 */
public class MatcherAdapter extends BaseAdapter {
	final LayoutInflater	mInflater;
	final List<Matcher>		mList;
	final int				mHighlight;

	@SuppressWarnings("deprecation")
	public MatcherAdapter(Context context, List<Matcher> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mHighlight = context.getResources().getColor(R.color.match_highlight);
	}

	@Override
	public int getCount() {
		// The contacts may not be loaded yet.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.matcher_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.matcher_item_name);
		TextView phone = (TextView) convertView.findViewById(R.id.matcher_item_phone);
		Matcher m = mList.get(position);

		name.setText(highlight(m.getName(), m.getNameStart(), m.getNameEnd()));

		List<String> phones = m.getPhones();
		Integer pos = m.getPhonePosition();
		if (pos != null && pos >= 0 && pos < phones.size()) {
			phone.setText(highlight(phones.get(pos), m.getPhoneStart(), m.getPhoneEnd()));
		} else {
			phone.setText(phones.isEmpty() ? "" : phones.get(0));
		}
		return convertView;
	}

	/**
	 * text with [start, end) in the highlight colour; an empty or bad range gives the plain text.
	 */
	CharSequence highlight(String text, int start, int end) {
		if (text == null) {
			return "";
		}
		if (start < 0 || start >= end || end > text.length()) {
			return text;
		}
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(mHighlight), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
}
