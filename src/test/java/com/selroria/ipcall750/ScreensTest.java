/*
 * Exercises the app's main screens under Robolectric: the first-start guide and tabs, routing by
 * intent data, the caller-number dialog, card and Alipay charging, the charge web panel, the
 * applications list, the web screens, the more tab and feedback. Most checks reduce the next
 * started intent to a string with target(), or read what a WebView loaded through its shadow.
 * touch sends a raw down-then-up pair instead of a click. secretText reads the raw text that the
 * charge panel and web screens show when they fall back.
 */
package com.selroria.ipcall750;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.alipay.android.app.AlipayService;
import com.selroria.ipcall750.activity.*;
import com.selroria.ipcall750.setting.MsgSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.CallerNumberSetter;
import com.selroria.ipcall750.util.ResourceUtils;
import com.umeng.fb.UMFeedbackService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends AppTestBase {

    /**
     * The down event comes at time 0 and the up at time 10, both at point (1,1). The view gets a
     * full short tap through dispatchTouchEvent rather than performClick.
     */
    private static void touch(Activity a, int id) {
        View v = a.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * An explicit intent becomes its class name; any other becomes "action data", for example
     * "android.intent.action.VIEW " followed by the URL. A null intent stays null, so an empty
     * queue can be asserted with assertNull.
     */
    private static String target(Intent i) {
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the raw resource secret_txt as a string for comparison with what a WebView loaded as
     * data.
     */
    private static String secretText() {
        return new ResourceUtils(RuntimeEnvironment.getApplication()).getStringFromRawResource(R.raw.secret_txt);
    }

    @Test // First start shows the guide, paging to the last page closes it, tabs switch; later starts skip it
    public void firstStartGuideThenTabs() {
        loggedIn("13800138000");
        MainActivity m = startMain();
        View guide = m.findViewById(R.id.guide_layout_id);
        ViewPager pager = (ViewPager) m.findViewById(R.id.guide_viewpager);
        ViewGroup dots = (ViewGroup) m.findViewById(R.id.guide_indicator);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        // The pager has four pages but only three dots. Reaching index 3 hides the guide, as the
        // check below shows.
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(1);
        idle();
        // After the pager moves to page 1, dot 1's background is created from the focus drawable.
        assertEquals(R.drawable.guide_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        pager.setCurrentItem(3);
        idle();
        assertEquals(View.GONE, guide.getVisibility());
        // Tab indices 0 to 4 hold these activities in this order.
        Class<?>[] tabs = {DialActivity.class, ContactActivity.class, ChargeActivity.class, SettingActivity.class,
                ApplicationActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            m.getTabHost().setCurrentTab(i);
            idle();
            assertTrue(tabs[i].getName(), tabs[i].isInstance(m.getCurrentActivity()));
        }
        // On a later start the guide view is absent altogether, not just hidden.
        assertNull(startMain().findViewById(R.id.guide_layout_id));
    }

    @Test // Intent data "tel:" places a call to the digits, "tab:N" opens tab N
    public void intentDataCallsOrOpensTab() {
        loggedIn("13800138000");
        // The dashes are dropped: "tel:139-1234-5678" starts CallScreenActivity with PARAM_NUMBER
        // "13912345678".
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:139-1234-5678"));
        launch(MainActivity.class, tel);
        Intent call = started();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13912345678", call.getStringExtra(CallScreenActivity.PARAM_NUMBER));
        // "tab:3" selects index 3, which the tab array above maps to SettingActivity.
        MainActivity m = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tab:3")));
        assertEquals(3, m.getTabHost().getCurrentTab());
        assertTrue(m.getCurrentActivity() instanceof SettingActivity);
    }

    @Test // Caller-number dialog keeps open on a bad number, saves a good one and tells the listener; cancel closes
    public void callerNumberDialog() {
        UserSetting.putBindnum("13800138000");
        final List<String> told = new ArrayList<String>();
        // The listener records each callback as a string, and all of them are checked together at
        // the end.
        CallerNumberSetter.Listener l = new CallerNumberSetter.Listener() {
            public void onOk(String number) { told.add(number); }
            public void onCancel() { told.add("cancel"); }
            public void onInputError() { told.add("error"); }
        };
        Activity a = launch(SettingActivity.class);
        new CallerNumberSetter().show(a, l);
        Dialog d = dialog();
        EditText edit = (EditText) d.findViewById(R.id.callersetter_dialog_edit);
        // The field starts filled with the bound number.
        assertEquals("13800138000", edit.getText().toString());
        // Five digits are refused with a toast and the dialog stays open. The final list shows
        // onInputError was not reported for this input.
        edit.setText("12345");
        d.findViewById(R.id.base_dialog_yes).performClick();
        assertEquals(str(R.string.number_format_err), toast());
        assertTrue(d.isShowing());
        // An eleven-digit number with a leading 0 is accepted, saved as the caller and passed to
        // onOk.
        edit.setText("02012345678");
        d.findViewById(R.id.base_dialog_yes).performClick();
        assertFalse(d.isShowing());
        assertEquals("02012345678", UserSetting.getCaller());
        new CallerNumberSetter().show(a, l);
        dialog().findViewById(R.id.base_dialog_cancel).performClick();
        // The dialog checked here is the second one, closed by cancel.
        assertFalse(dialog().isShowing());
        assertEquals("[02012345678, cancel]", told.toString());
    }

    @Test // Card entries open the entry form with their kind, or the login screen without an account
    public void chargeCardEntries() {
        ChargeActivity c = launch(ChargeActivity.class);
        // With no account, the first touch leads to the login screen instead of the entry form.
        touch(c, R.id.charge_mobile_layout);
        assertEquals(LoginActivity.class.getName(), target(started()));
        loggedIn("13800138000");
        int[] ids = {R.id.charge_mobile_layout, R.id.charge_union_layout, R.id.charge_telecom_layout, R.id.charge_sqt_layout};
        int[] titles = {R.string.charge_mobile_card, R.string.charge_union_card, R.string.charge_telecom_card, R.string.charge_sqt_card};
        int[] infos = {R.string.charge_mobile_info, R.string.charge_union_info, R.string.charge_telecom_info, R.string.charge_sqt_info};
        // charge_type equals the entry's position: mobile 0, union 1, telecom 2 and sqt 3. The
        // title and info extras are the matching strings.
        for (int i = 0; i < ids.length; i++) {
            touch(c, ids[i]);
            Intent e = started();
            assertEquals(ChargeEntryActivity.class.getName(), target(e));
            assertEquals(i, e.getIntExtra("charge_type", -1));
            assertEquals(str(titles[i]), e.getStringExtra("charge_title"));
            assertEquals(str(infos[i]), e.getStringExtra("charge_infor"));
        }
    }

    @Test // A card charge: empty field told and not sent, refused card told, accepted card raises the capital
    public void chargeEntryCharges() {
        String uid = loggedIn("13800138000").get("uid");
        // The server accepts card 8800001 with password 4321, which adds 50.
        server.addCard("8800001", "4321", "50");
        Intent in = new Intent().putExtra("charge_type", 0).putExtra("charge_title", "T").putExtra("charge_infor", "I");
        ChargeEntryActivity e = launch(ChargeEntryActivity.class, in);
        assertEquals("T", ((TextView) e.findViewById(R.id.charge_entry_title)).getText().toString());
        type(e, R.id.charge_entry_card_edit, "8800001");
        click(e, R.id.charge_entry_submit);
        // With only the card number typed, the empty-field toast appears.
        assertEquals(str(R.string.charge_entry_empty), toast());
        type(e, R.id.charge_entry_pwd_edit, "9999");
        click(e, R.id.charge_entry_submit);
        assertEquals("卡号或密码错误", toast());
        // A refused card leaves the capital at "0.00" and the screen open.
        assertEquals("0.00", server.account(uid).get("capital"));
        assertFalse(e.isFinishing());
        type(e, R.id.charge_entry_pwd_edit, "4321");
        click(e, R.id.charge_entry_submit);
        assertEquals("充值成功", toast());
        // The capital comes back with two decimals, and the screen finishes after success.
        assertEquals("50.00", server.account(uid).get("capital"));
        assertTrue(e.isFinishing());
    }

    @Test // Alipay needs the secure-pay app (dialog), then login gate, then AlipyActivity whose pay stays unpaid
    public void alipayCharge() {
        // With paid set to false, the payment below ends as unpaid.
        AlipayService.setPaidForTest(false);
        ChargeActivity c = launch(ChargeActivity.class);
        touch(c, R.id.charge_alipay_layout);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.dlg_securepay_missing), shadowOf(hint).getMessage().toString());
        // Without the payment app the alert shows and no screen starts.
        assertNull(started());
        PackageInfo p = new PackageInfo();
        p.packageName = "com.alipay.android.app";
        // Installing a package with this name gets past the check. The next gates are login, then
        // AlipyActivity.
        shadowOf(c.getPackageManager()).installPackage(p);
        touch(c, R.id.charge_alipay_layout);
        assertEquals(LoginActivity.class.getName(), target(started()));
        loggedIn("13800138000");
        touch(c, R.id.charge_alipay_layout);
        assertEquals(AlipyActivity.class.getName(), target(started()));
        AlipyActivity a = launch(AlipyActivity.class);
        type(a, R.id.alipy_amount_edit, "30");
        click(a, R.id.alipy_pay_btn);
        assertEquals(str(R.string.alipy_unpaid), toast());
        assertFalse(a.isFinishing());
    }

    @Test // More charge opens the browser with the uid; the privilege panel shows the raw text or the server's
    public void moreChargeAndPrivilegePanel() {
        String uid = loggedIn("13800138000").get("uid");
        ChargeActivity c = launch(ChargeActivity.class);
        WebView web = (WebView) c.findViewById(R.id.charge_new_info);
        // With no stored favour, the panel loads the raw text as data.
        assertEquals(secretText(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        touch(c, R.id.charge_more_layout);
        // The VIEW intent's data is the more_charge_url string with the uid appended.
        assertEquals("android.intent.action.VIEW " + str(R.string.more_charge_url) + uid, target(started()));
        RuntimeEnvironment.getApplication().getSharedPreferences("msg", 0).edit().putString("favour", "<p>八折</p>").commit();
        c = launch(ChargeActivity.class);
        web = (WebView) c.findViewById(R.id.charge_new_info);
        // The stored HTML is shown with its paragraph tags removed.
        assertEquals("八折", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // A new server page (secure address) loads as a page; when it fails, the raw text shows and stays,
        // and the new-message flag is kept for a later try.
        String page = "https://127.0.0.1:8077/go/favour";
        RuntimeEnvironment.getApplication().getSharedPreferences("msg", 0).edit().putString("favour", page)
                .putBoolean("newmsgview", true).commit();
        c = launch(ChargeActivity.class);
        web = (WebView) c.findViewById(R.id.charge_new_info);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Reports a load error for the page; the fallback appears only once progress then reaches
        // 100.
        web.getWebViewClient().onReceivedError(web, -2, "down", page);
        WebChromeClient errorPage = web.getWebChromeClient();
        errorPage.onProgressChanged(web, 100);
        assertEquals(secretText(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The chrome client set for the failed load is still the current one after the fallback.
        assertSame(errorPage, web.getWebChromeClient()); // each new load sets its own client
        // The new-message flag stays set because the page did not load.
        assertTrue(MsgSetting.isNewMsgView());
    }

    @Test // Each applications item opens its target; the umeng item clears its new mark
    public void applicationItems() {
        String uid = loggedIn("13800138000").get("uid");
        ApplicationActivity a = launch(ApplicationActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_hot_umeng_new).getVisibility());
        // Each row pairs an entry view with either an activity class name or a string resource.
        // For a resource, the expected intent is VIEW to that URL with the uid appended.
        Object[][] table = {
                {R.id.app_booking_layout, BookingActivity.class.getName()},
                {R.id.setting_charge_declare_layout, ChargeDeclareActivity.class.getName()},
                {R.id.app_hot_umeng_layout, UmengSdkActivity.class.getName()},
                {R.id.setting_recommend_friends_layout, RecommendBookingActivity.class.getName()},
                {R.id.app_wap_shop_info_layout, R.string.app_store_url},
                {R.id.app_group_buy_layout, R.string.app_buy_url},
                {R.id.app_ps_layout, R.string.app_ps_url},
                {R.id.app_game_layout, R.string.app_game_url},
                {R.id.app_read_layout, R.string.app_read_url},
                {R.id.app_stars_layout, R.string.app_stars_url}};
        for (Object[] row : table) {
            touch(a, (Integer) row[0]);
            // Builds the expected value the same way target() formats a VIEW intent.
            Object want = row[1] instanceof Integer ? "android.intent.action.VIEW " + str((Integer) row[1]) + uid : row[1];
            assertEquals(want, target(started()));
        }
        // Touching the umeng entry hid its new mark and cleared the flag in MsgSetting.
        assertEquals(View.GONE, a.findViewById(R.id.app_hot_umeng_new).getVisibility());
        assertFalse(MsgSetting.isNewUmeng());
    }

    @Test // Each web screen loads its url, shows progress until 100%, and the store/booking show the error page
    public void webScreens() {
        String uid = loggedIn("13800138000").get("uid");
        Class<?>[] screens = {AppStoreActivity.class, AppGameActivity.class, AppGroupBuyActivity.class, AppPsActivity.class,
                AppReadActivity.class, AppStartActivity.class, BookingActivity.class};
        for (Class<?> cls : screens) {
            // A secure address loads as a page too (BookingActivity keeps its own http address).
            String url = "https://127.0.0.1:8077/go/" + cls.getSimpleName();
            // Sets both extras to the same URL.
            Intent in = new Intent().putExtra(AppStoreActivity.URL, url).putExtra("urlName", url);
            Activity s = launch((Class<? extends Activity>) cls, in);
            WebView web = (WebView) s.findViewById(R.id.application_store_sqt);
            View bar = s.findViewById(R.id.progressBar_appstore);
            ShadowWebView sw = shadowOf(web);
            assertEquals(cls == BookingActivity.class ? str(R.string.booking_url) + uid : url, sw.getLastLoadedUrl());
            // The progress bar shows until progress reaches 100; then the bar hides and the
            // WebView shows.
            assertEquals(View.VISIBLE, bar.getVisibility());
            web.getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(View.VISIBLE, web.getVisibility());
            // Only the store and booking screens are checked for the fallback text after an error.
            if (cls == AppStoreActivity.class || cls == BookingActivity.class) {
                web.getWebViewClient().onReceivedError(web, -2, "down", url);
                assertEquals(secretText(), sw.getLastLoadDataWithBaseURL().data);
            }
        }
    }

    @Test // The more tab shows the account; its entries open feedback, login and the caller-number dialog
    public void moreTab() {
        Map<String, String> acc = loggedIn("13800138000");
        SettingActivity s = launch(SettingActivity.class);
        // Each label is followed directly by its value: the uid, then the bound number.
        assertEquals(str(R.string.setting_uid_label) + acc.get("uid"), ((TextView) s.findViewById(R.id.setting_uid)).getText().toString());
        assertEquals(str(R.string.setting_bindnum_label) + "13800138000", ((TextView) s.findViewById(R.id.setting_bindnum)).getText().toString());
        click(s, R.id.setting_feedback);
        assertEquals(FeedBackActivity.class.getName(), target(started()));
        click(s, R.id.setting_other_login);
        assertEquals(LoginActivity.class.getName(), target(started()));
        click(s, R.id.setting_caller_number);
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.callersetter_dialog_edit) != null);
    }

    @Test // Feedback opens its dialog on a screen that stays open, and keeps what the user sends
    public void feedback() {
        launch(FeedBackActivity.class);
        // FeedBackActivity starts another screen, which the test then launches from that intent.
        // That screen hosts the feedback dialog.
        Intent next = started();
        Activity host = launch(classOf(next), next);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The dialog's base context is the host activity, which is not finishing while the dialog
        // shows.
        assertFalse(((Activity) ((ContextWrapper) d.getContext()).getBaseContext()).isFinishing());
        ((EditText) shadowOf(d).getView()).setText("很好用");
        // The positive button sends the typed text. The feedback service then holds it, and the
        // host screen finishes.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UMFeedbackService.getFeedbacks().contains("很好用"));
        assertTrue(host.isFinishing());
    }

    /**
     * Resolves the intent's component class by name. A missing class becomes an AssertionError, so
     * callers need no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
