/*
 * Background task that sends a "pull" command and, on a normal answer, writes the "res" array into
 * preferences for PullResourceUtil. doInBackground catches network and JSON failures and always
 * returns null, so no result comes out of the task. When a failure happens, the stored resources
 * stay as they were.
 */
package com.selroria.ipcall750.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.selroria.ipcall750.proto.ErrCode;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Pulls the promotion resources from the server and keeps them in the "pull" preferences,
 * per type T: T_text, T_count (showings left), T_valid (ms time it ends), T_free (idle delay, ms).
 * PullResourceUtil reads them.
 */
public class PullTask extends UserTask<String, Void, String> {

    static final String PREFS = "pull";

    Context mCtx;

    public PullTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            // The command travels as a pair with the empty key; Session.post adds uid and uuid
            // before sending.
            Response resp = Session.post(Request.create().putReq("", "pull"));
            if (ErrCode.isNormal(resp.getErrCode())) {
                store(new JSONArray(resp.getResp("res")));
            }
        } catch (IOException e) {
            Exceptions.ignore(e);
        } catch (JSONException e) {
            Exceptions.ignore(e);
        }
        return null;
    }

    // the new resources replace the old ones
    void store(JSONArray res) throws JSONException {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Clearing in the same editor means a type missing from the new answer disappears. Nothing
        // is written until commit, so a JSONException thrown midway leaves the old set intact.
        editor.clear();
        for (int i = 0; i < res.length(); ++i) {
            JSONObject item = res.getJSONObject(i);
            String type = item.optString("type");
            // An item without a type is skipped; its keys would otherwise start with "_".
            if (Strings.isEmpty(type)) {
                continue;
            }
            editor.putString(type + "_text", item.optString("text"));
            // Missing fields default to 0 or "", so such a resource gets zero showings and valid
            // 0, which isValid rejects. A free of 0 makes getfree fall back to its 60000 ms
            // default.
            editor.putInt(type + "_count", item.optInt("count"));
            editor.putLong(type + "_valid", item.optLong("valid"));
            editor.putLong(type + "_free", item.optLong("free"));
        }
        editor.commit();
    }
}
