/*
 * Drives the merchant app end to end under Robolectric against the BackendServer held in the base
 * class: startup services, the guide pager, login, the main tabs and Back key, expired sessions,
 * the push registration ID, notifications, connectivity changes and a token sent by broadcast. App
 * state is read from the "merchant" shared preferences. Server state is read and edited through
 * server.data, a JSON tree the server serves and updates, so tests can stage data or observe
 * requests there. Robolectric's queues of started services and activities keep growing across
 * calls, so tests drain or clear them before they check the next entry.
 */
package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import com.flyco.tablayout.CommonTabLayout;
import com.gardelin.merchant.activity.LoginActivity;
import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.SettingActivity;
import com.gardelin.merchant.activity.WelcomeActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.service.JobCastielService;
import com.gardelin.merchant.service.MyService;
import com.google.gson.JsonObject;

import cn.jpush.android.service.DaemonService;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Start, login, main tabs, session expiry, push ID, push, network, token broadcast. */
public class StartJobsTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Holds the session keys checked below: token, shopid, login_name, mobile and islogin.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("merchant", Context.MODE_PRIVATE);
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /**
     * Each getNextStartedService call removes one entry, so the queue is drained. A second call
     * returns only services started after the first call, and the notification test depends on
     * this.
     */
    private static List<String> startedServices() {
        ShadowApplication shadow = shadowOf(app());
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /**
     * Polls through waitFor until an activity start appears in the application's queue. The
     * one-element array lets the lambda hand out the intent it took, because a lambda can capture
     * only effectively final locals.
     */
    private static Intent nextAppStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A live object in the server's data, so edits here change later replies and requests update
     * it.
     */
    private JsonObject merchant() {
        return server.data.getAsJsonObject("merchant");
    }

    /** The user leaves the main screen and comes back to it. */
    private static void pauseAndResume(MainActivity main) {
        // Calls pause and then resume on the same instance, so MainActivity's resume code runs
        // again without the activity being recreated.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
    }

    /** The server forgets every session, as after a restart on the same address. */
    private void restartServer() throws Exception {
        // Reusing the port keeps the address the app already uses valid, so the only change is
        // that the sessions are lost.
        int port = server.getPort();
        server.stop();
        server = BackendServer.start(port);
    }

    /** Logs in on the server directly, as another component would, and returns the bare token. */
    private String tokenFromServer() throws Exception {
        // A form-encoded PUT to the token endpoint with the seeded credentials, bypassing the
        // app's client.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/merchant/token").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=13800000000&password=123456".getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Replaces the whole body with the captured hex token; (?s) lets .* span newlines. For
        // example {"data":{"token":"ab12"}} becomes ab12. A body that does not match is returned
        // unchanged.
        return body.replaceAll("(?s).*\"token\"\\s*:\\s*\"([0-9a-f]+)\".*", "$1");
    }

    // The application starts its services; the guide pages through its images to the login.
    @Test
    public void startRunsServicesAndGuideLeadsToLogin() {
        // Startup services are already in the queue when the test begins, because the application
        // starts them.
        List<String> services = startedServices();
        assertTrue(services.contains(JobCastielService.class.getName()));
        assertTrue(services.contains(DaemonService.class.getName()));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        ViewPager pager = welcome.findViewById(R.id.vp_guide);
        LinearLayout dots = welcome.findViewById(R.id.ll_container);
        View redDot = welcome.findViewById(R.id.iv_red_point);
        View start = welcome.findViewById(R.id.btn_start);
        // Three guide pages with one dot each; the start button stays invisible until the last
        // page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.INVISIBLE, start.getVisibility());

        pager.setCurrentItem(1, false);
        // The distance between neighbouring dots is the step. The red dot's left margin must be
        // page index times step, so page 1 gives step and page 2 gives 2 × step.
        int step = dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft();
        // Without layout both lefts would be 0, and the margin checks below would pass trivially.
        assertTrue(step > 0);
        assertEquals(step, ((RelativeLayout.LayoutParams) redDot.getLayoutParams()).leftMargin);
        assertEquals(View.INVISIBLE, start.getVisibility());

        pager.setCurrentItem(2, false);
        assertEquals(2 * step, ((RelativeLayout.LayoutParams) redDot.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The start button opens the login and finishes the guide, so Back cannot return to it.
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    // Logging in stores the "Bearer" token and the shop profile and opens the main screen.
    @Test
    public void loginStoresSessionAndOpensMain() {
        login();
        // The session token is stored with its "Bearer " prefix already attached.
        assertTrue(prefs().getString("token", "").startsWith("Bearer "));
        assertEquals(1001, prefs().getInt("shopid", 0));
        assertEquals("嘉德林小厨", prefs().getString("login_name", ""));
        assertEquals("13800000000", prefs().getString("mobile", ""));
        assertTrue(prefs().getBoolean("islogin", false));

        // the next login screen offers the stored mobile
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.et_login_name)).getText().toString());
    }

    // Login refusals: an empty field and a wrong password are told apart, and neither opens Main.
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.et_login_name);
        EditText pwd = login.findViewById(R.id.et_pwd);
        name.setText("13800000000");
        // The password is still empty here, so the empty-field message is expected.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> str(R.string.str_userlogin_empty).equals(latestToast()));

        // This is not the seeded password, so the server refuses it and a different message
        // appears.
        pwd.setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> str(R.string.str_userinfo_error).equals(latestToast()));
        settle();
        // A null result means no activity was started by either attempt.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("islogin", false));
        assertEquals("", prefs().getString("token", ""));

        // a reply without a token, empty or with no data part, closes the spinner and says so
        pwd.setText("123456");
        // The first body has an empty token string and the second has no data key; both carry
        // status 200.
        for (String body : new String[] {"{\"status\":200,\"data\":{\"token\":\"\"}}", "{\"status\":200}"}) {
            // Only the token reply is rewritten. The original entity is consumed before it is
            // replaced so that its stream is released.
            HttpResponseInterceptor reply = (response, context) -> {
                if (((HttpRequest) context.getAttribute("http.request")).getRequestLine().getUri().endsWith("/merchant/token")) {
                    EntityUtils.consume(response.getEntity());
                    response.setEntity(new StringEntity(body, "UTF-8"));
                }
            };
            // Added to the app's own HTTP client and removed in finally by class, so later
            // iterations and tests get real replies.
            appClient().addResponseInterceptor(reply);
            try {
                // Without this reset, the second iteration's wait would succeed at once on the
                // first iteration's error toast.
                ShadowToast.reset();
                login.findViewById(R.id.btn_login).performClick();
                waitFor(() -> str(R.string.error).equals(latestToast()));
                // The progress dialog opened for the request must be dismissed even though no
                // session was created.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            } finally {
                appClient().removeResponseInterceptorByClass(reply.getClass());
            }
        }
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    // The tabs switch page and title, settings show only on the profile tab, Back twice leaves.
    @Test
    public void mainTabsSettingsAndDoubleBack() {
        MainActivity main = login();
        CommonTabLayout tabs = main.findViewById(R.id.bottom_tab);
        ViewPager pager = main.findViewById(R.id.viewpager);
        TextView title = main.findViewById(R.id.tv_titleBar_name);
        View setting = main.findViewById(R.id.iv_setting);
        // The first tab is selected at first, and the settings icon is hidden.
        assertEquals("订单", title.getText().toString());
        assertEquals(View.GONE, setting.getVisibility());

        // The third tab moves the pager to page 2, switches the title and shows the settings icon.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("我的", title.getText().toString());
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("店铺", title.getText().toString());
        assertEquals(View.GONE, setting.getVisibility());

        // The first Back only shows the toast; the second moves the task to the background instead
        // of finishing Main.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次回到桌面", latestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    // When the server no longer knows the session, the user is told and sent back to the login.
    @Test
    public void expiredSessionBringsLoginBack() throws Exception {
        MainActivity main = login();
        restartServer();
        // Clears earlier starts so that nextAppStarted returns the start caused by the 401
        // replies.
        shadowOf(app()).clearNextStartedActivities();
        pauseAndResume(main);
        // every list on Main gets a 401 at once and the order lists add the error toast after theirs,
        // so the toast that comes last depends on which reply arrives last
        waitFor(() -> ShadowToast.showedToast(str(R.string.str_login_timeout)));
        // Polls because the redirect follows an asynchronous reply.
        assertEquals(LoginActivity.class.getName(), nextAppStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default is true, so this check fails if the key is missing rather than set to false.
        assertFalse(prefs().getBoolean("islogin", true));
    }

    // Each time the main screen resumes, the push registration ID is sent to the server.
    @Test
    public void pushIdSentOnEachMainResume() {
        // The ID is read before login so that it can be compared with what the server stores.
        String id = JPushInterface.getRegistrationID(app());
        MainActivity main = login();
        waitFor(() -> id.equals(merchant().get("push_id").getAsString()));
        // Blanked so that the next wait proves a fresh send on resume rather than the value from
        // login.
        merchant().addProperty("push_id", "");
        pauseAndResume(main);
        waitFor(() -> id.equals(merchant().get("push_id").getAsString()));
    }

    // A received notification starts the alert and reloads the pending orders.
    @Test
    public void receivedNotificationAlertsAndReloadsPendingOrders() {
        login();
        // The first order tab's list should show the two seeded orders.
        ListView pending = FragmentFactory.getOrderTabFragment(0).getView().findViewById(R.id.lv_order);
        waitFor(() -> pending.getAdapter().getCount() == 2);
        // deepCopy keeps the new order separate from the seeded one; id 100199 tells the two
        // apart.
        JsonObject order = server.data.getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
        order.addProperty("id", 100199);
        server.data.getAsJsonArray("orders").add(order);
        // Drains earlier service starts, so the check at the end sees only starts caused by the
        // broadcast.
        startedServices();

        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory(app().getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新订单"));
        waitFor(() -> pending.getAdapter().getCount() == 3);
        assertTrue(startedServices().contains(MyService.class.getName()));
    }

    // An opened notification leads to Main when logged in, to the login otherwise.
    @Test
    public void openedNotificationOpensMainOrLogin() {
        // While logged out the broadcast leads to the login. The intent needs
        // FLAG_ACTIVITY_NEW_TASK because it is started outside an activity.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app().getPackageName());
        app().sendBroadcast(opened);
        Intent next = nextAppStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        login();
        // Clears the login start above so that the next entry is the one caused by the second
        // broadcast.
        shadowOf(app()).clearNextStartedActivities();
        app().sendBroadcast(opened);
        assertEquals(MainActivity.class.getName(), nextAppStarted().getComponent().getClassName());
    }

    // Offline the user is told (and login does nothing); back online the network broadcast goes out.
    @Test
    public void networkReceiverTellsOfflineAndBroadcastsOnline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the online state can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A one-element array because the anonymous receiver can only capture effectively final
        // locals.
        final int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(AppConfig.networkAction));

        // A null active network means offline: the receiver shows the no-connection toast and
        // sends no local broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(str(R.string.str_no_connection), latestToast());
        assertEquals(0, broadcasts[0]);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        // Offline, the login click only repeats the no-connection toast and opens nothing.
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(str(R.string.str_no_connection), latestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // Back online there is exactly one local broadcast on AppConfig.networkAction and no new
        // toast check.
        shadowOf(cm).setActiveNetworkInfo(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(1, broadcasts[0]);
    }

    // A token broadcast replaces the session token as "Bearer ..." and later requests carry it.
    @Test
    public void tokenBroadcastStoresBearerTokenUsedByLaterRequests() throws Exception {
        MainActivity main = login();
        // Drops the app's session, so only the broadcast token below can make later requests
        // succeed.
        restartServer();
        String token = tokenFromServer();
        // The "data" extra carries a JSON reply body, and the app takes the token from data.token.
        app().sendBroadcast(new Intent("com.heiwan.gettoken")
                .putExtra("data", "{\"status\":200,\"data\":{\"token\":\"" + token + "\"}}"));
        settle();
        assertEquals("Bearer " + token, prefs().getString("token", ""));

        // A push_id refilled on resume shows that a request was accepted with the new token and
        // did not trigger the login-timeout path.
        merchant().addProperty("push_id", "");
        pauseAndResume(main);
        waitFor(() -> !merchant().get("push_id").getAsString().isEmpty());
        assertFalse(str(R.string.str_login_timeout).equals(latestToast()));
        assertFalse(main.isFinishing());

        // an empty token, or none, is refused and the stored one kept
        app().sendBroadcast(new Intent("com.heiwan.gettoken").putExtra("data", "{\"status\":200,\"data\":{\"token\":\"\"}}"));
        app().sendBroadcast(new Intent("com.heiwan.gettoken").putExtra("data", "{\"status\":200}"));
        // Neither the empty-token broadcast nor the one without data changes the stored value.
        settle();
        assertEquals("Bearer " + token, prefs().getString("token", ""));
    }
}
