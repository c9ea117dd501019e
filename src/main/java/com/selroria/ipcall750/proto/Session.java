package com.selroria.ipcall750.proto;

import android.content.Context;
import android.util.Base64;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.main.Runtimes;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.HttpExecutor;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Encodes requests and sends them to the server.
 */
public final class Session {
    Session() {
    }

    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The request as a JSON array of pairs, with the account's uid and uuid appended, in URL-safe
     * base64.
     */
    public static String createRequest(Request req) {
        JSONArray json = req.toJson();
        json.put(Request.pair("uid", UserSetting.getUid()));
        json.put(Request.pair("uuid", UserSetting.getGuid()));
        return Base64.encodeToString(json.toString().getBytes(UTF8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Posts the request to the server address (string server_url) and parses the answer.
     */
    public static Response post(Request req) throws IOException {
        Context ctx = Runtimes.getContext();
        URL url = new URL(ctx.getString(R.string.server_url));
        String host = url.getHost();
        if (url.getPort() != -1) {
            host = host + ":" + url.getPort();
        }
        String dosql = url.getFile();
        if (dosql.startsWith("/")) {
            dosql = dosql.substring(1);
        }

        byte[] body = ("request=" + createRequest(req)).getBytes(UTF8);
        HttpExecutor.Result result = new HttpExecutor.Builder(ctx).setTryTimes(1)
                .setHostUrl(host).setDosqlUrl(dosql).create().post(body);
        try {
            return new Response(new String(result.response, UTF8));
        } catch (JSONException e) {
            throw new IOException("bad answer: " + e.getMessage());
        }
    }
}
