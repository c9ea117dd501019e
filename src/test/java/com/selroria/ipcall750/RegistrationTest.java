/*
 * Drives the app's registration flows end to end against the fake server: automatic registration
 * at start, manual registration with a typed number, checking the code, and the screens that
 * follow. The helpers build on each other. manuRegister types a number, taps register and confirms
 * the dialog. verifyScreen then opens the verify screen from the intent that step started. next
 * reads started intents until it finds the wanted screen. Before each test,
 * RegverifyTask.markDoRegisterFinish runs, so no test starts with a registration marked as in
 * progress.
 */
package com.selroria.ipcall750;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.selroria.ipcall750.activity.GetPwdActivity;
import com.selroria.ipcall750.activity.LoginActivity;
import com.selroria.ipcall750.activity.MainActivity;
import com.selroria.ipcall750.activity.NewerGuideActivity;
import com.selroria.ipcall750.activity.RegisterBootActivity;
import com.selroria.ipcall750.activity.RegisterManuActivity;
import com.selroria.ipcall750.activity.RegisterVerifyActivity;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.RegverifyTask;
import com.umeng.analytics.MobclickAgent;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegistrationTest extends AppTestBase {
    /**
     * Eleven digits starting with 1. The bad-number test checks ten-digit, country-prefixed and
     * leading-2 numbers against this form.
     */
    static final String NUM = "13800138000";

    @Before
    public void noRegistrationPending() {
        RegverifyTask.markDoRegisterFinish();
    }

    /**
     * Reads started intents in order and skips any with no component or a different class. Intents
     * skipped here are gone for later calls. The test fails once started() returns null.
     */
    static Intent next(Class<?> cls) {
        for (Intent i = started(); i != null; i = started()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        fail(cls.getSimpleName() + " not started");
        // Never reached after fail, but the method still needs a return value.
        return null;
    }

    /**
     * Moves the guide pager to index 3, its fourth and last page. ScreensTest shows the guide
     * turns GONE at that page, so this closes it.
     */
    static void closeGuide(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.guide_viewpager)).setCurrentItem(3);
        idle();
    }

    static void press(Dialog d, int button) {
        d.findViewById(button).performClick();
        idle();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.base_dialog_message)).getText().toString();
    }

    /**
     * The yes button confirms the dialog that appears after register is tapped. The activity is
     * returned so callers can check whether it finished.
     */
    static RegisterManuActivity manuRegister(String num) {
        RegisterManuActivity m = launch(RegisterManuActivity.class);
        type(m, R.id.register_num_edit, num);
        click(m, R.id.register_register_btn);
        press(dialog(), R.id.base_dialog_yes);
        return m;
    }

    /**
     * Launches the verify screen with the intent the manual screen started, so it gets NUM in its
     * INTENT_NUMBER extra.
     */
    RegisterVerifyActivity verifyScreen() {
        manuRegister(NUM);
        return launch(RegisterVerifyActivity.class, next(RegisterVerifyActivity.class));
    }

    static RegisterBootActivity bootScreen() {
        // Unlike launch, this runs the activity through setup and then gives its window focus. The
        // overlay test looks for the tagged overlay straight after this.
        return Robolectric.buildActivity(RegisterBootActivity.class).setup().windowFocusChanged(true).get();
    }

    // A new device with a known number gets an account at start; the welcome follows the guide.
    @Test
    public void autoRegistrationOpensAccountForKnownNumber() {
        UserSetting.putBindnum(NUM);
        // Records the event count before start, so the check below looks only at events logged
        // during startMain.
        int events = MobclickAgent.getEvents().size();
        MainActivity main = startMain();
        Map<String, String> a = server.account(UserSetting.getUid());
        assertEquals(NUM, a.get("num"));
        assertEquals(UserSetting.getGuid(), a.get("uuid"));
        assertEquals(a.get("pwd"), UserSetting.getPwd());
        assertTrue(MobclickAgent.getEvents().subList(events, MobclickAgent.getEvents().size()).contains("event:sqt002"));
        // The registering flag is still set after start. It is cleared only once the guide has
        // closed and the welcome toast has shown.
        assertTrue(RegverifyTask.isDoRegister() && RegverifyTask.isRegSuccess());
        closeGuide(main);
        assertEquals(main.getString(R.string.common_welcome), toast());
        assertFalse(RegverifyTask.isDoRegister());
    }

    // Without a number the server asks for manual registration, opened when the guide
    // closes; left, it is offered again when the app comes back.
    @Test
    public void deviceWithoutNumberIsSentToManualRegistration() {
        // startApp returns the controller rather than the activity, so the test can pause and
        // resume the app below.
        ActivityController<MainActivity> app = startApp();
        assertTrue(AppSetting.isManuReg());
        assertEquals("", UserSetting.getUid());
        closeGuide(app.get());
        next(RegisterManuActivity.class);
        // Pausing and resuming stands for coming back to the app. Cancel on the dialog that
        // appears leads to the manual screen again.
        app.pause().resume();
        idle();
        press(dialog(), R.id.base_dialog_cancel);
        next(RegisterManuActivity.class);
    }

    // After a failed registration a later start offers to register now.
    @Test
    public void failedRegistrationHintOffersRegistration() {
        RegisterVerifyActivity v = verifyScreen();
        // A wrong code makes the registration fail. finishFirstBoot then makes the next start a
        // later start, where the hint dialog appears.
        type(v, R.id.verify_code_edit, "x");
        click(v, R.id.verify_btn);
        AppSetting.finishFirstBoot();
        startMain();
        Dialog d = dialog();
        assertEquals("现在注册即可最高获赠50元免费话费", message(d));
        press(d, R.id.base_dialog_cancel);
        next(RegisterManuActivity.class);
    }

    // A badly formed number is refused with an alert and never sent; the login link takes the typed text.
    @Test
    public void manualRegistrationRefusesBadNumber() {
        RegisterManuActivity m = launch(RegisterManuActivity.class);
        // Three malformed numbers: ten digits, a plus-country prefix and a leading 2. Each must
        // raise the format alert and leave the server with no verify code.
        for (String bad : new String[] {"1380013800", "+8613800138000", "23800138000"}) {
            type(m, R.id.register_num_edit, bad);
            click(m, R.id.register_register_btn);
            assertEquals(m.getString(R.string.number_format_err),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Closes the alert before the next attempt so each iteration checks a fresh one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(server.verifyCode(bad));
        }
        // The field still holds the last bad number, which the login link passes on as the ACCOUNT
        // extra.
        click(m, R.id.register_tips_text);
        assertEquals("23800138000", next(LoginActivity.class).getStringExtra(RegisterManuActivity.ACCOUNT));
    }

    // A new number gets a verify code and goes on to RegisterVerifyActivity with the number.
    @Test
    public void manualRegistrationSendsCodeAndOpensVerify() {
        RegisterManuActivity m = manuRegister(NUM);
        assertEquals(NUM, next(RegisterVerifyActivity.class).getStringExtra("INTENT_NUMBER"));
        assertNotNull(server.verifyCode(NUM));
        assertTrue(m.isFinishing());
    }

    // A number already registered is offered login or find password, with the number.
    @Test
    public void manualRegistrationOfKnownNumberOffersLoginOrPassword() {
        // Opening the account first makes NUM a known number, so registering it brings up the
        // dialog. Yes leads to login; on a second run, cancel leads to password recovery.
        server.openAccount(NUM);
        manuRegister(NUM);
        assertEquals("该号码已注册", message(dialog()));
        press(dialog(), R.id.base_dialog_yes);
        assertEquals(NUM, next(LoginActivity.class).getStringExtra(RegisterManuActivity.ACCOUNT));
        // Registers again because the first dialog's yes already left the flow.
        manuRegister(NUM);
        press(dialog(), R.id.base_dialog_cancel);
        assertEquals(NUM, next(GetPwdActivity.class).getStringExtra(RegisterManuActivity.ACCOUNT));
    }

    // Empty and wrong codes are refused; the right one stores the account, then the new user's hint.
    @Test
    public void verifyCodeRegistersAccount() {
        RegisterVerifyActivity v = verifyScreen();
        click(v, R.id.verify_btn);
        assertEquals(v.getString(R.string.verify_empty), toast());
        type(v, R.id.verify_code_edit, "x");
        click(v, R.id.verify_btn);
        assertEquals("验证码错误", toast());
        // The uid is still empty after the wrong code, so nothing was stored.
        assertEquals("", UserSetting.getUid());
        // Reads the real code from the fake server.
        type(v, R.id.verify_code_edit, server.verifyCode(NUM));
        click(v, R.id.verify_btn);
        Map<String, String> a = server.account(UserSetting.getUid());
        assertEquals(NUM, a.get("num"));
        assertEquals(a.get("pwd"), UserSetting.getPwd());
        // The new-user flag makes the next start, no longer a first boot, open
        // RegisterBootActivity.
        assertTrue(UserSetting.isNewUser());
        next(MainActivity.class);
        assertTrue(v.isFinishing());
        AppSetting.finishFirstBoot();
        startMain();
        next(RegisterBootActivity.class);
    }

    // The after-registration screen shows the overlay once, opens the newcomer's guide, OK closes it.
    @Test
    public void registerBootShowsOverlayOnceAndOpensGuide() {
        RegisterBootActivity b = bootScreen();
        View overlay = b.getWindow().getDecorView().findViewWithTag("guide");
        assertNotNull(overlay);
        // The first-help flag is already false while the overlay shows, which is why the second
        // bootScreen below shows no overlay.
        assertFalse(AppSetting.isFirstHelp());
        overlay.performClick();
        assertNull(b.getWindow().getDecorView().findViewWithTag("guide"));
        click(b, R.id.register_boot_guide_btn);
        next(NewerGuideActivity.class);
        click(b, R.id.register_boot_ok_btn);
        assertTrue(b.isFinishing());
        b = bootScreen();
        assertNull(b.getWindow().getDecorView().findViewWithTag("guide"));
    }

    // The newcomer's guide pages with next, closes after its last page or with close.
    @Test
    public void newerGuidePagesAndCloses() {
        NewerGuideActivity g = launch(NewerGuideActivity.class);
        ViewFlipper f = (ViewFlipper) g.findViewById(R.id.newer_guide_flipper);
        // Counting starts at 1 because child 0 shows at launch, and each next moves one child on.
        // One more next after the last child finishes the screen.
        for (int i = 1; i < f.getChildCount(); i++) {
            click(g, R.id.newer_guide_next);
            assertEquals(i, f.getDisplayedChild());
        }
        assertFalse(g.isFinishing());
        click(g, R.id.newer_guide_next);
        assertTrue(g.isFinishing());
        g = launch(NewerGuideActivity.class);
        click(g, R.id.newer_guide_close);
        assertTrue(g.isFinishing());
    }
}
