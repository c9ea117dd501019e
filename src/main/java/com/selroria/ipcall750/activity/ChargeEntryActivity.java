package com.selroria.ipcall750.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.RespHandler;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Charges the account with a prepaid card: the card kind (charge_type) comes from ChargeActivity
 * with its title and information, the user types card number and password.
 */
public class ChargeEntryActivity extends StatisticsActivity {
	int mType;
	EditText mCardInput;
	EditText mPwdInput;
	ChargeTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_entry_activity);
		mType = getIntent().getIntExtra("charge_type", 0);
		((TextView) findViewById(R.id.charge_entry_title)).setText(getIntent().getStringExtra("charge_title"));
		((TextView) findViewById(R.id.charge_entry_infor)).setText(getIntent().getStringExtra("charge_infor"));
		mCardInput = (EditText) findViewById(R.id.charge_entry_card_edit);
		mPwdInput = (EditText) findViewById(R.id.charge_entry_pwd_edit);
		findViewById(R.id.charge_entry_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	void submit() {
		String card = mCardInput.getText().toString().trim();
		String pwd = mPwdInput.getText().toString().trim();
		if (Strings.isEmpty(card) || Strings.isEmpty(pwd)) {
			ToastUtils.showShort(this, getString(R.string.charge_entry_empty));
			return;
		}
		// One charge at a time.
		if (mTask != null && mTask.isRunning()) {
			return;
		}
		mTask = new ChargeTask(Request.create().putReq("", "charge")
				.putReq("type", String.valueOf(mType))
				.putReq("card", card).putReq("cardpwd", pwd));
		mTask.execute(new Void[0]);
	}

	void onCharged(Response resp) {
		if (resp == null) {
			ToastUtils.showLong(this, R.string.net_exception);
			return;
		}
		// An error answer is shown by the handler and the form stays for correction.
		if (!new RespHandler(this, resp).handle()) {
			String reason = resp.getResp("reason");
			ToastUtils.showLong(this, Strings.notEmpty(reason) ? reason : getString(R.string.charge_entry_success));
			UserSetting.markisNeedBalance(true);
			finish();
		}
	}

	/** Posts the charge request off the main thread; a network failure gives a null answer. */
	class ChargeTask extends UserTask<Void, Void, Response> {
		final Request mReq;

		ChargeTask(Request req) {
			mReq = req;
		}

		@Override
		public Response doInBackground(Void... params) {
			try {
				return Session.post(mReq);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public void onPostExecute(Response resp) {
			if (!isCancelled() && !isFinishing()) {
				onCharged(resp);
			}
		}
	}
}
