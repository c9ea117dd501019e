/*
 * Shows a modal dialog where the user enters the number that should receive calls, prefilled from
 * the stored caller number or, if that is empty, the bound number. On confirm, the text is checked
 * against three number patterns. A failure shows a toast and returns early, while a pass stores
 * the number through UserSetting and passes it to the listener's onOk. Cancel reports onCancel.
 * The listener field is replaced on each show call, so the callbacks reach the listener from the
 * latest call.
 */
package com.selroria.ipcall750.util;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.activity.BaseDialog;
import com.selroria.ipcall750.activity.BaseDialog.Builder;
import com.selroria.ipcall750.activity.BaseDialog.CancelListener;
import com.selroria.ipcall750.activity.BaseDialog.YesListener;
import com.selroria.ipcall750.setting.UserSetting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallerNumberSetter {
	private Listener listener;
	public void show(Context context, Listener listener){
		setListener(listener);
		showInputDialog(context);
	}
	
	/**
	 * A do-nothing listener stands in for null so the dialog callbacks can call it without null
	 * checks.
	 */
	private void setListener(Listener listener){
		if (listener != null){
			this.listener = listener;
		}else{
			this.listener = new NullListener();
		}
	}
	
	/**
	 * Patterns are tried in order: 0 plus 9–11 digits, 1 plus 10 digits, 00 plus 9–14 digits; e.g.
	 * "13800000000" fails the first and matches the second, while "12345" matches none and returns
	 * false.
	 */
	private boolean check(String phone) {// 判断终端用户输入的电话号码格式是否正确，可以为手机、小灵通、固话，其中小灵通的前4位区号不作验证
		Pattern pattern = Pattern.compile("^(0)\\d{9,11}$");// 普通固话
		Matcher matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			return true;
		}

		pattern = Pattern.compile("^(1)\\d{10}$");// 手机号
		matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			return true;
		}

		pattern = Pattern.compile("^(00)\\d{9,14}$");// 国际长途，00开头
		matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 拨打号码输入框显示
	 */
	private void showInputDialog(final Context context) {
		View content = initInputView(context);
		final EditText editor = (EditText) content.findViewById(R.id.callersetter_dialog_edit);
		final Builder builder = new Builder(context)
				.setTitle(context.getString(R.string.calling_input_num));
		final BaseDialog dialog = builder.getDialog();
		// Called with false before the dialog is shown and with true only on the accept and cancel
		// paths, so a failed format check returns without that call.
		dialog.dismissDialog(false);
		builder.setYesListener(new YesListener() {
			@Override
			public void doYes() {
				String number = editor.getText().toString();
				if (number == null) {
					number = "";
				}
				boolean passFormatCheck = check(number);
				if (!passFormatCheck) {
					Toast.makeText(context, context.getString(R.string.number_format_err), Toast.LENGTH_LONG).show();
					// Returns without storing or notifying the listener, so the old stored number
					// is kept.
					return;
				}
				dialog.dismissDialog(true);
				UserSetting.putCaller(number);
				listener.onOk(number);
			}
		});
		builder.setCancelListener(new CancelListener() {
			@Override
			public void doCancel() {
				dialog.dismissDialog(true);
				listener.onCancel();
			}
		});
		LinearLayout linearlayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_content);
		// Replaces the builder's default content with the inflated input view.
		linearlayout.removeAllViews();
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		linearlayout.addView(content);
		// Not cancelable, so only the two buttons end the dialog through the listener paths above.
		dialog.setCancelable(false);
		dialog.show();
	}

	private View initInputView(Context context) {
		View content = LayoutInflater.from(context).inflate(
				R.layout.callersetter_dialog_item, null);
		final EditText editor = (EditText) content
				.findViewById(R.id.callersetter_dialog_edit);
		TextView message = (TextView) content
				.findViewById(R.id.callersetter_dialog_text);
		String num = UserSetting.getCaller();
		// Falls back to the bound number when no caller number has been saved.
		if(Strings.isEmpty(num)){
			num = UserSetting.getBindnum();
		}
		// Leaves the field empty when neither stored number has text.
		if (num.length() > 0 && !num.equals("")) {
			editor.setText(num);
		}
		// Requests a phone-number keypad for entry.
		editor.setInputType(InputType.TYPE_CLASS_PHONE);
		message.setText(context.getString(R.string.calling_answer_num));
		return content;
	}

	/**
	 * Ignores every callback; used when show is given a null listener.
	 */
	static class NullListener implements Listener{
		@Override
		public void onOk(String number) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onInputError() {
		}
	}
	
	/**
	 * onOk receives the number only after it has passed the format check and been stored.
	 */
	public interface Listener{
		void onOk(String number);
		void onCancel();
		void onInputError();
	}
}
