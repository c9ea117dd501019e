/*
 * Sends the number and verify code of a manual registration; on a normal answer it stores the
 * account from the reply in UserSetting and clears AppSetting's manual-registration mark. The task
 * runs like the other dialog tasks: a cancelable spinner in onPreExecute, the request in
 * doInBackground, and handleResult only if not cancelled. Two static flags, shared by every
 * instance and also set by RegisterTask through markDoRegister, record that a registration ended
 * and whether it succeeded; they live only in memory, so they start false in each new process.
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
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Sends the verify code of a manual registration. Also keeps the flags telling
 * MainActivity.hintRegister that a registration has just finished and how.
 */
public class RegverifyTask extends UserTask<Void, Void, String> {

    public interface Listener {

        void onSuccess();

        void onFail(String reason);

        void onException(IOException e);

        void onCancelled();
    }

    /**
     * Raised only by markDoRegister and lowered only by markDoRegisterFinish.
     */
    static boolean sDoRegister = false;
    /**
     * Keeps the last outcome even after markDoRegisterFinish, until the next markDoRegister
     * overwrites it.
     */
    static boolean sRegSuccess = false;

    public static boolean isDoRegister() {
        return sDoRegister;
    }

    public static void markDoRegisterFinish() {
        sDoRegister = false;
    }

    public static boolean isRegSuccess() {
        return sRegSuccess;
    }

    // a registration has finished, successfully or not
    static void markDoRegister(boolean success) {
        // Both flags change together, so isRegSuccess matches the registration that raised
        // sDoRegister. Example: markDoRegister(false) after a refused code gives isDoRegister true
        // and isRegSuccess false.
        sDoRegister = true;
        sRegSuccess = success;
    }

    Context mCtx;
    Listener mListener;
    String mNumber;
    String mCode;
    ProgressDialog mProcess;

    Response mResp;
    IOException mException;

    public RegverifyTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public RegverifyTask execute(String number, String code, Listener listener) {
        Contract.require(Strings.notEmpty(number), "number is null or empty");
        Contract.require(Strings.notEmpty(code), "code is null or empty");
        Contract.require(listener != null, "listener == null");
        mNumber = number;
        mCode = code;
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
                mListener.onCancelled();
                RegverifyTask.this.cancel(true);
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
            Request req = Request.create().putReq("", "regverify")
                    .putReq("num", mNumber).putReq("code", mCode);

            mResp = Session.post(req);
        } catch (IOException e) {
            mResp = null;
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // The spinner is closed before the cancel check, so it goes away whatever handleResult
        // then does.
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
                mProcess = null;
            }
        }
    }

    void handleResult() {
        if (mException != null) {
            // An IOException leaves both static flags as they were.
            mListener.onException(mException);
        } else {
            if (mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }

            // the screen shows the reason of a refusal itself
            if (ErrCode.isNormal(mResp.getErrCode())) {
                // Account fields are written before markDoRegister and onSuccess, so whoever reads
                // the flags finds the new uid and number already stored; the new-user mark is true
                // only when the "new" field is exactly "true".
                UserSetting.putUid(mResp.getResp("uid"));
                UserSetting.putPwd(mResp.getResp(""));
                UserSetting.putBindnum(mResp.getResp("num"));
                UserSetting.markNewUser("true".equals(mResp.getResp("new")));
                AppSetting.markManuReg(false);
                markDoRegister(true);
                mListener.onSuccess();
            } else {
                // A refused code changes no stored setting; only the static flags record the
                // failure.
                markDoRegister(false);
                mListener.onFail(mResp.getResp("reason"));
            }
        }
    }
}
