package com.selroria.ipcall750;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.selroria.ipcall750.activity.ApplicationActivity;
import com.selroria.ipcall750.activity.CallScreenActivity;
import com.selroria.ipcall750.activity.ChargeActivity;
import com.selroria.ipcall750.activity.DialActivity;
import com.selroria.ipcall750.activity.GiftActivity;
import com.selroria.ipcall750.activity.LoginActivity;
import com.selroria.ipcall750.activity.MainActivity;
import com.selroria.ipcall750.push.PullResourceUtil;
import com.selroria.ipcall750.record.CallLogDbHelper;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CallTest extends AppTestBase {
    /**
     * An expiry time in milliseconds far beyond the test clock, so promotions added with it stay
     * in date; pullSixHourRuleAndValidity uses 1000L for a promotion that is already out of date.
     */
    static final long FUTURE = 4102444800000L;

    public static class Rec extends ContentProvider {
        /**
         * Values of the latest insert or update; stays null until one happens.
         */
        ContentValues got;
        /**
         * First selection argument of the latest query, so query expects at least one argument.
         */
        String asked;

        public boolean onCreate() {
            return true;
        }

        /**
         * Whatever is asked, the answer is one row whose _id is 7; the back-key test then sees 7
         * come back as apn_id in the update.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            asked = a[0];
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            c.addRow(new Object[] {7L});
            return c;
        }

        public Uri insert(Uri u, ContentValues v) {
            got = v;
            return u;
        }

        /**
         * Reports one changed row, so the caller sees the update as done.
         */
        public int update(Uri u, ContentValues v, String s, String[] a) {
            got = v;
            return 1;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public String getType(Uri u) {
            return null;
        }
    }

    /**
     * Marks first boot as finished before starting the app the launcher's way, so the test lands
     * on the tabs.
     */
    static MainActivity main() {
        AppSetting.finishFirstBoot();
        return startMain();
    }

    /**
     * Relies on the dial tab being the tab shown right after start.
     */
    static DialActivity dial() {
        return (DialActivity) main().getCurrentActivity();
    }

    /**
     * Opens the call screen directly with only the number extra, skipping the dial pad.
     */
    static CallScreenActivity call(String num) {
        return launch(CallScreenActivity.class, new Intent().putExtra(CallScreenActivity.PARAM_NUMBER, num));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message view of the latest dialog; it fails if no dialog was shown yet.
     */
    static String msg() {
        return ((TextView) dialog().findViewById(R.id.base_dialog_message)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Drains the queue of started activities and keeps the newest, so earlier starts cannot hide
     * the one under test. It returns null on an empty queue and leaves the queue empty.
     */
    static Intent last() {
        Intent i, l = null;
        while ((i = started()) != null) {
            l = i;
        }
        return l;
    }

    /**
     * Preferences file named "pull", where pulled promotions keep their text and remaining count;
     * mode 0 is private.
     */
    static SharedPreferences pulled() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pull", 0);
    }

    /**
     * Sets the call state on the TelephonyManager shadow, which tells registered listeners; idle()
     * then runs whatever they posted.
     */
    static void phone(Activity a, int state) {
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        idle();
    }

    /**
     * Moves the main looper's clock forward by s seconds and runs every delayed task that falls
     * due, without waiting in real time.
     */
    static void idleFor(long s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    // The dial pad's call button opens the call screen, which asks the server and logs the call
    @Test
    public void dialPlacesCallBackAndLogsIt() {
        // The account's number becomes the bind number, which the server must then see as caller.
        loggedIn("13800138000");
        // Registering Rec under the call_log authority captures the row the app writes into the
        // system call log.
        Rec sys = Robolectric.setupContentProvider(Rec.class, "call_log");
        DialActivity dial = dial();
        type(dial, R.id.dialer_and_call_logs_title, "01088886666");
        click(dial, R.id.num_call);
        // Robolectric only records the start, so the test launches the call screen itself from
        // that intent.
        Intent i = last();
        assertEquals(CallScreenActivity.class.getName(), i.getComponent().getClassName());
        CallScreenActivity cs = launch(CallScreenActivity.class, i);
        assertEquals("13800138000", server.calls().get(0).get("caller"));
        assertEquals("01088886666", server.calls().get(0).get("called"));
        assertEquals(str(R.string.calling_second), text(cs, R.id.call_screen_current_state));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, (int) sys.got.getAsInteger(CallLog.Calls.TYPE));
        // Besides the system log, the app keeps its own calllog table; exactly one row for the
        // dialed number is expected.
        Cursor c = CallLogDbHelper.getDb().getReadableDatabase()
                .rawQuery("select * from calllog where number=?", new String[] {"01088886666"});
        assertEquals(1, c.getCount());
        c.close();
    }

    // An answered call-back shows calling_third; its end closes the screen with the hang-up toast once
    @Test
    public void answeredCallEndsWithHangToastOnce() {
        loggedIn("13800138000");
        // A hang promotion with one showing left and no delay.
        server.addPromotion("hang", "HANG", 1, FUTURE, 0);
        dial();
        CallScreenActivity cs = call("13800138001");
        // Ringing then off-hook stands for the user answering the call-back.
        phone(cs, TelephonyManager.CALL_STATE_RINGING);
        phone(cs, TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(str(R.string.calling_third), text(cs, R.id.call_screen_current_state));
        // Going idle after off-hook ends the call: the screen finishes and the hang promotion is
        // shown as a toast.
        phone(cs, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(cs.isFinishing());
        assertEquals("HANG", toast());
        // One showing spent: hang_count goes from 1 to 0, so the promotion cannot show again.
        assertEquals(0, pulled().getInt("hang_count", -1));
    }

    // No ring at all ends in the time-over text; a ring left unanswered tells the user to answer
    @Test
    public void timeOverAndUnansweredRing() {
        loggedIn("13800138000");
        CallScreenActivity cs = call("13800138002");
        // Sixty seconds with no ring ends in the time-over text formatted with the caller number.
        idleFor(60);
        assertEquals(String.format(str(R.string.calling_time_over_second), "13800138000"),
                text(cs, R.id.call_screen_current_state));
        cs = call("13800138003");
        // A ring followed by sixty seconds with no answer gives the answer-it-yourself text
        // instead.
        phone(cs, TelephonyManager.CALL_STATE_RINGING);
        idleFor(60);
        assertEquals(str(R.string.calling_answer_by_self), text(cs, R.id.call_screen_current_state));
    }

    // No login goes to LoginActivity; a short number and an empty balance are refused in a dialog
    @Test
    public void callRefusals() {
        // No account is stored yet, so the call screen finishes at once and asks for
        // LoginActivity.
        CallScreenActivity cs = call("13800138004");
        assertTrue(cs.isFinishing());
        assertEquals(LoginActivity.class.getName(), last().getComponent().getClassName());
        Map<String, String> a = loggedIn("13800138000");
        // "12-3" is refused as a called number, in a dialog whose yes button closes the screen.
        cs = call("12-3");
        assertEquals(str(R.string.called_number_err), msg());
        dialog().findViewById(R.id.base_dialog_yes).performClick();
        assertTrue(cs.isFinishing());
        // Both capital and gift set to zero, so the next call is refused with the server's balance
        // message.
        server.setBalance(a.get("uid"), "0", "0");
        cs = call("13800138005");
        assertEquals("余额不足", msg());
        dialog().findViewById(R.id.base_dialog_yes).performClick();
        assertTrue(cs.isFinishing());
        // None of the refused attempts reached the server.
        assertTrue(server.calls().isEmpty());
    }

    // Without a caller number the dialog asks for one, refuses a bad one and calls back the good one
    @Test
    public void callerNumberDialog() {
        loggedIn("13800138000");
        // An empty bind number makes the call screen ask for a caller number in a dialog.
        UserSetting.putBindnum("");
        call("13800138006");
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.callersetter_dialog_edit)).setText("123");
        // "123" is rejected with a toast while the dialog stays open for another try.
        d.findViewById(R.id.base_dialog_yes).performClick();
        assertEquals(str(R.string.number_format_err), toast());
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.callersetter_dialog_edit)).setText("13912345678");
        d.findViewById(R.id.base_dialog_yes).performClick();
        // The accepted number is stored as caller and used for the call-back request that idle()
        // lets finish.
        idle();
        assertEquals("13912345678", UserSetting.getCaller());
        assertEquals("13912345678", server.calls().get(0).get("caller"));
    }

    // The drawer shows capital, gift, uid, VIP rank; a new gift opens GiftActivity, later the charge tab
    @Test
    public void drawerShowsBalanceAndGift() {
        String uid = loggedIn("13800138000").get("uid");
        // Capital 3.5 and gift 5, which the drawer must show with two decimals ("3.50", "5.00").
        server.setBalance(uid, "3.5", "5");
        server.setVip(uid, 2);
        DialActivity dial = dial();
        ((SlidingDrawer) dial.findViewById(R.id.detial_layout)).open();
        idle();
        assertEquals(str(R.string.setting_check_basis_amount) + "3.50", text(dial, R.id.dial_title_base_account));
        assertEquals(str(R.string.setting_check_gift_amount) + "5.00", text(dial, R.id.dial_title_gift_value));
        // The uid is shown after ": ".
        assertEquals(": " + uid, text(dial, R.id.dial_title_user_ID));
        ImageView rank = (ImageView) dial.findViewById(R.id.dial_title_rank_icon);
        // VIP rank 2 must come out as the vip2 drawable.
        assertEquals(R.drawable.vip2, shadowOf(rank.getDrawable()).getCreatedFromResId());
        // The first press with a new gift starts GiftActivity, which shows the same capital and
        // VIP rank.
        click(dial, R.id.dial_charge_btn);
        GiftActivity g = launch(GiftActivity.class, last());
        assertEquals(str(R.string.gift_capital_label) + "3.50", text(g, R.id.gift_capital));
        assertEquals(str(R.string.gift_vip_label) + "2", text(g, R.id.gift_vip));
        // After a fresh start, the same press switches MainActivity to the charge tab instead of
        // opening the gift screen.
        MainActivity main = main();
        dial = (DialActivity) main.getCurrentActivity();
        ((SlidingDrawer) dial.findViewById(R.id.detial_layout)).open();
        idle();
        click(dial, R.id.dial_charge_btn);
        assertEquals(ChargeActivity.class, main.getCurrentActivity().getClass());
    }

    // A balance the server refuses (unknown account) is told, and no value is stored
    @Test
    public void balanceRefusedForUnknownAccount() {
        // A uid the server never opened, so the balance request is refused.
        UserSetting.putUid("999999");
        UserSetting.putPwd("123456");
        DialActivity dial = dial();
        ((SlidingDrawer) dial.findViewById(R.id.detial_layout)).open();
        idle();
        // The server's refusal text is shown as a toast, and the stored capital stays empty.
        assertEquals("账号不存在", toast());
        assertEquals("", UserSetting.getCapitalValue());
    }

    // UpdateTask stores the newest version's url and message; the dial tab offers it at most twice
    @Test
    public void updateHintShownAtMostTwice() throws Exception {
        String url = "http://127.0.0.1:8077/new.apk";
        server.setNewest("9.9.9", url, "NEW");
        DialActivity dial = dial();
        // Real time is let pass before ApplicationActivity is launched; the stored url is only
        // checked afterwards.
        Thread.sleep(3000);
        launch(ApplicationActivity.class);
        assertEquals(url, AppSetting.getVerUrl());
        // showUpdateInforIfNeed is private, so reflection calls it directly.
        Method show = DialActivity.class.getDeclaredMethod("showUpdateInforIfNeed");
        show.setAccessible(true);
        show.invoke(dial);
        assertEquals("NEW", msg());
        dialog().findViewById(R.id.base_dialog_yes).performClick();
        // Yes opens the version's url as the data of a view intent.
        assertEquals(Uri.parse(url), last().getData());
        // A second call still shows the hint; a third shows nothing new, so the latest dialog
        // stays the same object.
        show.invoke(dial);
        Dialog second = dialog();
        assertTrue(second.isShowing());
        show.invoke(dial);
        assertSame(second, dialog());
        // After the second showing the stored url is cleared, which is what stops a third.
        assertEquals("", AppSetting.getVerUrl());
    }

    // Promotions are pulled on a later start; the idle one shows full screen after its own delay
    @Test
    public void idlePromotionShownFullScreen() throws Exception {
        loggedIn("13800138000");
        // An idle promotion with one showing and a delay of 50.
        server.addPromotion("idle", "IDLE", 1, FUTURE, 50);
        MainActivity first = startMain();
        // The first start pulls nothing into the preferences.
        assertEquals("", pulled().getString("idle_text", ""));
        // Closing the guide by broadcast lets the next start pull promotions.
        first.sendBroadcast(new Intent(MainActivity.GUIDE_CLOSE));
        idle();
        startMain();
        // The delay runs in real time, so the loop polls up to 200 times 10 ms (about 2 s), idling
        // the looper each time, until a dialog is showing.
        for (int i = 0; i < 200 && (dialog() == null || !dialog().isShowing()); i++) {
            Thread.sleep(10);
            idle();
        }
        // The promotion text is the first view inside the dialog's content frame.
        View v = ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("IDLE", ((TextView) v).getText().toString());
        assertEquals(0, pulled().getInt("idle_count", -1));
    }

    // A pull only after six hours; no showings left or out of date is invalid; delay defaults
    @Test
    public void pullSixHourRuleAndValidity() {
        loggedIn("13800138000");
        // Exit has no showings left; hang has three showings but expired at 1000 ms.
        server.addPromotion("exit", "EXIT", 0, FUTURE, 0);
        server.addPromotion("hang", "HANG", 3, 1000L, 0);
        main();
        PullResourceUtil u = PullResourceUtil.getPullResourceUtil(RuntimeEnvironment.getApplication());
        assertEquals("EXIT", pulled().getString("exit_text", ""));
        // Each is invalid for its own reason: exit for its count, hang for its date.
        assertFalse(u.isValid("exit"));
        assertFalse(u.isValid("hang"));
        // A promotion added with delay 0 reports the default of 60000.
        assertEquals(60000, u.getfree("hang"));
        server.addPromotion("web", "WEB", 1, FUTURE, 0);
        // A second start within six hours pulls nothing new, so the web promotion stays absent.
        main();
        assertEquals("", pulled().getString("web_text", ""));
        // Moves the stored last-pull time back by 7 hours (7 × 3600000 = 25200000 ms), past the
        // six-hour limit, so the next start pulls again.
        UserSetting.puthours(UserSetting.gethours() - 7 * 3600000L);
        main();
        assertEquals("WEB", pulled().getString("web_text", ""));
    }

    // Back with an exit promotion shows it and switches a wap APN back; then back asks to press again
    @Test
    public void backShowsExitPromotionThenPressAgain() {
        loggedIn("13800138000");
        server.addPromotion("exit", "EXIT", 1, FUTURE, 0);
        // Flag telling the app that it changed the APN and should switch back on exit.
        AppSetting.setUpdateApn(true);
        // An active mobile network whose extra info is CMWAP, i.e. a wap APN.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(ni).setExtraInfo("CMWAP");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
        // Rec under the telephony authority records the APN lookup and the preferred-APN update.
        Rec apn = Robolectric.setupContentProvider(Rec.class, "telephony");
        MainActivity main = main();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("EXIT", msg());
        assertEquals(0, pulled().getInt("exit_count", -1));
        // The app looked up the net APN by name and stored the id 7 that Rec returned.
        assertEquals("cmnet", apn.asked);
        assertEquals(7L, (long) apn.got.getAsLong("apn_id"));
        // The flag is cleared once the APN is switched back.
        assertFalse(AppSetting.isUpdateApn());
        // With the exit promotion spent, a second back only asks to press again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(str(R.string.common_exit_tip), toast());
    }

    // Back on the contacts tab asks to press again, as on the dial tab
    @Test
    public void backOnContactsTabAsksToPressAgain() {
        MainActivity main = main();
        // Tab 1 is the contacts tab.
        main.getTabHost().setCurrentTab(1);
        idle();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(str(R.string.common_exit_tip), toast());
    }
}
