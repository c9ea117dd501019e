/*
 * Works out the phone number bound to this device, driven by persisted flags and counters in
 * AppSetting and UserSetting rather than by fields. On the UI thread, execute(Listener) decides
 * whether a lookup is still needed and counts attempts across launches. Only when a lookup is
 * needed does the background step run. doInBackground picks the SMS or URL route from the stored
 * priority. Each route sends something out, then polls the server up to three times seven seconds
 * apart, and handleResp saves what comes back: account, bound number, new priority, SMS target and
 * URL. When a route's polls fail and the stored priority now names the other route, that route is
 * called directly and shares the same attempt counter; the listener is told when the work ends or
 * is skipped.
 */
package com.selroria.ipcall750.task;

import android.content.Context;
import android.util.Log;

import com.selroria.ipcall750.main.BuildConfig;
import com.selroria.ipcall750.main.Debugs;
import com.selroria.ipcall750.main.Runtimes;
import com.selroria.ipcall750.proto.ErrCode;
import com.selroria.ipcall750.proto.Request;
import com.selroria.ipcall750.proto.Response;
import com.selroria.ipcall750.proto.Session;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.ArrayUtils;
import com.selroria.ipcall750.util.Base64;
import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.HttpExecutor;
import com.selroria.ipcall750.util.SmsSender;
import com.selroria.ipcall750.util.Strings;
import com.selroria.ipcall750.util.UserTask;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GetNumTask extends UserTask<Void, Void, String> {

    /**
     * Values of the stored priority and of the server's "prio" field: NONE stops looking, SMS and
     * URL pick the route.
     */
    public static final String GET_NUM_NONE = "0";
    public static final String GET_NUM_SMS = "1";
    public static final String GET_NUM_URL = "2";

    public interface Listener {
        void onGetNumFinish();
    }

    static final String base64Table = "";
    Context mCtx;
    Listener mListener;

    public GetNumTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    /**
     * Runs on the caller's thread before any background work. When Debugs.getNum() is true, every
     * stored check is bypassed. Otherwise the listener is called straight away whenever no lookup
     * is needed.
     */
    public void execute(Listener listener) {
        Contract.require(listener != null, "listener == null");
        mListener = listener;

        if (Debugs.getNum()) {
            execute();
        } else if (Strings.notEmpty(UserSetting.getBindnum())) {
            if (AppSetting.isNeedNum()) {
                AppSetting.markNeedNum(false);
            }
            notifyListener();
        } else {
            if (!AppSetting.isNeedNum()) {
                notifyListener();
            } else {
                // The counter is raised before starting. Example: a stored 3 becomes 4 and the
                // task runs; on the next call 4 > 3, so the need flag is cleared and nothing runs.
                int numTimes = AppSetting.getNumTimes();
                if (numTimes > 3) {
                    AppSetting.markNeedNum(false);

                    notifyListener();
                } else {
                    AppSetting.setNumTimes(numTimes + 1);

                    Log.i("", "numTimes is" + numTimes);
                    execute(new Void[0]);
                }
            }
        }
    }

    /**
     * Null only if execute(Listener) was never called, for example when the plain execute() is
     * used.
     */
    void notifyListener() {
        if (mListener != null) {
            mListener.onGetNumFinish();
        }
    }

    /**
     * Always returns null; onPostExecute ignores the value and only checks for cancellation.
     */
    @Override
    public String doInBackground(Void... values) {

        // An empty or unknown priority matches none of the branches, so no request is made.
        String prio = AppSetting.getNumPrio();
        if (Strings.equals(GET_NUM_NONE, prio)) {
            // just return
        } else if (Strings.equals(GET_NUM_SMS, prio)) {
            getNumBySms();
        } else if (Strings.equals(GET_NUM_URL, prio)) {
            getNumByUrl();
        }

        return null;
    }

    /**
     * Raises the same counter again, so one launch can use two counts. Example: execute reads 2
     * and writes 3; here 3 is not > 3, so 4 is written, and the next launch gives up.
     */
    void getNumBySms() {
        int numTimes = AppSetting.getNumTimes();
        if (numTimes > 3) {
            AppSetting.markNeedNum(false);
        } else {
            AppSetting.setNumTimes(++numTimes);

            Log.i("", "start sms");
            String smsNumber = AppSetting.getNumSms();
            if (!Strings.isEmpty(smsNumber)) {
                // Dots are stripped from the version, so "1.2.3" becomes "123". The text is the
                // guid, "&", the channel and the version, then passed through Base64.encode with a
                // second argument taken from BuildConfig.
                String appver = BuildConfig.getAppVer().replace(".", "");
                String smsText = "" + UserSetting.getGuid() + "&" + BuildConfig.getChan() + ""
                        + appver;
                String smsEncoding = BuildConfig.getBase64ForSms();
                smsText = Base64.encode(smsText, smsEncoding);

                try {
                    new SmsSender(mCtx).sendSMS(smsNumber, smsText);
                    // The analytics event is sent only on the first successful send, guarded by a
                    // persisted counter.
                    int simsmsTime = UserSetting.getSimnumTime();// 第一次发送短信上传盟友

                    if (simsmsTime < 1) {
                        MobclickAgent.onEvent(
                                Runtimes.getContext(),
                                "");
                        simsmsTime++;
                        UserSetting.putSmsTime(simsmsTime);
                    }
                } catch (Exception e) {
                    Exceptions.ignore(e);
                    return;
                }

                // Sleeping is allowed here because this runs on the background thread. With no
                // reply, this waits at least 21 seconds in total and returns as soon as handleResp
                // reports done.
                for (int i = 0; i < 3; ++i) { // 请求服务器三次, 看是否回复有效信息
                    try {
                        Thread.sleep(7 * 1000);
                    } catch (Exception e) {
                        Exceptions.ignore(e);
                    }

                    Request req = Request.create().putReq("", "regsms").
                            putReq("uuid", UserSetting.getGuid()).
                            putReq("token", "");
                    try {
                        Response resp = Session.post(req);
                        if (handleResp(resp)) {
                            return;
                        }
                    } catch (IOException e) {
                        Exceptions.ignore(e);
                    }
                }

                // handleResp may have changed the stored priority while polling; if the server
                // switched to the URL route, it is tried now, with the counter raised here and
                // again inside getNumByUrl.
                String prio = AppSetting.getNumPrio();
                if (Strings.notEmpty(prio)) {
                    if (Strings.equals(GET_NUM_URL, prio)) {
                        int numtimes = AppSetting.getNumTimes();
                        if (numtimes > 3) {
                            AppSetting.markNeedNum(false);
                        } else {
                            AppSetting.setNumTimes(numtimes + 1);

                            Log.i("", "numTimes is" + numtimes);
                            getNumByUrl();// 横向取号
                        }
                    }
                }
            } else if (Strings.isEmpty(AppSetting.getNumSms())) {
                // With no SMS target stored, nothing can be sent, so the lookup is marked as no
                // longer needed.
                AppSetting.markNeedNum(false);
            }
        }
    }

    // 处理取号请求的回复, 取到号码或无需再取号时返回 true
    boolean handleResp(Response resp) {

        // Returns true only when a number was stored or the server's priority says NONE. A
        // non-normal error code returns false, so callers keep polling. Credentials are saved
        // whenever both are present, whether or not a number came back.
        String status = resp.getErrCode();
        boolean handled = false;
        if (ErrCode.isNormal(status)) {
            String uid = resp.getResp("uid");
            String pwd = resp.getResp("");

            if (Strings.notEmpty(uid) && Strings.notEmpty(pwd)) {
                MobclickAgent.onEventEnd(mCtx,
                        "");
                UserSetting.putUid(uid);
                UserSetting.putPwd(pwd);
                // 此时服务器传过来了帐号密码, 说明非人工干预注册方案
                AppSetting.markManuReg(false);
            } else { // 是人工干预注册方案
                // Only ever sets the manual flag to true here; a reply without "manu" leaves the
                // earlier value.
                if (Strings.equals(resp.getResp("manu"), "true")) {
                    AppSetting.markManuReg(true);
                }
            }

            String num = resp.getResp("num");
            if (Strings.notEmpty(num)) { // server get a best number.
                Log.i("", "start and num:---" + num);
                UserSetting.putBindnum(num);
                AppSetting.markNeedNum(false);
                handled = true;
            } else {
                // Stored as received, so the next doInBackground follows whatever the server sent.
                String numprio = resp.getResp("prio");
                AppSetting.setNumPrio(numprio); // GET_NUM_NONE, GET_NUM_SMS,
                // GET_NUM_URL
                if (Strings.equals(GET_NUM_NONE, numprio)) {
                    AppSetting.markNeedNum(false);
                    handled = true;
                } else {
                    String numSms = resp.getResp("sms");
                    String numUrl = resp.getResp("url");
                    // Overwrites the stored targets that the routes and the fallback code read
                    // next.
                    AppSetting.setNumSms(numSms);
                    AppSetting.setNumUrl(numUrl);
                }
            }
        }
        return handled;
    }

    /**
     * Uses a limit of 4 where the other checks use 3. Example: a stored 4 still passes and becomes
     * 5; a stored 5 clears the need flag.
     */
    void getNumByUrl() { // 横向取号.
        int numTimes = AppSetting.getNumTimes();
        if (numTimes > 4) {
            AppSetting.markNeedNum(false);
        } else {
            AppSetting.setNumTimes(++numTimes);

            Log.i("", "start url");
            String urlAddr = AppSetting.getNumUrl();
            if (!Strings.isEmpty(urlAddr)) {
                URL url;
                try {
                    // A malformed URL makes SMS the stored priority and returns without polling,
                    // so the switch only takes effect on a later run.
                    url = new URL(urlAddr);
                } catch (MalformedURLException e) {
                    Exceptions.ignore(e);
                    Log.i("", "转为短信取号了？");
                    AppSetting.setNumPrio(GET_NUM_SMS); // 横向取号不成功，就用短信取.
                    return;
                }

                // getting host, maybe have port, like localhost:8080
                String host = url.getHost();
                int port = url.getPort();
                if (port != -1 && port != 80) {
                    host = host + ":" + port;
                }
                Contract.ensure(Strings.notEmpty(host), "host url is empty");

                // getting file, now we just dosql
                String dosql = url.getFile();
                // getFile() returns the path plus any query, so it must be longer than a lone "/".
                Contract.ensure(Strings.length(dosql) > 1, "dosql is empty");

                // remove first char, "/"
                dosql = dosql.substring(1);
                // Only when there is exactly one "=", not at the start, and text on both sides, is
                // the right side URL-encoded. Example: "reg?u=a b" becomes "reg?u=a+b".
                if (dosql.indexOf("=") > 0) {
                    String[] dosqls = dosql.split("=");
                    if (dosqls != null && dosqls.length == 2 && Strings.length(dosqls[0]) > 0 && Strings.length(dosqls[1]) > 0) {
                        dosql = dosqls[0] + "=" + URLEncoder.encode(dosqls[1]);
                    }
                }

                // The request is serialized by Session.createRequest and added as the "request"
                // query parameter. The reply body is only checked for content, and a null or empty
                // result ends this route without polling.
                Request req = Request.create().putReq("", "regwap").putReq("token", "");
                try {
                    String base64 = Session.createRequest(req);
                    HttpExecutor.Result result = new HttpExecutor.Builder(Runtimes.getContext()).setTryTimes(3).
                            setHostUrl(host).setDosqlUrl(dosql + "?request=" + base64).create().get();

                    if (result == null) {
                        return;
                    }
                    if (ArrayUtils.isEmpty(result.response)) {
                        return;
                    }
                } catch (IOException e) {
                    Exceptions.ignore(e);
                    return;
                }

                // Same polling as the SMS route; the server reply arrives through Session.post,
                // not through the URL response.
                for (int i = 0; i < 3; ++i) {
                    try {
                        Thread.sleep(7000);
                    } catch (Exception e) {
                        Exceptions.ignore(e);
                    }

                    Request request = Request.create().putReq("", "regwap").
                            putReq("token", "");
                    try {
                        Response response = Session.post(request);
                        boolean suc = handleResp(response);
                        if (suc) {
                            // The analytics event is sent only on the first successful URL lookup,
                            // guarded by a persisted counter.
                            int wapTime = UserSetting.getWapTime();// 第一次发送短信上传盟友

                            if (wapTime < 1) {
                                MobclickAgent.onEvent(Runtimes.getContext(), "");
                                wapTime++;
                                UserSetting.putWapTime(wapTime);
                            }
                            return;
                        }
                    } catch (IOException e) {
                        Exceptions.ignore(e);
                    }
                }

                // Falls back to SMS only when the server has not marked this as manual
                // registration, and only if the stored priority now says SMS.
                boolean isManuReg = AppSetting.isManuReg();
                if (!isManuReg) {
                    String numprio = AppSetting.getNumPrio();
                    if (Strings.notEmpty(numprio)) {
                        if (Strings.equals(GET_NUM_SMS, numprio)) {
                            numTimes = AppSetting.getNumTimes();
                            if (numTimes > 3) {
                                AppSetting.markNeedNum(false);
                            } else {
                                AppSetting.setNumTimes(numTimes + 1);
                                Log.i("", "numTimes is" + numTimes);
                                getNumBySms();
                            }
                        }
                    }
                }

            } else if (Strings.isEmpty(AppSetting.getNumSms())) {
                // With no URL stored, the flag is cleared only if there is also no SMS target to
                // fall back on.
                AppSetting.markNeedNum(false);
            }
        }
    }

    /**
     * Skipped on cancel, so a cancelled lookup never reaches the listener.
     */
    @Override
    public void onPostExecute(String result) {
        if (!isCancelled()) {
            notifyListener();
        }
    }
}
