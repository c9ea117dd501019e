package com.selroria.ipcall750.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.task.LoginTask;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;

/**
 * Login with an account (uid or bound number) and password. The ACCOUNT extra prefills the
 * account; success goes on to MainActivity.
 */
public class LoginActivity extends StatisticsActivity {
	EditText mAccountInput;
	EditText mPwdInput;
	LoginTask mLoginTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mAccountInput = (EditText) findViewById(R.id.login_account_edit);
		mPwdInput = (EditText) findViewById(R.id.login_pwd_edit);
		String account = getIntent().getStringExtra(RegisterManuActivity.ACCOUNT);
		if (Strings.notEmpty(account)) {
			mAccountInput.setText(account);
		}

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.login_getpwd_link).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, GetPwdActivity.class);
				intent.putExtra(RegisterManuActivity.ACCOUNT, mAccountInput.getText().toString());
				startActivity(intent);
			}
		});
	}

	void login() {
		String name = mAccountInput.getText().toString().trim();
		String pwd = mPwdInput.getText().toString();
		// The task refuses empty values, so they are told here.
		if (Strings.isEmpty(name) || Strings.isEmpty(pwd)) {
			ToastUtils.showShort(this, getString(R.string.login_empty));
			return;
		}
		mLoginTask = new LoginTask(this).execute(name, pwd, new LoginTask.Listener() {
			public void onSuccess() {
				// Finishes so that Back does not return to the login form.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}

			public void onCancelled() {
				if (mLoginTask != null && mLoginTask.isRunning()) {
					mLoginTask.cancel(true);
				}
			}

			public void onException(Exception e) {
				ToastUtils.showLong(LoginActivity.this, R.string.net_exception);
			}
		});
	}
}
