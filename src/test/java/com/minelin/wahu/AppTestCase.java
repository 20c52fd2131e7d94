package com.minelin.wahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.minelin.wahu.ui.pay.RealNameActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.AppServer;

/**
 * Each test runs signed in, as sign-in leaves it in preferences, against its own stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String USER_ID = "10001";

    protected final Context context = RuntimeEnvironment.getApplication();
    protected AppServer server;

    @Before
    public void signInAgainstTheStandInServer() throws Exception {
        server = AppServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", server.url())
                .putString("access_token", "token-" + USER_ID)
                .putString("login_user", "{\"userId\":\"" + USER_ID + "\",\"nickName\":\"小林\",\"phone\":\"13800138000\","
                        + "\"balance\":12.5,\"bankInfo\":{\"sign_no\":\"S1\",\"bank_name\":\"工商银行\",\"bank_card_no\":\"6222021234\"}}")
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Runs the main looper until done, or fails after five seconds. */
    protected static void await(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Does the action, then waits for the toast that it shows. */
    protected static void expectToast(String toast, Runnable action) {
        ShadowToast.reset();
        action.run();
        await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    protected static Intent assertOpened(Class<? extends Activity> screen, Activity from) {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return opened;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** RealNameActivity once the server has said that the user is not verified yet. */
    protected RealNameActivity realNameForm() {
        RealNameActivity form = start(RealNameActivity.class);
        await("the real-name form", () -> form.findViewById(R.id.bind_bt) != null);
        return form;
    }

    /** Submits the form with valid details, which opens the user's wallet. */
    protected static void submitRealName(RealNameActivity form) {
        setText(form, R.id.username_et, "张三");
        setText(form, R.id.usercard_et, "11010519491231002X");
        setText(form, R.id.phonenum_et, "13800138000");
        expectToast("认证成功", () -> form.findViewById(R.id.bind_bt).performClick());
        assertTrue(form.isFinishing());
    }
}
