/*
 * Shows the Balance handed over as a serializable extra, putting each value after its label
 * string.
 */
package com.selroria.ipcall750.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.vo.Balance;

/**
 * Shows the balance (account, base and gift amounts, VIP rank) handed over as INTENT_BALANCE.
 */
public class GiftActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_activity);
		Balance balance = (Balance) getIntent().getSerializableExtra("INTENT_BALANCE");
		// Without the extra there is nothing to show, so the screen closes at once.
		if (balance == null) {
			finish();
			return;
		}
		setText(R.id.gift_uid, R.string.gift_uid_label, String.valueOf(balance.getUid()));
		setText(R.id.gift_capital, R.string.gift_capital_label, String.valueOf(balance.getCapital()));
		setText(R.id.gift_gift, R.string.gift_gift_label, String.valueOf(balance.getGift()));
		setText(R.id.gift_vip, R.string.gift_vip_label, String.valueOf(balance.getVip()));
	}

	/**
	 * The value is appended directly after the label text, so any separator must be part of the
	 * label string.
	 */
	void setText(int viewId, int labelId, String value) {
		((TextView) findViewById(viewId)).setText(getString(labelId) + value);
	}
}
