/*
 * Parses the server's balance JSON into four strings kept as given; no number parsing is done.
 */
package com.selroria.ipcall750.vo;

import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The account's balance as the server's balance answer gives it.
 */
public class Balance implements Serializable {

    private static final long serialVersionUID = 1L;

    String mUid;
    String mCapital;
    String mGift;
    String mVip;

    /**
     * Reads the keys uid, capital, gift and vip ("" when absent).
     */
    public static Balance createFromJsonString(String json) throws JSONException {
        Contract.require(Strings.notEmpty(json), "json is null or empty");
        // A malformed string throws JSONException here, before any field is read.
        JSONObject obj = new JSONObject(json);
        Balance b = new Balance();
        b.mUid = obj.optString("uid");
        // optString also turns a JSON number into text: capital 12.5 becomes "12.5".
        b.mCapital = obj.optString("capital");
        b.mGift = obj.optString("gift");
        b.mVip = obj.optString("vip");
        return b;
    }

    /**
     * The getters return null only on a Balance that createFromJsonString did not fill.
     */
    public String getUid() {
        return mUid;
    }

    public String getCapital() {
        return mCapital;
    }

    public String getGift() {
        return mGift;
    }

    public String getVip() {
        return mVip;
    }
}
