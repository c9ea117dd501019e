package com.selroria.ipcall750.util;

import android.app.AlertDialog;
import android.content.Context;

import com.selroria.ipcall750.R;

/**
 * A plain alert with a title, a message and an OK button.
 */
public class AlertDialogUtils {

    public static void mAlertDialog(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.dlg_yes, null)
                .show();
    }
}
