/*
 * Logs in with an account name and password while a cancelable spinner is shown. The background
 * step posts the login request and saves either the response or the IOException. onPostExecute
 * dismisses the dialog and, unless the task was cancelled, checks the reply with RespHandler. On
 * success it saves the account, password and bound number to UserSetting, then calls onSuccess.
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
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

public class LoginTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onSuccess();

        void onCancelled();

        void onException(Exception e);
    }

    Context mCtx;
    Listener mListener;
    String mLoginName;
    String mLoginPwd;
    ProgressDialog mProcess;

    Response mResp;
    IOException mException;

    public LoginTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    /**
     * Name and password must be non-empty and the listener non-null.
     */
    public LoginTask execute(String name, String pwd, Listener listener) {
        Contract.require(Strings.notEmpty(name), "name is null or empty");
        Contract.require(Strings.notEmpty(pwd), "pwd is null or empty");
        Contract.require(listener != null, "listener == null");
        mLoginName = name;
        mLoginPwd = pwd;
        mListener = listener;

        execute(new Void[0]);
        // Runs right after starting the task, so the login mark is stored even if the request
        // later fails or is cancelled.
        markDoLogin();
        return this;
    }

    @Override
    public void onPreExecute() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.login_going));
        mProcess.setCancelable(true);
        // Backing out of the dialog only notifies the listener; it does not cancel the task.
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
        dismissProgress();
    }

    @Override
    public String doInBackground(Void... values) {

        // Errors are saved rather than thrown so handleResult can report them on the UI thread.
        try {
            Request req = Request.create().putReq("", "login")
                    .putReq("account", mLoginName).putReq("", mLoginPwd);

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

    void handleResult() {
        if (mException != null) {
            mListener.onException(mException);
        } else {
            // Exactly one of the exception and the response is expected to be set after
            // doInBackground.
            if (mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }

            RespHandler defaulter = new RespHandler(mCtx, mResp);
            // A false result from handle() means success. The three values are then saved as
            // received, even if some are missing from the reply.
            if (!defaulter.handle()) {
                String uid = mResp.getResp("uid");
                String pwd = mResp.getResp("");
                String bindnum = mResp.getResp("num");
                UserSetting.putUid(uid);
                UserSetting.putPwd(pwd);
                UserSetting.putBindnum(bindnum);

                // 这里登陆成功的时候，保留一份callerNum
                if (Strings.notEmpty(bindnum)) {
                    UserSetting.putCaller(bindnum);
                }
                // A normal login means the account is not in manual registration, so the flag is
                // cleared before the listener runs.
                AppSetting.markManuReg(false);
                mListener.onSuccess();

                // Called after onSuccess, so the listener sees the old stored value.
                SetTmidTimes();
            }
        }
    }


    /**
     * Resets a stored counter to 5 after each successful login.
     */
    private void SetTmidTimes() {
        UserSetting.putTmidTime(5);
    }

    /**
     * Static because it writes only to the global UserSetting.
     */
    static void markDoLogin() {
        UserSetting.markDoLogin(true);
    }
}
