/*
 * Sends a call request carrying the caller and called numbers and reports the server's answer to a
 * listener. execute records both numbers and the listener and starts the task; the background step
 * keeps either the reply or the IOException, and onPostExecute passes them to handleResult unless
 * the task was cancelled. A reply with a normal error code means success, and any other code goes
 * to onFail with the reply's "reason" field.
 */
package com.selroria.ipcall750.task;

import android.content.Context;

import com.selroria.ipcall750.proto.ErrCode;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Asks the server to call the caller back and connect him to the called number.
 * No progress dialog: the call screen shows the progress itself.
 */
public class CallTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onCancel();

        void onSuccess();

        void onFail(String reason);

        void onException(IOException ex);
    }

    Context mCtx;
    Listener mListener;
    String mCaller;
    String mCalled;

    Response mResp;
    IOException mException;

    public CallTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public CallTask execute(String caller, String called, Listener listener) {
        Contract.require(Strings.notEmpty(caller), "caller is null or empty");
        Contract.require(Strings.notEmpty(called), "called is null or empty");
        Contract.require(listener != null, "listener == null");
        mCaller = caller;
        mCalled = called;
        // Fields are set before the task starts so doInBackground and handleResult can read them.
        mListener = listener;

        execute(new Void[0]);
        return this;
    }

    @Override
    public String doInBackground(Void... values) {
        try {
            Request req = Request.create().putReq("", "call")
                    .putReq("caller", mCaller).putReq("called", mCalled);

            mResp = Session.post(req);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // With no dialog here, cancelling is up to the caller; a cancelled task reports nothing to
        // the listener.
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

            // the call screen shows the reason of a refusal in a dialog
            if (ErrCode.isNormal(mResp.getErrCode())) {
                mListener.onSuccess();
            } else {
                mListener.onFail(mResp.getResp("reason"));
            }
        }
    }
}
