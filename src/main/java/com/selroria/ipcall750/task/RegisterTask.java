/*
 * Registers the device in two steps: a GetNumTask runs first, and only when it reports completion
 * does this task send its own request with the stored device id, bound number and token. The
 * registering flag is raised at the start and dropped when the task ends or is cancelled.
 * handleResult lets RespHandler check the reply, passes a good reply to the GetNumTask for
 * storing, then chooses between onSuccess, onManuReg and onFail while recording the outcome in
 * RegverifyTask's static flags.
 */
package com.selroria.ipcall750.task;

import android.content.Context;

import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.RespHandler;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Registers the device: fetches the phone number first (GetNumTask), then sends
 * "register". Runs in the background, without a progress dialog.
 */
public class RegisterTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onCancelled();

        void onSuccess();

        void onFail(String reason);

        void onException(Exception e);

        void onGetNumFinish();

        void onManuReg();
    }

    Context mCtx;
    Listener mListener;
    /**
     * Kept so handleResult can pass the register reply to the same GetNumTask that fetched the
     * number.
     */
    GetNumTask mGetNumTask;

    Response mResp;
    IOException mException;

    public RegisterTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public RegisterTask execute(Listener listener) {
        Contract.require(listener != null, "listener == null");
        mListener = listener;

        // Raised before the number fetch so isRegistering and isDoRegister read true for the whole
        // two-step run.
        UserSetting.markRegistering(true);
        mGetNumTask = new GetNumTask(mCtx);
        mGetNumTask.execute(new GetNumTask.Listener() {
            @Override
            public void onGetNumFinish() {
                mListener.onGetNumFinish();
                // execute(Listener) returns before any request is sent; the register request
                // starts only here, after the fetch.
                RegisterTask.this.execute(new Void[0]);
            }
        });
        return this;
    }

    @Override
    public void onCancelled() {
        UserSetting.markRegistering(false);
    }

    @Override
    public String doInBackground(Void... values) {
        // The values are read when this runs, after the number fetch, not when execute was called.
        try {
            Request req = Request.create().putReq("", "register")
                    .putReq("uuid", UserSetting.getGuid())
                    .putReq("num", UserSetting.getBindnum())
                    .putReq("token", UserSetting.gettoken());

            mResp = Session.post(req);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        UserSetting.markRegistering(false);

        if (!isCancelled()) {
            handleResult();
        }
    }

    void handleResult() {
        if (mException != null) {
            mListener.onException(mException);
            // A network failure leaves RegverifyTask's flags untouched, unlike every other outcome
            // here.
            return;
        }
        if (mResp == null) {
            Contract.invariant(false, "exception and resp all null");
        }

        RespHandler defaulter = new RespHandler(mCtx, mResp);
        boolean error = defaulter.handle();
        if (!error) {
            // same answer as regsms: stores uid, pwd, num, manu, prio, sms, url
            mGetNumTask.handleResp(mResp);
        }

        // "true".equals is false for null or any other text. Example: a good reply with an empty
        // uid and manu "true" goes to onManuReg; an error reply, or a good one matching neither
        // test, goes to onFail with its reason.
        if (!error && Strings.notEmpty(mResp.getResp("uid"))
                && Strings.notEmpty(mResp.getResp(""))) {
            UserSetting.markNewUser("true".equals(mResp.getResp("new")));
            RegverifyTask.markDoRegister(true);
            mListener.onSuccess();
        } else if (!error && "true".equals(mResp.getResp("manu"))) {
            RegverifyTask.markDoRegister(false);
            mListener.onManuReg();
        } else {
            RegverifyTask.markDoRegister(false);
            mListener.onFail(mResp.getResp("reason"));
        }
    }
}
