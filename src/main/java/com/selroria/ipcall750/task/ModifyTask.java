/*
 * Changes the account password from an old value to a new one while a cancelable spinner is shown.
 * execute stores both passwords and the listener, and doInBackground posts the change request,
 * saving either the response or the IOException. onPostExecute dismisses the dialog and, unless
 * the task was cancelled, reports through the listener. RespHandler deals with server-side errors,
 * and onSuccess fires only when it returns false.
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

import java.io.IOException;

public class ModifyTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onSuccess();

        void onCancelled();

        void onException(IOException e);
    }

    Context mCtx;
    Listener mListener;
    ProgressDialog mProcess;
    String mOldPwd, mNewPwd;

    IOException mException;
    Request mReq;
    Response mResp;

    /**
     * Unlike the other tasks, the context is stored without a check, and it is first used in
     * onPreExecute.
     */
    public ModifyTask(Context context) {
        mCtx = context;
    }

    public ModifyTask execute(String oldPwd, String newPwd, Listener listener) {
        // Only null is rejected here; empty strings pass through to the server.
        Contract.require(oldPwd != null, "oldPwd is null or empty");
        Contract.require(newPwd != null, "newPwd is null or empty");
        Contract.require(listener != null, "listener == null");

        mListener = listener;
        mOldPwd = oldPwd;
        mNewPwd = newPwd;

        execute(new Void[0]);
        return this;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.modify_modifying));
        mProcess.setCancelable(true);
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Guarded because the dialog could outlive a listener. Backing out only notifies
                // the listener and leaves the request running.
                if (mListener != null)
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
        // Errors are saved rather than thrown so handleResult can report them on the UI thread.
        try {
            mReq = Request.create().putReq("", "setpwd").
                    putReq("old", mOldPwd).
                    putReq("new", mNewPwd);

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
            // A false result from handle() is treated as success; otherwise the listener is not
            // called.
            if (!defaulter.handle()) {
                mListener.onSuccess();
            }
        }
    }
}
