/*
 * Checks that the typed number is not blank and hands it to GetPasswordTask; the task's listener
 * closes the screen on success, shows a toast on a network error, or cancels the task.
 */
package com.selroria.ipcall750.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.task.GetPasswordTask;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;

import java.io.IOException;

/**
 * Password recovery: the server sends the password of the bound number by SMS. The ACCOUNT extra
 * prefills the number.
 */
public class GetPwdActivity extends StatisticsActivity {
	EditText mNumberInput;
	GetPasswordTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_pwd_activity);
		mNumberInput = (EditText) findViewById(R.id.getpwd_number_edit);
		// LoginActivity passes its account field here, so the user does not need to type the
		// number again.
		String account = getIntent().getStringExtra(RegisterManuActivity.ACCOUNT);
		if (Strings.notEmpty(account)) {
			mNumberInput.setText(account);
		}
		findViewById(R.id.getpwd_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPassword();
			}
		});
	}

	void getPassword() {
		String number = mNumberInput.getText().toString().trim();
		if (Strings.isEmpty(number)) {
			ToastUtils.showShort(this, getString(R.string.getpwd_empty));
			return;
		}
		// Each tap replaces mTask with the task returned by execute, so onCancelled acts on the
		// latest request.
		mTask = new GetPasswordTask(this).execute(number, new GetPasswordTask.Listener() {
			public void onSuccess() {
				ToastUtils.showLong(GetPwdActivity.this, getString(R.string.getpwd_sent));
				finish();
			}

			public void onCancelled() {
				// Cancels only a task that is still running; a finished task is left alone.
				if (mTask != null && mTask.isRunning()) {
					mTask.cancel(true);
				}
			}

			public void onException(IOException e) {
				ToastUtils.showLong(GetPwdActivity.this, R.string.net_exception);
			}
		});
	}
}
