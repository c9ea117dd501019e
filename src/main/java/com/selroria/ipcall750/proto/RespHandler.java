package com.selroria.ipcall750.proto;

import android.content.Context;
import android.widget.Toast;

import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Strings;

/**
 * Default handling of an answer: an error answer shows the server's reason.
 */
public class RespHandler {

    Context mCtx;
    Response mResp;

    public RespHandler(Context context, Response resp) {
        Contract.require(context != null, "context == null");
        Contract.require(resp != null, "resp == null");
        mCtx = context;
        mResp = resp;
    }

    /**
     * Returns false for a normal answer, true for an error answer it has shown.
     */
    public boolean handle() {
        if (ErrCode.isNormal(mResp.getErrCode())) {
            return false;
        }
        String reason = mResp.getResp("reason");
        if (Strings.notEmpty(reason)) {
            Toast.makeText(mCtx, reason, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
