/*
 * Fetches the account figures from the server and, on a good answer, stores capital, gift, vip,
 * newgift and the whole answer in UserSetting before telling the listener. execute records the
 * listener and starts the task; a progress dialog appears only if the caller also calls
 * showProcess. The background step only fills mResp or mException, and onPostExecute closes the
 * dialog and, unless the task was cancelled, hands the outcome to handleResult.
 */
package com.selroria.ipcall750.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.RespHandler;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Fetches the balance of the account and keeps it in UserSetting.
 */
public class BalanceTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onSuccess();

        void onException(IOException e);

        void onCancelled();
    }

    Context mCtx;
    Listener mListener;
    ProgressDialog mProcess;

    /**
     * After doInBackground one of these is set: mResp on a reply, mException on an IOException.
     */
    Response mResp;
    IOException mException;

    public BalanceTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public BalanceTask execute(Listener listener) {
        Contract.require(listener != null, "listener == null");
        mListener = listener;

        execute(new Void[0]);
        return this;
    }

    /**
     * Separate from execute, so the caller decides whether a spinner shows; cancelling it notifies
     * the listener first and then cancels the task, so handleResult is skipped.
     */
    public void showProcess() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.connect_info));
        mProcess.setCancelable(true);
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancelled();
                    BalanceTask.this.cancel(true);
                }
            }
        });
        mProcess.show();
    }

    @Override
    public void onCancelled() {
        dismissProgress();
    }

    void dismissProgress() {
        if (mProcess != null) {
            try {
                mProcess.dismiss();
            } catch (Exception e) {
                Exceptions.ignore(e);
            } finally {
                // Cleared in finally so the field is null even if dismiss threw, and a second call
                // from onCancelled or onPostExecute does nothing.
                mProcess = null;
            }
        }
    }

    @Override
    public String doInBackground(Void... values) {
        try {
            Request req = Request.create().putReq("", "balance");

            mResp = Session.post(req);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        // Always null; the outcome travels through mResp and mException instead.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        dismissProgress();

        if (!isCancelled()) {
            handleResult();
        }
    }

    void handleResult() {
        if (mException != null) {
            mListener.onException(mException);
        } else {
            if (mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }

            // an error answer is shown by the handler; the listener has nothing more for it
            RespHandler defaulter = new RespHandler(mCtx, mResp);
            // Settings are written before onSuccess so the listener reads fresh values; the
            // needbalance flag is cleared only on this path, so a failed fetch leaves it set.
            if (!defaulter.handle()) {
                UserSetting.putCapitalValue(mResp.getResp("capital"));
                UserSetting.putGiftValue(mResp.getResp("gift"));
                UserSetting.putVipValue(mResp.getResp("vip"));
                UserSetting.putNewGift(mResp.getResp("newgift"));
                UserSetting.putBalance(mResp.toString());
                UserSetting.markisNeedBalance(false);
                mListener.onSuccess();
            }
        }
    }
}
