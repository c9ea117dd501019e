package com.selroria.ipcall750.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alipay.android.app.AlipayService;
import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;

/**
 * Charge through the payment service: an amount and a pay button; the user is told whether the
 * payment went through.
 */
public class AlipyActivity extends StatisticsActivity {
	EditText mAmountInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipy_activity);
		mAmountInput = (EditText) findViewById(R.id.alipy_amount_edit);
		findViewById(R.id.alipy_pay_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});
	}

	void pay() {
		String amount = mAmountInput.getText().toString().trim();
		if (Strings.isEmpty(amount)) {
			ToastUtils.showShort(this, getString(R.string.alipy_empty));
			return;
		}
		if (AlipayService.pay(this, amount)) {
			ToastUtils.showLong(this, getString(R.string.alipy_paid));
			// The balance shown on the dial tab is fetched again.
			UserSetting.markisNeedBalance(true);
			finish();
		} else {
			ToastUtils.showLong(this, getString(R.string.alipy_unpaid));
		}
	}
}
