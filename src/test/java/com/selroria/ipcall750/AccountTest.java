/*
 * Robolectric tests that drive the account screens and the number-fetch task against the test
 * base's fake server. They check the toasts the user sees, what UserSetting and AppSetting store
 * and which activity starts next. Each test sets up accounts or server replies, acts through views
 * or a task, then lets pending work finish before asserting.
 */
package com.selroria.ipcall750;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;
import com.selroria.ipcall750.activity.GetPwdActivity;
import com.selroria.ipcall750.activity.LoginActivity;
import com.selroria.ipcall750.activity.MainActivity;
import com.selroria.ipcall750.activity.SettingActivity;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.GetNumTask;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

public class AccountTest extends AppTestBase {
    /**
     * Eleven digits starting with 1, the shape the app's phone check accepts.
     */
    static final String NUM = "13800138000";

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static LoginActivity loginWith(String account, String pwd) {
        // The account comes in through the "ACCOUNT" extra as if prefilled, so only the password
        // is typed.
        LoginActivity a = launch(LoginActivity.class,
                new Intent().putExtra("ACCOUNT", account));
        type(a, R.id.login_pwd_edit, pwd);
        click(a, R.id.login_btn);
        return a;
    }

    static int[] fetchNum() {
        // A one-element array lets the anonymous listener count calls; the tests expect exactly 1,
        // so the listener fires once and only once.
        final int[] done = new int[1];
        new GetNumTask(RuntimeEnvironment.getApplication()).execute(new GetNumTask.Listener() {
            public void onGetNumFinish() {
                done[0]++;
            }
        });
        // Runs the pending background and main-thread work, so the count is final when it is
        // returned.
        idle();
        return done;
    }

    // The prefilled account and its password log in, store the account and open the tabs.
    @Test
    public void loginStoresAccountAndOpensMain() {
        Map<String, String> acc = server.account(server.openAccount(NUM));
        LoginActivity a = loginWith(NUM, acc.get("pwd"));
        assertEquals(acc.get("uid"), UserSetting.getUid());
        assertEquals(acc.get("pwd"), UserSetting.getPwd());
        assertEquals(NUM, UserSetting.getBindnum());
        // The next started activity must be the tabs screen, and the login screen must be closing.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // Login rules: a wrong password is refused with the server's reason; an empty field is told.
    @Test
    public void loginRefusedOrToldEmpty() {
        server.openAccount(NUM);
        loginWith(NUM, "000000x");
        assertEquals("账号或密码错误", toast());
        // An empty password is stopped in the app with the login_empty string; nothing is stored
        // or started.
        loginWith(NUM, "");
        assertEquals(str(R.string.login_empty), toast());
        assertEquals("", UserSetting.getUid());
        assertEquals("", UserSetting.getPwd());
        assertNull(started());
    }

    // Rule: a server out of reach ends in the listener's onException: the user is told, nothing stored.
    @Test
    public void loginWithoutNetworkIsTold() throws IOException {
        Map<String, String> acc = server.account(server.openAccount(NUM));
        // Binding port 0 and then closing it leaves a local port with nothing listening, so
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        final SocketAddress dead = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
        closed.close();
        ProxySelector normal = ProxySelector.getDefault();
        // Routing every URI through a proxy at that dead address makes the login request fail with
        // an IOException without using the real network.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, dead));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            loginWith(NUM, acc.get("pwd"));
        } finally {
            // Restored in finally so that later tests get the normal network path even if login
            // throws.
            ProxySelector.setDefault(normal);
        }
        assertEquals(str(R.string.net_exception), toast());
        assertEquals("", UserSetting.getUid());
        assertNull(started());
    }

    // A known number gets its password sent and the user told; an unknown one is refused.
    @Test
    public void findPasswordSendsItOrRefuses() {
        String pwd = server.account(server.openAccount(NUM)).get("pwd");
        // The unregistered number comes first: it is refused with the server's text and no SMS is
        // put in the outbox.
        Activity a = launch(GetPwdActivity.class, new Intent().putExtra("ACCOUNT", "13900139000"));
        click(a, R.id.getpwd_btn);
        assertEquals("该号码未注册", toast());
        assertTrue(server.outbox().isEmpty());
        a = launch(GetPwdActivity.class, new Intent().putExtra("ACCOUNT", NUM));
        click(a, R.id.getpwd_btn);
        assertEquals(str(R.string.getpwd_sent), toast());
        assertEquals(NUM, server.outbox().get(0).get("to"));
        assertEquals(pwd, server.outbox().get(0).get("text"));
        assertTrue(a.isFinishing());
    }

