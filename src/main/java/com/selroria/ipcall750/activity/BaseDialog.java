package com.selroria.ipcall750.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroria.ipcall750.R;

/**
 * The app's own dialog: a title, a message or custom content, and Yes / Cancel buttons.
 * Built through {@link Builder}.
 */
public class BaseDialog extends Dialog {
	/** Whether a button click closes the dialog after its listener ran. */
	private boolean dismissOnClick = true;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * false: button clicks leave the dialog open, so the handler closes it itself.
	 * true: clicks close it again, and the dialog is closed now.
	 */
	public void dismissDialog(boolean dismiss) {
		dismissOnClick = dismiss;
		if (dismiss) {
			dismiss();
		}
	}

	public static class Builder {
		private final BaseDialog dialog;
		private final TextView title;
		private final TextView message;
		private final LinearLayout content;
		private final Button yes;
		private final Button cancel;
		private YesListener yesListener;
		private CancelListener cancelListener;

		public Builder(Context context) {
			dialog = new BaseDialog(context);
			dialog.setContentView(R.layout.base_dialog);
			title = (TextView) dialog.findViewById(R.id.base_dialog_title);
			message = (TextView) dialog.findViewById(R.id.base_dialog_message);
			content = (LinearLayout) dialog.findViewById(R.id.dialog_content);
			yes = (Button) dialog.findViewById(R.id.base_dialog_yes);
			cancel = (Button) dialog.findViewById(R.id.base_dialog_cancel);
			// The listeners are read on click, so ones set after getDialog() still apply.
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (yesListener != null) {
						yesListener.doYes();
					}
					if (dialog.dismissOnClick) {
						dialog.dismiss();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.doCancel();
					}
					if (dialog.dismissOnClick) {
						dialog.dismiss();
					}
				}
			});
		}

		public Builder setTitle(String text) {
			title.setText(text);
			return this;
		}

		public Builder setMessage(String text) {
			message.setText(text);
			message.setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setYesListener(YesListener listener) {
			yesListener = listener;
			return this;
		}

		public Builder setYesListener(String text, YesListener listener) {
			yes.setText(text);
			return setYesListener(listener);
		}

		public Builder setCancelListener(CancelListener listener) {
			cancelListener = listener;
			return this;
		}

		/** A null listener makes the button just close the dialog. */
		public Builder setCancelListener(String text, CancelListener listener) {
			cancel.setText(text);
			return setCancelListener(listener);
		}

		/** true: neither back nor an outside touch nor a Cancel button closes it, only Yes. */
		public Builder setNoCancel(boolean noCancel) {
			dialog.setCancelable(!noCancel);
			cancel.setVisibility(noCancel ? View.GONE : View.VISIBLE);
			return this;
		}

		public Builder setNoYes(boolean noYes) {
			yes.setVisibility(noYes ? View.GONE : View.VISIBLE);
			return this;
		}

		public Builder addView(View view) {
			content.addView(view);
			return this;
		}

		public BaseDialog getDialog() {
			return dialog;
		}

		public BaseDialog show() {
			dialog.show();
			return dialog;
		}
	}

	public interface YesListener {
		void doYes();
	}

	public interface CancelListener {
		void doCancel();
	}

	public interface BackPressedListener {
		void backPressed();
	}
}
