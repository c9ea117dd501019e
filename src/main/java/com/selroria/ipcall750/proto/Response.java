package com.selroria.ipcall750.proto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer, a JSON object.
 */
public class Response {

    final JSONObject mJson;

    public Response(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getErrCode() {
        return mJson.optString("code");
    }

    /**
     * The value of key as text, "" when absent.
     */
    public String getResp(String key) {
        return mJson.optString(key);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
