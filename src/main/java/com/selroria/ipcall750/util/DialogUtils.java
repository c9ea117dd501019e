package com.selroria.ipcall750.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with up to three buttons (positive, neutral, negative). A button closes the dialog
 * as usual unless its handler calls {@link #keepDialog}.
 */
public class DialogUtils {
    private static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };

    private final Context context;
    private boolean cancelable = true;
    private int titleId;
    private int messageId;

    public DialogUtils(Context context) {
        this.context = context;
    }

    public DialogUtils setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogUtils setTitle(int resId) {
        titleId = resId;
        return this;
    }

    public DialogUtils setMessage(int resId) {
        messageId = resId;
        return this;
    }

    /** texts[i] labels the i-th button (positive, neutral, negative), run by listeners[i]. */
    public AlertDialog showButtonDialog(String[] texts, DialogInterface.OnClickListener... listeners) {
        KeepableDialog dialog = new KeepableDialog(context);
        dialog.setCancelable(cancelable);
        if (titleId != 0) {
            dialog.setTitle(titleId);
        }
        if (messageId != 0) {
            dialog.setMessage(context.getString(messageId));
        }
        for (int i = 0; i < texts.length && i < BUTTONS.length; i++) {
            dialog.setButton(BUTTONS[i], texts[i], i < listeners.length ? listeners[i] : null);
        }
        dialog.show();
        return dialog;
    }

    /** Closes the dialog. */
    public static void distoryDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /** Called from a button handler: the button's automatic close is skipped, the dialog stays. */
    public static void keepDialog(DialogInterface dialog) {
        if (dialog instanceof KeepableDialog) {
            ((KeepableDialog) dialog).keep = true;
        }
    }

    /** Skips one dismiss (the one a button click makes) after keepDialog. */
    static class KeepableDialog extends AlertDialog {
        boolean keep;

        KeepableDialog(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            if (keep) {
                keep = false;
                return;
            }
            super.dismiss();
        }
    }
}
