/*
 * Sends a password-recovery request for a phone number while a cancelable spinner is shown.
 * execute stores the number and listener, onPreExecute shows the dialog, and doInBackground posts
 * the request, saving either the response or the IOException in fields. onPostExecute dismisses
 * the dialog and, unless the task was cancelled, reports through the listener. RespHandler deals
 * with server-side errors, and onSuccess fires only when it returns false.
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
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

public class GetPasswordTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onSuccess();

        void onCancelled();

        void onException(IOException e);
    }

    Context mCtx;
    Listener mListener;
    String mNumber;
    ProgressDialog mProcess;


    IOException mException;
    Request mReq;
    Response mResp;

    public GetPasswordTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    /**
     * Rejects a null or empty number and a null listener before starting, then returns this for
     * chaining.
     */
    public GetPasswordTask execute(String number, Listener listener) {
        Contract.require(Strings.notEmpty(number), "number is null or empty");
        Contract.require(listener != null, "listener == null");
        mNumber = number;
        mListener = listener;

        execute(new Void[0]);
        return this;
    }

    @Override
    public void onPreExecute() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.forget_send));
        mProcess.setCancelable(true);
        // Backing out of the dialog only notifies the listener; the request keeps running in the
        // background.
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancelled();
            }
        });

        mProcess.show();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        dismissProgress();
    }

    /**
     * dismiss() can throw once the window is gone, so errors are ignored. The field is cleared so
     * a second call does nothing.
     */
    void dismissProgress() {
        if (mProcess != null) {
            try {
                mProcess.dismiss();
            } catch (Exception e) {
                Exceptions.ignore(e);
            } finally {
                mProcess = null;
            }
        }
    }


    @Override
    public String doInBackground(Void... values) {

        // Errors are saved rather than thrown so handleResult can report them on the UI thread.
        try {
            mReq = Request.create()
                    .putReq("", "findpwd")
                    .putReq("num", mNumber);
            mResp = Session.post(mReq);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        dismissProgress();

        if (!isCancelled()) {
            handleResult(result);
        }
    }

    private void handleResult(String result) {

        if (mException != null) {
            mListener.onException(mException);
        } else {
            // Exactly one of the exception and the response is expected to be set after
            // doInBackground.
            if (mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }

            RespHandler defaulter = new RespHandler(mCtx, mResp);
            // A false result from handle() is treated as success.
            if (!defaulter.handle()) {
                mListener.onSuccess();
            }
        }
    }
}
