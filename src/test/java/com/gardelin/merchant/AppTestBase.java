package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;
import com.gardelin.merchant.activity.LoginActivity;
import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.util.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend replacement on loopback for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        AppConfig.serverUrl = server.getUrl();
        PathConfig.authorization = "";
        FragmentFactory.clearCache();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, so that server replies arrive (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Runs the main looper for a while, for flows where nothing is to be waited for. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The app's one shared HTTP client: a test may add request interceptors (to record a request, or
     * to fail it with an IOException) and response interceptors (to change a reply) and remove them after.
     * A response interceptor that replaces a reply's entity consumes the old one first
     * (EntityUtils.consume), or its connection stays leased and later requests wait.
     */
    protected static AbstractHttpClient appClient() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        return (AbstractHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen, as a user does, and opens the main screen it starts. */
    protected MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(activity);
        settle();
        return activity;
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
