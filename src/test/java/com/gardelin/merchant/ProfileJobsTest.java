/*
 * Robolectric tests that drive the merchant app's profile tab, settings, about, message and
 * image-viewer screens and its version-update flow against a backend server whose JSON data the
 * tests read and edit directly. Each test logs in or builds a LoginActivity, clicks views, feeds
 * activity results back through Robolectric shadows, then waits until the server data or the UI
 * reaches the expected state. The update tests seed the server's "version" record with a higher or
 * equal code and follow the update alert, the progress dialog and the downloaded temp.apk.
 * UpdateManager's static dialogShown flag is cleared by reflection before and after every test,
 * and external storage is marked mounted before each one.
 */
package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.gardelin.merchant.activity.AboutActivity;
import com.gardelin.merchant.activity.LoginActivity;
import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.NewMessageActivity;
import com.gardelin.merchant.activity.SettingActivity;
import com.gardelin.merchant.activity.ShowImageActivity;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.service.MyService;
import com.gardelin.merchant.update.UpdateManager;
import com.google.gson.JsonObject;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.HttpManager;
import org.xutils.x;

/** Profile, settings, about, notifications, image viewer and the app update. */
public class ProfileJobsTest extends AppTestBase {

    @Before
    public void device() throws Exception {
        // The download target, downloadedApk, sits under the external cache directory, so storage
        // is reported as mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The @After method is also run here, so a test starts with the flag cleared even if
        // something earlier left it set.
        resetUpdateDialogFlag();
    }

    @After
    public void resetUpdateDialogFlag() throws Exception {
        // One update dialog per process: the flag is static and outlives a test's app.
        Field shown = UpdateManager.class.getDeclaredField("dialogShown");
        shown.setAccessible(true);
        // The field is static, so the instance argument is null.
        shown.set(null, false);
    }

    private JsonObject merchant() {
        // The server's live data: a property changed here is seen by the app's next request, and
        // the app's saves show up here.
        return server.data.getAsJsonObject("merchant");
    }

