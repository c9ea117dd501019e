// Stand-in for the call-back service's server (not rebuilt): a small working replacement on
// 127.0.0.1 with accounts, cards and calls kept in memory. POST /ipcall takes request=<base64url of a
// JSON array of [key, value] pairs>; GET /wap is the carrier's number-fetch gateway.
package callbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CallbackServer {

    private static CallbackServer sRunning;

    private final HttpServer mHttp;
    private final Random mRandom = new SecureRandom();

    // state
    private final List<Account> mAccounts = new ArrayList<Account>();
    private int mNextUid;
    private final Map<String, String> mVerifyCodes = new HashMap<String, String>();
    private final Map<String, String> mLines = new HashMap<String, String>();
    private final Map<String, String> mFetched = new HashMap<String, String>();
    private final Map<String, Card> mCards = new HashMap<String, Card>();
    private final List<Map<String, String>> mCalls = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> mRecommends = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> mOutbox = new ArrayList<Map<String, String>>();
    private final List<JSONObject> mPromotions = new ArrayList<JSONObject>();
    private String mSmsNumber;
    private String mNewestVer, mNewestUrl, mNewestMsg;

    static class Account {
        String uid, pwd, num, uuid;
        BigDecimal capital, gift;
        int vip;
        boolean giftReported;
    }

    static class Card {
        String pwd;
        BigDecimal amount;
        boolean used;
    }

    /** A JSON object built by chained puts (org.json's put declares a checked exception). */
    static class Json {
        final JSONObject obj = new JSONObject();

        Json put(String key, Object value) {
            try {
                obj.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @Override
        public String toString() {
            return obj.toString();
        }
    }

    /** Thrown by a command to answer an error with this reason. */
    static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String reason) {
            super(reason);
        }
    }

    /** The decoded request: "" values in order (command first), other keys by first occurrence. */
    static class Req {
        final List<String> blanks = new ArrayList<String>();
        final Map<String, Object> params = new HashMap<String, Object>();

        String command() {
            return blanks.isEmpty() ? "" : blanks.get(0);
        }

        String blank(int i) {
            return i < blanks.size() ? blanks.get(i) : "";
        }

        String get(String key) {
            Object v = params.get(key);
            return v instanceof String ? (String) v : "";
        }

        List<String> list(String key) {
            Object v = params.get(key);
            List<String> out = new ArrayList<String>();
            if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    out.add(a.optString(i));
                }
            } else if (v instanceof String && ((String) v).length() > 0) {
                out.add((String) v);
            }
            return out;
        }
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running. */
    public static synchronized CallbackServer start(int port) {
        if (sRunning == null) {
            try {
                sRunning = new CallbackServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return sRunning;
    }

    private CallbackServer(int port) throws IOException {
        reset();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/ipcall", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleIpcall(ex);
            }
        });
        mHttp.createContext("/wap", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleWap(ex);
            }
        });
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "callback-server");
                t.setDaemon(true);
                return t;
            }
        });
        mHttp.setExecutor(pool);
        mHttp.start();
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    // ---- HTTP ----

    void handleIpcall(HttpExchange ex) throws IOException {
        String encoded = null;
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            encoded = formValue(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "request");
        }
        if (encoded == null) {
            encoded = formValue(ex.getRequestURI().getRawQuery(), "request");
        }
        Json answer;
        try {
            Req req = decode(encoded);
            String addr = ex.getRemoteAddress().getAddress().getHostAddress();
            answer = answer(req, addr);
        } catch (Refusal r) {
            answer = error(r.getMessage());
        }
        send(ex, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    void handleWap(HttpExchange ex) throws IOException {
        String addr = ex.getRemoteAddress().getAddress().getHostAddress();
        readAll(ex.getRequestBody());
        String body = fetchLine(addr) ? "ok" : "";
        send(ex, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private synchronized boolean fetchLine(String addr) {
        String number = mLines.get(addr);
        if (number == null) {
            return false;
        }
        mFetched.put(addr, number);
        return true;
    }

    static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    /** The value of a key in an urlencoded form or query string, null if absent. */
    static String formValue(String form, String key) {
        if (form == null) {
            return null;
        }
        for (String part : form.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            if (key.equals(urlDecode(k))) {
                return eq < 0 ? "" : urlDecode(part.substring(eq + 1));
            }
        }
        return null;
    }

    /** Malformed escapes are kept as they are (the request then fails to decode). */
    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Req decode(String encoded) throws Refusal {
        if (encoded == null || encoded.trim().length() == 0) {
            throw new Refusal("请求格式错误");
        }
        try {
            String b64 = encoded.trim().replace('+', '-').replace('/', '_').replace("=", "");
            String json = new String(Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8);
            JSONArray pairs = new JSONArray(json);
            Req req = new Req();
            for (int i = 0; i < pairs.length(); i++) {
                JSONArray pair = pairs.getJSONArray(i);
                String key = pair.getString(0);
                Object value = pair.opt(1);
                if (key.length() == 0) {
                    req.blanks.add(value == null ? "" : value.toString());
                } else if (!req.params.containsKey(key)) {
                    req.params.put(key, value instanceof JSONArray ? value : (value == null ? "" : value.toString()));
                }
            }
            return req;
        } catch (IllegalArgumentException e) {
            throw new Refusal("请求格式错误");
        } catch (JSONException e) {
            throw new Refusal("请求格式错误");
        }
    }

    // ---- commands ----

    synchronized Json answer(Req req, String addr) throws Refusal {
        String cmd = req.command();
        if ("regsms".equals(cmd)) {
            Account a = byUuid(req.get("uuid"));
            return a != null ? accountAnswer(a) : numberFetchAnswer();
        } else if ("regwap".equals(cmd)) {
            String number = mFetched.get(addr);
            if (number == null) {
                return ok().put("prio", "0");
            }
            Account a = byNum(number);
            return a != null ? accountAnswer(a) : ok().put("num", number);
        } else if ("register".equals(cmd)) {
            return register(req);
        } else if ("manureg".equals(cmd)) {
            return manureg(req);
        } else if ("regverify".equals(cmd)) {
            return regverify(req);
        } else if ("login".equals(cmd)) {
            String account = req.get("account");
            Account a = byUid(account);
            if (a == null) {
                a = byNum(account);
            }
            if (a == null || account.length() == 0 || !a.pwd.equals(req.blank(1))) {
                throw new Refusal("账号或密码错误");
            }
            return accountAnswer(a);
        } else if ("findpwd".equals(cmd)) {
            Account a = byNum(req.get("num"));
            if (a == null) {
                throw new Refusal("该号码未注册");
            }
            sms(a.num, a.pwd);
            return ok().put("reason", "密码已发送");
        } else if ("setpwd".equals(cmd)) {
            Account a = caller(req);
            if (!a.pwd.equals(req.get("old"))) {
                throw new Refusal("原密码错误");
            }
            if (req.get("new").length() == 0) {
                throw new Refusal("新密码不能为空");
            }
            a.pwd = req.get("new");
            return ok();
        } else if ("recommend".equals(cmd)) {
            Account a = caller(req);
            String time = String.valueOf(System.currentTimeMillis());
            for (String friend : req.list("friend")) {
                Map<String, String> r = new LinkedHashMap<String, String>();
                r.put("uid", a.uid);
                r.put("num", friend);
                r.put("time", time);
                mRecommends.add(r);
            }
            return ok();
        } else if ("balance".equals(cmd)) {
            Account a = caller(req);
            boolean newGift = a.gift.signum() > 0 && !a.giftReported;
            if (newGift) {
                a.giftReported = true;
            }
            return ok().put("uid", a.uid).put("capital", money(a.capital)).put("gift", money(a.gift))
                    .put("vip", String.valueOf(a.vip)).put("newgift", newGift ? "1" : "0");
        } else if ("call".equals(cmd)) {
            Account a = caller(req);
            if (a.capital.add(a.gift).signum() <= 0) {
                throw new Refusal("余额不足");
            }
            if (req.get("called").length() == 0) {
                throw new Refusal("被叫号码不能为空");
            }
            Map<String, String> call = new LinkedHashMap<String, String>();
            call.put("uid", a.uid);
            call.put("caller", req.get("caller"));
            call.put("called", req.get("called"));
            call.put("time", String.valueOf(System.currentTimeMillis()));
            mCalls.add(call);
            return ok();
        } else if ("charge".equals(cmd)) {
            Account a = caller(req);
            Card card = mCards.get(req.get("card"));
            if (card == null || card.used || !card.pwd.equals(req.get("cardpwd"))) {
                throw new Refusal("卡号或密码错误");
            }
            card.used = true;
            a.capital = a.capital.add(card.amount);
            return ok().put("reason", "充值成功");
        } else if ("update".equals(cmd)) {
            boolean newer = mNewestVer != null && compareVersions(mNewestVer, req.get("ver")) > 0;
            return ok().put("url", newer ? mNewestUrl : "").put("msg", newer ? mNewestMsg : "");
        } else if ("pull".equals(cmd)) {
            JSONArray res = new JSONArray();
            for (JSONObject p : mPromotions) {
                res.put(p);
            }
            return ok().put("res", res);
        }
        throw new Refusal("未知命令");
    }

    private Json register(Req req) throws Refusal {
        Account a = byUuid(req.get("uuid"));
        if (a != null) {
            return accountAnswer(a);
        }
        String num = req.get("num");
        if (num.length() == 0) {
            return numberFetchAnswer().put("manu", "true");
        }
        a = byNum(num);
        if (a != null) {
            return accountAnswer(a);
        }
        return accountAnswer(newAccount(num, req.get("uuid"))).put("new", "true");
    }

    private Json manureg(Req req) throws Refusal {
        String num = req.get("num");
        if (num.length() == 0) {
            throw new Refusal("号码不能为空");
        }
        if (byNum(num) != null) {
            throw new Refusal("该号码已注册");
        }
        String code = digits();
        mVerifyCodes.put(num, code);
        sms(num, code);
        return ok().put("verify", "true").put("reason", "验证码已发送");
    }

    private Json regverify(Req req) throws Refusal {
        String num = req.get("num");
        String code = mVerifyCodes.get(num);
        if (code == null || !code.equals(req.get("code"))) {
            throw new Refusal("验证码错误");
        }
        if (byNum(num) != null) {
            throw new Refusal("该号码已注册");
        }
        mVerifyCodes.remove(num);
        return accountAnswer(newAccount(num, req.get("uuid"))).put("new", "true");
    }

    /** The account named by the request's "uid" pair. */
    private Account caller(Req req) throws Refusal {
        Account a = byUid(req.get("uid"));
        if (a == null) {
            throw new Refusal("账号不存在");
        }
        return a;
    }

    private Account newAccount(String num, String uuid) {
        Account a = new Account();
        a.uid = String.valueOf(mNextUid++);
        a.pwd = digits();
        a.num = num;
        a.uuid = uuid;
        a.capital = amount("0");
        a.gift = amount("5");
        mAccounts.add(a);
        return a;
    }

    private Json accountAnswer(Account a) {
        return ok().put("uid", a.uid).put("", a.pwd).put("num", a.num);
    }

    private Json numberFetchAnswer() {
        return ok().put("prio", mSmsNumber.length() > 0 ? "1" : "2").put("sms", mSmsNumber)
                .put("url", "http://127.0.0.1:" + port() + "/wap");
    }

    private void sms(String to, String text) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("to", to);
        m.put("text", text);
        mOutbox.add(m);
    }

    private Account byUid(String uid) {
        for (Account a : mAccounts) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private Account byNum(String num) {
        if (num == null || num.length() == 0) {
            return null;
        }
        for (Account a : mAccounts) {
            if (num.equals(a.num)) {
                return a;
            }
        }
        return null;
    }

    private Account byUuid(String uuid) {
        if (uuid == null || uuid.length() == 0) {
            return null;
        }
        for (Account a : mAccounts) {
            if (uuid.equals(a.uuid)) {
                return a;
            }
        }
        return null;
    }

    private String digits() {
        return String.format("%06d", mRandom.nextInt(1000000));
    }

    static Json ok() {
        return new Json().put("code", "0");
    }

    static Json error(String reason) {
        return new Json().put("code", "1").put("reason", reason);
    }

    static BigDecimal amount(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Dotted numeric comparison: "1.10" > "1.9"; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? part(x[i]) : 0;
            long q = i < y.length ? part(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long part(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.length() == 0 ? 0 : Long.parseLong(d);
    }

    // ---- state for tests and setup ----

    /** Forgets all state: accounts, cards, calls, lines, codes, promotions, versions, settings. */
    public synchronized void reset() {
        mAccounts.clear();
        mNextUid = 100001;
        mVerifyCodes.clear();
        mLines.clear();
        mFetched.clear();
        mCards.clear();
        mCalls.clear();
        mRecommends.clear();
        mOutbox.clear();
        mPromotions.clear();
        mSmsNumber = "";
        mNewestVer = null;
        mNewestUrl = "";
        mNewestMsg = "";
    }

    /** The telephone network: the line number behind a remote address, for the /wap gateway. */
    public synchronized void setLine(String address, String number) {
        mLines.put(address, number);
    }

    /** The number the server tells apps to send the number-fetch SMS to ("" by default: fetch by url). */
    public synchronized void setSmsNumber(String number) {
        mSmsNumber = number == null ? "" : number;
    }

    /** The verify code last sent to this number, null if none is pending. */
    public synchronized String verifyCode(String num) {
        return mVerifyCodes.get(num);
    }

    public synchronized void addCard(String card, String pwd, String amount) {
        Card c = new Card();
        c.pwd = pwd;
        c.amount = amount(amount);
        mCards.put(card, c);
    }

    public synchronized void setNewest(String ver, String url, String msg) {
        mNewestVer = ver;
        mNewestUrl = url == null ? "" : url;
        mNewestMsg = msg == null ? "" : msg;
    }

    public synchronized void addPromotion(String type, String text, int count, long validUntilMs, long freeMs) {
        mPromotions.add(new Json().put("type", type).put("text", text).put("count", count)
                .put("valid", validUntilMs).put("free", freeMs).obj);
    }

    /** Recorded call-back requests: uid, caller, called, time. */
    public synchronized List<Map<String, String>> calls() {
        return copy(mCalls);
    }

    /** Recommended numbers, one entry each: uid, num, time. */
    public synchronized List<Map<String, String>> recommends() {
        return copy(mRecommends);
    }

    /** SMS the server "sent" (passwords, verify codes): to, text. */
    public synchronized List<Map<String, String>> outbox() {
        return copy(mOutbox);
    }

    /** Opens an account for a number, as a registration would; returns its uid. */
    public synchronized String openAccount(String num) {
        return newAccount(num, "").uid;
    }

    /** A copy of the account: uid, pwd, num, uuid, capital, gift, vip; null if unknown. */
    public synchronized Map<String, String> account(String uid) {
        Account a = byUid(uid);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("uid", a.uid);
        m.put("pwd", a.pwd);
        m.put("num", a.num);
        m.put("uuid", a.uuid);
        m.put("capital", money(a.capital));
        m.put("gift", money(a.gift));
        m.put("vip", String.valueOf(a.vip));
        return m;
    }

    /** Sets an account's money; a positive gift is reported again as new. */
    public synchronized void setBalance(String uid, String capital, String gift) {
        Account a = byUid(uid);
        if (a != null) {
            a.capital = amount(capital);
            a.gift = amount(gift);
            a.giftReported = false;
        }
    }

    public synchronized void setVip(String uid, int vip) {
        Account a = byUid(uid);
        if (a != null) {
            a.vip = vip;
        }
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<String, String>(m));
        }
        return out;
    }
}
