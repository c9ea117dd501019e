/*
 * Shows the number the code was sent to, checks that the code field is not blank, and passes
 * number and code to RegverifyTask. The listener either opens MainActivity, shows the server's
 * reason, shows a network error, or cancels the running task.
 */
package com.selroria.ipcall750.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.task.RegverifyTask;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;

import java.io.IOException;

/**
 * Second step of manual registration: the code the server sent to INTENT_NUMBER is typed in and
 * checked; success goes on to MainActivity.
 */
public class RegisterVerifyActivity extends StatisticsActivity {
	String mNumber;
	EditText mCodeInput;
	RegverifyTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_verify_activity);
		// If the extra is missing, the label shows no number and a null number is passed to the
		// task.
		mNumber = getIntent().getStringExtra("INTENT_NUMBER");
		((TextView) findViewById(R.id.verify_number_text)).setText(
				getString(R.string.verify_number_label) + (mNumber == null ? "" : mNumber));
		mCodeInput = (EditText) findViewById(R.id.verify_code_edit);
		findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verify();
			}
		});
	}

	void verify() {
		String code = mCodeInput.getText().toString().trim();
		if (Strings.isEmpty(code)) {
			ToastUtils.showShort(this, getString(R.string.verify_empty));
			return;
		}
		// mTask is replaced on each tap, so onCancelled cancels the latest verification.
		mTask = new RegverifyTask(this).execute(mNumber, code, new RegverifyTask.Listener() {
			public void onSuccess() {
				startActivity(new Intent(RegisterVerifyActivity.this, MainActivity.class));
				// Finishing this screen means Back from MainActivity does not return to the code
				// form.
				finish();
			}

			public void onFail(String reason) {
				// The failure reason from the task is shown as it is, and the form stays open so
				// the code can be typed again.
				ToastUtils.showLong(RegisterVerifyActivity.this, reason);
			}

			public void onException(IOException e) {
				ToastUtils.showLong(RegisterVerifyActivity.this, R.string.net_exception);
			}

			public void onCancelled() {
				if (mTask != null && mTask.isRunning()) {
					mTask.cancel(true);
				}
			}
		});
	}
}
