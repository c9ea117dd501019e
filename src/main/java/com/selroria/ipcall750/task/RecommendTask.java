/*
 * Sends a list of phone numbers to the server as recommended friends. There is no onPreExecute, so
 * the caller must call showProcess for a spinner. Cancelling that spinner notifies the listener
 * and cancels the task. doInBackground posts the whole array and saves either the response or the
 * IOException. onPostExecute dismisses any dialog and, unless the task was cancelled, reports
 * through the listener, with onSuccess only when RespHandler returns false.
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
import com.selroria.ipcall750.util.UserTask;
import com.selroria.ipcall750.vo.Sms;

import java.io.IOException;

public class RecommendTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onSuccess();

        void onCancelled();

        void onException(IOException e);
        
        /**
         * 得到接受者数组中的短信
         */
        Sms getSms();
    }

    Context mCtx;
    Listener mListener;
    ProgressDialog mProcess;
    String[] mNums;

    IOException mException;
    Request mReq;
    Response mResp;

    public RecommendTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    /**
     * Only a null array or listener is rejected; an empty array is still sent.
     */
    public RecommendTask execute(String[] nums, Listener listener) {
        mNums = nums;
        Contract.require(mNums != null, "nums == null");
        Contract.require(listener != null, "listener == null");

        mListener = listener;

        execute(new Void[0]);
        return this;
    }

    /**
     * Public and separate from execute, so the dialog appears only if the caller calls it.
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
                    // Cancelling the task makes onPostExecute skip handleResult, so no result
                    // follows the onCancelled callback.
                    RecommendTask.this.cancel(true);
                }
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
     * repeat calls do nothing.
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
        // The whole array goes into one "friend" field. Errors are saved rather than thrown so
        // they can be reported on the UI thread.
        try {
            mReq = Request.create().putReq("", "recommend")
                    .putReq("friend", mNums);

            mResp = Session.post(mReq);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // Safe to call when showProcess was never used, since a null dialog is skipped.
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
            // A false result from handle() is treated as success; otherwise the listener is not
            // called.
            if (!defaulter.handle()) {
                mListener.onSuccess();
            }
        }
    }
}
