package com.selroria.ipcall750.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.activity.BaseDialog;

/**
 * Reads the promotion resources that PullTask stores (SharedPreferences "pull"; per type:
 * _text, _count showings left, _valid ms epoch until, _free idle delay ms) and shows them.
 */
public class PullResourceUtil {
    private static final long DEFAULT_FREE = 60000;
    private static PullResourceUtil sInstance;

    private final Context mContext;

    private PullResourceUtil(Context context) {
        mContext = context;
    }

    public static synchronized PullResourceUtil getPullResourceUtil(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PullResourceUtil(app);
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PullTask.PREFS, Context.MODE_PRIVATE);
    }

    private String getText(String type) {
        return prefs().getString(type + "_text", "");
    }

    /** true when the resource has showings left and is still in date. */
    public boolean isValid(String type) {
        SharedPreferences sp = prefs();
        return sp.getInt(type + "_count", 0) > 0
                && System.currentTimeMillis() < sp.getLong(type + "_valid", 0);
    }

    /** true when the resource has something to show. */
    public boolean handlerState(String type, Context context) {
        return !TextUtils.isEmpty(getText(type));
    }

    /** Uses up one showing. */
    public void minusCount(String type) {
        SharedPreferences sp = prefs();
        int count = sp.getInt(type + "_count", 0);
        if (count > 0) {
            sp.edit().putInt(type + "_count", count - 1).commit();
        }
    }

    /** The idle delay in ms before the resource is shown. */
    public long getfree(String type) {
        long free = prefs().getLong(type + "_free", 0);
        return free > 0 ? free : DEFAULT_FREE;
    }

    /** The exit promotion: its Yes button exits through the listener, Cancel just closes. */
    public BaseDialog showExitDialog(Activity activity,
            final BaseDialog.BackPressedListener listener) {
        return new BaseDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dlg_hint_title))
                .setMessage(getText("exit"))
                .setYesListener(activity.getString(R.string.dlg_exit), new BaseDialog.YesListener() {
                    @Override
                    public void doYes() {
                        if (listener != null) {
                            listener.backPressed();
                        }
                    }
                })
                .setCancelListener(activity.getString(R.string.dlg_cancel), null)
                .show();
    }

    /** Shows the resource's text full screen; a tap closes it. */
    public Dialog showFullScreen(Activity activity, String type) {
        final Dialog dialog = new Dialog(activity,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText(getText(type));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.show();
        return dialog;
    }

    /** Shows the resource's text as a toast when it is usable, using up one showing. */
    public void showToast(String type) {
        if (isValid(type) && handlerState(type, mContext)) {
            Toast.makeText(mContext, getText(type), Toast.LENGTH_LONG).show();
            minusCount(type);
        }
    }

    public WebDialog createWebDialog(Activity activity) {
        return new WebDialog(activity, getText("web"));
    }

    /** A dialog (not shown yet) holding the "web" resource as HTML in a WebView. */
    public static class WebDialog {
        private final Dialog dialog;

        WebDialog(Activity activity, String html) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WebView web = new WebView(activity);
            web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            dialog.setContentView(web);
        }

        public Dialog getdialog() {
            return dialog;
        }
    }
}
