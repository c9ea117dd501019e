package com.selroria.ipcall750.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.util.AlertDialogUtils;

/**
 * Checks whether the Alipay secure-pay app is installed.
 */
public class MobileSecurePayHelper {
    private static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";
    private final Context mContext;

    public MobileSecurePayHelper(Context context) {
        mContext = context;
    }

    /** true when installed; otherwise tells the user in a dialog and returns false. */
    public boolean detectMobile_sp() {
        try {
            mContext.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            AlertDialogUtils.mAlertDialog(mContext, R.string.dlg_hint_title,
                    R.string.dlg_securepay_missing);
            return false;
        }
    }
}