    static void modify(Activity a, String oldPwd, String newPwd) {
        click(a, R.id.setting_modify_pwd);
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.setting_old_pwd)).setText(oldPwd);
        ((TextView) d.findViewById(R.id.setting_new_pwd)).setText(newPwd);
        d.findViewById(R.id.base_dialog_yes).performClick();
        idle();
    }

    // The more tab's dialog refuses a wrong old password and changes it with the right one.
    @Test
    public void changePassword() {
        Map<String, String> acc = loggedIn(NUM);
        Activity a = launch(SettingActivity.class);
        // The "x" prefix makes the old password wrong, so both the server's and the stored
        // password must stay unchanged.
        modify(a, "x" + acc.get("pwd"), "654321");
        assertEquals("原密码错误", toast());
        assertEquals(acc.get("pwd"), server.account(acc.get("uid")).get("pwd"));
        assertEquals(acc.get("pwd"), UserSetting.getPwd());
        modify(a, acc.get("pwd"), "654321");
        assertEquals(str(R.string.setting_modify_success), toast());
        assertEquals("654321", server.account(acc.get("uid")).get("pwd"));
        assertEquals("654321", UserSetting.getPwd());
    }

    // Number fetch rules: a bound number, more than 3 tries, or prio "0" end the fetch without a number.
    @Test
    public void numberFetchStops() {
        // Case 1: a bound number ends the fetch at once, the need flag is false afterwards and the
        // try count stays 0.
        UserSetting.putBindnum(NUM);
        assertEquals(1, fetchNum()[0]);
        assertFalse(AppSetting.isNeedNum());
        assertEquals(0, AppSetting.getNumTimes());

        UserSetting.putBindnum("");
        AppSetting.markNeedNum(true);
        // Case 2: 4 tries is past the limit of 3, so the fetch ends and the count stays 4.
        AppSetting.setNumTimes(4);
        assertEquals(1, fetchNum()[0]);
        assertFalse(AppSetting.isNeedNum());
        assertEquals(4, AppSetting.getNumTimes());

        AppSetting.markNeedNum(true);
        AppSetting.setNumTimes(0);
        // Case 3: prio none counts one try (0 to 1) and binds no number.
        AppSetting.setNumPrio(GetNumTask.GET_NUM_NONE);
        assertEquals(1, fetchNum()[0]);
        assertEquals(1, AppSetting.getNumTimes());
        assertEquals("", UserSetting.getBindnum());

        // The SMS fetch past its tries ends once.
        AppSetting.setNumTimes(3);
        AppSetting.setNumPrio(GetNumTask.GET_NUM_SMS);
        assertEquals(1, fetchNum()[0]);
        assertFalse(AppSetting.isNeedNum());
    }

    // The url fetch through the carrier gateway binds the line's number.
    @Test
    public void numberFetchByUrl() {
        server.setLine("127.0.0.1", NUM);
        AppSetting.setNumPrio(GetNumTask.GET_NUM_URL);
        AppSetting.setNumUrl("http://127.0.0.1:" + server.port() + "/wap");
        assertEquals(1, fetchNum()[0]);
        assertEquals(NUM, UserSetting.getBindnum());
        assertFalse(AppSetting.isNeedNum());
    }

    // When the server names an SMS number, the fetch sends the number-fetch SMS to it.
    @Test
    public void numberFetchBySms() {
        server.setSmsNumber("10690000");
        startMain();
        // Starting the main screen is what picks the SMS method once the server names an SMS
        // number.
        assertEquals(GetNumTask.GET_NUM_SMS, AppSetting.getNumPrio());
        fetchNum();
        // Robolectric's SmsManager shadow records the last text sent instead of sending it.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690000", sent.getDestinationAddress());
        assertFalse(sent.getText().isEmpty());
    }
}
