package com.selroria.ipcall750.proto;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A request: key/value pairs in order. A key may repeat; the first "" pair is the command.
 */
public class Request {

    final List<JSONArray> mPairs = new ArrayList<JSONArray>();

    Request() {
    }

    public static Request create() {
        return new Request();
    }

    public Request putReq(String key, String value) {
        mPairs.add(pair(key, value == null ? "" : value));
        return this;
    }

    public Request putReq(String key, String[] values) {
        JSONArray list = new JSONArray();
        if (values != null) {
            for (String value : values) {
                list.put(value == null ? "" : value);
            }
        }
        mPairs.add(pair(key, list));
        return this;
    }

    /**
     * A new JSON array holding the pairs so far.
     */
    JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (JSONArray pair : mPairs) {
            json.put(pair);
        }
        return json;
    }

    static JSONArray pair(String key, Object value) {
        return new JSONArray().put(key).put(value);
    }
}
