/*
 * Refreshes the uid and bound number from UserSetting on every resume and wires the entries for
 * password change, feedback, caller number and another login. Changing the password runs through a
 * BaseDialog whose buttons close it themselves: Yes checks both fields, closes the dialog and
 * starts ModifyTask, and on success the new password is stored in UserSetting.
 */
package com.selroria.ipcall750.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.ModifyTask;
import com.selroria.ipcall750.util.CallerNumberSetter;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * The "more" tab: the account (uid and bound number) and the entries for changing the password,
 * feedback, the caller number and logging in with another account.
 */
public class SettingActivity extends ExitHintActivity {
	/**
	 * Kept so that the task listener's onCancelled can cancel the request that is running.
	 */
	ModifyTask mModifyTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		findViewById(R.id.setting_modify_pwd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showModifyDialog();
			}
		});
		findViewById(R.id.setting_feedback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
			}
		});
		findViewById(R.id.setting_caller_number).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The setter saves the number itself; nothing more to do here.
				new CallerNumberSetter().show(SettingActivity.this, null);
			}
		});
		findViewById(R.id.setting_other_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// LoginActivity replaces the account; onResume then shows the new uid and number
				// when this tab returns.
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			}
		});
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
		// Read again on every return, e.g. after a login with another account.
		((TextView) findViewById(R.id.setting_uid)).setText(
				getString(R.string.setting_uid_label) + UserSetting.getUid());
		((TextView) findViewById(R.id.setting_bindnum)).setText(
				getString(R.string.setting_bindnum_label) + UserSetting.getBindnum());
	}

	/**
	 * Builds the password dialog from a layout holding the old and new password fields.
	 */
	void showModifyDialog() {
		View content = LayoutInflater.from(this).inflate(R.layout.setting_modify_pwd, null);
		final EditText oldPwd = (EditText) content.findViewById(R.id.setting_old_pwd);
		final EditText newPwd = (EditText) content.findViewById(R.id.setting_new_pwd);
		final BaseDialog.Builder builder = new BaseDialog.Builder(this)
				.setTitle(getString(R.string.setting_modify_pwd)).addView(content);
		// The dialog is taken before it is shown, so its close-on-click flag can be switched off
		// first.
		final BaseDialog dialog = builder.getDialog();
		// The buttons close the dialog themselves, so an empty field keeps it open.
		dialog.dismissDialog(false);
		builder.setYesListener(new BaseDialog.YesListener() {
			public void doYes() {
				String oldText = oldPwd.getText().toString();
				String newText = newPwd.getText().toString();
				if (Strings.isEmpty(oldText) || Strings.isEmpty(newText)) {
					ToastUtils.showShort(SettingActivity.this, getString(R.string.setting_pwd_empty));
					return;
				}
				// Sets the close-on-click flag back and closes the dialog before the request
				// starts; an empty field returns above and leaves the dialog open.
				dialog.dismissDialog(true);
				modifyPassword(oldText, newText);
			}
		});
		builder.setCancelListener(new BaseDialog.CancelListener() {
			public void doCancel() {
				// While the flag is off, the Cancel button does not close the dialog by itself, so
				// it is closed here.
				dialog.dismissDialog(true);
			}
		});
		dialog.show();
	}

	void modifyPassword(String oldPwd, final String newPwd) {
		// Only the new password is needed after the request, for UserSetting, so only that value
		// is declared final for the listener.
		mModifyTask = new ModifyTask(this).execute(oldPwd, newPwd, new ModifyTask.Listener() {
			public void onSuccess() {
				// The stored password follows the server's.
				UserSetting.putPwd(newPwd);
				ToastUtils.showLong(SettingActivity.this, getString(R.string.setting_modify_success));
			}

			public void onCancelled() {
				// Cancels only a request that is still running.
				if (mModifyTask != null && mModifyTask.isRunning()) {
					mModifyTask.cancel(true);
				}
			}

			public void onException(IOException e) {
				// A network error leaves the stored password unchanged.
				ToastUtils.showLong(SettingActivity.this, R.string.net_exception);
			}
		});
	}
}