    /**
     * Bottom tab child 2 opens the profile tab. settle() runs before the view is read so the
     * fragment is attached, and FragmentFactory is asked for the fragment at the same index 2.
     */
    private View profileTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        settle();
        return FragmentFactory.getMainTabFragment(2).getView();
    }

    /**
     * Sets flag "1" and the given code on the server's version record. The name and info set here
     * are what updateDialog checks, so that alert is known to be the update alert. In these tests
     * "99" is offered as newer and "1" as the current version.
     */
    private void offerVersion(String code) {
        JsonObject version = server.data.getAsJsonObject("version");
        version.addProperty("flag", "1");
        version.addProperty("code", code);
        version.addProperty("name", "2.0.0");
        version.addProperty("info", "新版本说明");
    }

    private static AlertDialog updateDialog() {
        // The alert is shown asynchronously after the version check, so the test waits for it to
        // be both created and showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0.0", shadowOf(dialog).getTitle().toString());
        assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static File downloadedApk() {
        // The tests check this file's length to tell whether a download completed.
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Download/temp.apk");
    }

    @Test
    public void profileShowsStoredNameAndAvatar() {
        View profile = profileTab(login());
        assertEquals(merchant().get("name").getAsString(), ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        ImageView avatar = profile.findViewById(R.id.iv_touxiang);
        // The avatar is loaded asynchronously, so the test waits for a bitmap drawable rather than
        // asserting at once.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapOnUserRowPicksCropsAndUploadsTheAvatar() {
        MainActivity main = login();
        View profile = profileTab(main);
        String oldLogo = merchant().get("logo").getAsString();
        profile.findViewById(R.id.rl_user).performClick();
        // Tapping the row first starts a gallery pick. Its result, sent back with receiveResult,
        // is what makes the app start the crop request checked next.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop result carries the cropped image as a 150x150 bitmap in the "data" extra.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The upload has finished once the server's logo value differs from the one read before
        // the tap.
        waitFor(() -> !merchant().get("logo").getAsString().equals(oldLogo));
        // The stored avatar has the same form as the one login stores, so the next resume shows it too.
        waitFor(() -> merchant().get("logo").getAsString().equals(main.getSharedPreferences("merchant", Context.MODE_PRIVATE).getString("img", "")));
    }

    @Test
    public void logoutSendsEmptyPushIdStopsServiceAndShowsLogin() {
        MainActivity main = login();
        profileTab(main);
        main.findViewById(R.id.iv_setting).performClick();
        Intent settings = nextStarted(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // A non-empty push id is set first, so the wait below proves that logout sent an empty
        // one.
        merchant().addProperty("push_id", "registered");
        setting.findViewById(R.id.btn_logOut).performClick();
        waitFor(() -> "".equals(merchant().get("push_id").getAsString()));
        // Logout stops MyService through the application context, so the stopped service is read
        // from the application's shadow.
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // Both the settings screen and the main screen must be finishing, leaving only the login
        // screen.
        assertTrue(main.isFinishing());
        assertFalse(setting.getSharedPreferences("merchant", Context.MODE_PRIVATE).getBoolean("islogin", true));
    }

    @Test
    public void aboutShowsVersionAndHotlineOpensDialer() {
        MainActivity main = login();
        profileTab(main);
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
        // Row 0 of the settings list opens the about screen.
        shadowOf((ListView) setting.findViewById(R.id.listView)).performItemClick(0);
        Intent aboutIntent = nextStarted(setting);
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // The shown version "1.0" is why offerVersion("1") counts as no newer version.
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_tel).performClick();
        Intent dial = nextStarted(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void newMessageScreenDeleteAllToastsOnlyWhenOnline() {
        MainActivity main = login();
        profileTab(main).findViewById(R.id.rl_newMessage).performClick();
        Intent intent = nextStarted(main);
        assertEquals(NewMessageActivity.class.getName(), intent.getComponent().getClassName());
        NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        assertEquals("消息通知", ((TextView) messages.findViewById(R.id.tv_titleBar_name)).getText().toString());
        // While online, delete-all shows its success toast. The active network is then set to null
        // so the second tap takes the no-connection branch.
        messages.findViewById(R.id.tv_save).performClick();
        assertEquals("全部删除了", latestToast());
        shadowOf(messages.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        messages.findViewById(R.id.tv_save).performClick();
        assertEquals(messages.getString(R.string.str_no_connection), latestToast());
    }

    /**
     * NATIVE graphics mode lets the PNG written below and the server's logo decode into real
     * bitmaps.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerShowsTheNamedImageOnlineAndLocal() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String url : new String[] {merchant().get("logo").getAsString(), "file://" + photo.getPath()}) {
            ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("images", url)).setup().get();
            ImageView shown = viewer.findViewById(R.id.iv_photo);
            waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
            // The URL is the failure message, so a failing case names its source.
            assertNotNull(url, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        }
    }

    @Test
    public void newerVersionAtLoginBlocksLoginAndDownloadIsRefusedWithoutMatchingSignature() {
        offerVersion("99");
        // Building the login screen runs the version check, which shows the update alert.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = updateDialog();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        // While the update alert is up, a login attempt starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new dialog that is no longer showing is the progress dialog after the download has
        // ended.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress text reads "100.00" once the whole package has arrived.
        assertEquals("100.00", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertTrue(downloadedApk().length() > 0);
        // The served package is unsigned, so the installer is not started.
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newerVersionOnMainResumeShowsUpdateDialog() {
        MainActivity main = login();
        offerVersion("99");
        // Pausing and then resuming the main screen runs the version check again while logged in.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        updateDialog();
        assertEquals("有新的版本需要升级", latestToast());
    }

    @Test
    public void sameVersionOffersNoUpdateAndLoginGoesOn() {
        offerVersion("1");
        login();
        // Every dialog shown during login is scanned, and none may be the alert titled with the
        // offered name "2.0.0".
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof AlertDialog && "2.0.0".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
    }

    @Test
    public void failedDownloadShowsRetryWhenNetworkReturns() throws Exception {
        offerVersion("99");
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog dialog = updateDialog();
        // The port is kept so the server can be restarted at the address the app already uses.
        int port = server.getPort();
        server.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Roughly nine seconds is allowed for the download's retries to give up.
        sleep(9000); // the client's retries run out
        settle();
        // A failed download leaves no package file behind.
        assertFalse(downloadedApk().exists());
        server = BackendServer.start(port);

        // A connectivity broadcast makes the app show the progress dialog again, with its retry
        // row visible.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        View retry = progress.findViewById(R.id.rl_clickdownload);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // After the retry the download completes: the progress dialog closes and the package file
        // has content.
        waitFor(() -> !progress.isShowing() && downloadedApk().length() > 0);
    }

    @Test
    public void downloadBrokenOffClosesProgressAndTheUpdateIsOfferedAgain() throws Exception {
        offerVersion("99");
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog dialog = updateDialog();
        Field field = HttpManager.class.getDeclaredField("client");
        field.setAccessible(true);
        // The private client field of the xUtils HttpManager gives the AsyncHttpClient, whose
        // underlying AbstractHttpClient accepts response interceptors.
        AbstractHttpClient http = (AbstractHttpClient) ((AsyncHttpClient) field.get(x.http())).getHttpClient();
        // the connection drops after the first 100 bytes of the package
        HttpResponseInterceptor drop = (response, context) -> {
            // The real body is consumed first so the connection is released, and a broken stream
            // takes its place.
            EntityUtils.consume(response.getEntity());
            response.setEntity(new InputStreamEntity(new InputStream() {
                int sent;

                @Override
                public int read() throws IOException {
                    // The first 100 reads return a zero byte, and read 101 throws. The entity
                    // claims 100000 bytes, so the client expects far more than arrives.
                    if (sent++ < 100) return 0;
                    throw new InterruptedIOException("connection dropped");
                }
            }, 100000));
        };
        http.addResponseInterceptor(drop);
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != dialog); // the progress dialog was shown
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
        } finally {
            // The interceptor is removed in finally so it stays off the client even when the wait
            // fails.
            http.removeResponseInterceptorByClass(drop.getClass());
        }
        // A fresh login screen shows a new update alert, different from the first one, so the
        // broken download does not stop the update from being offered again.
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

}
