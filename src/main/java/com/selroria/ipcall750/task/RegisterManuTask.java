/*
 * Submits a number typed by the user for manual registration and reports whether the server
 * accepted it. execute stores the number and listener and starts the task; onPreExecute shows a
 * cancelable spinner, doInBackground posts the request and keeps the reply or the IOException, and
 * onPostExecute closes the spinner before handing the outcome to handleResult. A normal error code
 * passes the reply's reason and verify fields to onSuccess, and any other code passes the reason
 * to onFail.
 */
package com.selroria.ipcall750.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.proto.ErrCode;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Manual registration with a number typed by the user; the server answers whether a
 * verify code was sent.
 */
public class RegisterManuTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onCancelled();

        void onSuccess(String reason, String verify);

        void onFail(String reason);

        void onException(Exception e);
    }

    Context mCtx;
    Listener mListener;
    String mNumber;
    ProgressDialog mProcess;

    Response mResp;
    IOException mException;

    public RegisterManuTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public RegisterManuTask execute(String number, Listener listener) {
        Contract.require(Strings.notEmpty(number), "number is null or empty");
        Contract.require(listener != null, "listener == null");
        mNumber = number;
        // Set before the task starts because the dialog's cancel handler in onPreExecute calls the
        // listener without a null check.
        mListener = listener;

        execute(new Void[0]);
        return this;
    }

    @Override
    public void onPreExecute() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.connect_info));
        mProcess.setCancelable(true);
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener hears of the cancel first; cancel(true) then makes isCancelled
                // true, so onPostExecute skips handleResult, and onCancelled closes the dialog.
                mListener.onCancelled();
                RegisterManuTask.this.cancel(true);
            }
        });
        mProcess.show();
    }

    @Override
    public void onCancelled() {
        dismissProgress();
    }

    @Override
    public String doInBackground(Void... values) {
        try {
            Request req = Request.create().putReq("", "manureg")
                    .putReq("num", mNumber);

            mResp = Session.post(req);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        dismissProgress();

        if (!isCancelled()) {
            handleResult();
        }
    }

    void dismissProgress() {
        if (mProcess != null) {
            try {
                mProcess.dismiss();
            } catch (Exception e) {
                Exceptions.ignore(e);
            } finally {
                // Nulling the field in finally makes later calls a no-op even when dismiss threw.
                mProcess = null;
            }
        }
    }

    /**
     * Nothing from the reply is stored here; keeping the verify value is left to the listener.
     */
    void handleResult() {
        if (mException != null) {
            mListener.onException(mException);
        } else {
            if (mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }

            // the screen shows the reason of a refusal itself
            if (ErrCode.isNormal(mResp.getErrCode())) {
                mListener.onSuccess(mResp.getResp("reason"), mResp.getResp("verify"));
            } else {
                mListener.onFail(mResp.getResp("reason"));
            }
        }
    }
}
