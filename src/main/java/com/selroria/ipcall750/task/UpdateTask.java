/*
 * Checks with the server in the background for a newer version, sending the app's version, and
 * stores any offered download url with its message in AppSetting. No listener or dialog is
 * involved; a failed request, a cancelled task or an answer without a normal error code leaves
 * AppSetting untouched.
 */
package com.selroria.ipcall750.task;

import android.content.Context;

import com.selroria.ipcall750.main.BuildConfig;
import com.selroria.ipcall750.proto.ErrCode;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import java.io.IOException;

/**
 * Asks the server in the background for a newer version and keeps its url and message,
 * which DialActivity.showUpdateInforIfNeed offers to the user.
 */
public class UpdateTask extends UserTask<Void, Void, String> {

    Context mCtx;
    Response mResp;

    public UpdateTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public UpdateTask execute() {
        execute(new Void[0]);
        return this;
    }

    @Override
    public String doInBackground(Void... values) {
        try {
            Request req = Request.create().putReq("", "update")
                    .putReq("ver", BuildConfig.getAppVer());

            mResp = Session.post(req);
        } catch (IOException e) {
            mResp = null;
            // The failure is swallowed; the null mResp makes onPostExecute return early.
            Exceptions.ignore(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        if (isCancelled() || mResp == null || !ErrCode.isNormal(mResp.getErrCode())) {
            return;
        }

        String url = mResp.getResp("url");
        // An empty url keeps the values stored earlier; each new url also sets the hint value back
        // to 0 along with the url and message.
        if (Strings.notEmpty(url)) {
            AppSetting.putVerUrl(url);
            AppSetting.putVerMsg(mResp.getResp("msg"));
            AppSetting.putVerHint(0);
        }
    }
}
