package com.selroria.ipcall750;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import callbackserver.CallbackServer;
import com.selroria.ipcall750.activity.MainActivity;
import com.selroria.ipcall750.setting.UserSetting;
import java.util.Map;
import java.util.concurrent.Executor;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up: the server replacement on 127.0.0.1, tasks run in place, helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CallbackServer server;

    @Before
    public void startServer() {
        server = CallbackServer.start(8077);
        server.reset();
        // A task's background part runs at once; onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                r.run();
            }
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    /** The launcher's start of the app; a second start goes past the guide. */
    protected static MainActivity startMain() {
        return startApp().get();
    }

    /** The same start, kept so that a test can leave the app and come back (pause, resume). */
    protected static ActivityController<MainActivity> startApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return controller(MainActivity.class, intent);
    }

    /** An account on the server for this number, stored in the app as a registration leaves it. */
    protected Map<String, String> loggedIn(String num) {
        Map<String, String> a = server.account(server.openAccount(num));
        UserSetting.putUid(a.get("uid"));
        UserSetting.putPwd(a.get("pwd"));
        UserSetting.putBindnum(num);
        return a;
    }

    /** The activity the app asked to start last (from any screen), or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }
}
