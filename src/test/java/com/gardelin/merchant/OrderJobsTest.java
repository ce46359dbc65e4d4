package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.OrderDetailActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.model.ShopOrder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpRequestInterceptor;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The orders tab (pending, processed, done, failed), order detail, accept, call. */
public class OrderJobsTest extends AppTestBase {
    private static final int PENDING = 0, PROCESSED = 1, DONE = 2, FAILED = 3;

    /** The visible texts under a view, joined by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static ListView list(int tab) {
        return FragmentFactory.getOrderTabFragment(tab).getView().findViewById(R.id.lv_order);
    }

    /** The row view the list shows at the position (bound by the app's own adapter). */
    static View row(int tab, int position) {
        waitFor(() -> list(tab).getAdapter().getCount() > position);
        ListView lv = list(tab);
        return lv.getAdapter().getView(position, null, lv);
    }

    JsonObject stored(long id) {
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("orders"))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        throw new AssertionError("no order " + id);
    }

    /** A finger drag over the tab's refresh layout: positive dy pulls down (refresh), negative pulls up (more). */
    static void pull(int tab, float dy) {
        pull(FragmentFactory.getOrderTabFragment(tab).getView().findViewById(R.id.refresh_layout), dy);
    }

    static void pull(View layout, float dy) {
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y + dy / 4, y + dy / 2, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The form bodies of the pending-list requests that the app's shared client sends while run() runs. */
    static List<String> pendingPagesAsked(Runnable run) throws Exception {
        AbstractHttpClient http = appClient();
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpRequestInterceptor record = (request, context) -> {
            if (request.getRequestLine().getUri().endsWith("state=10"))
                asked.add(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()));
        };
        http.addRequestInterceptor(record);
        try {
            run.run();
        } finally {
            http.removeRequestInterceptorByClass(record.getClass());
        }
        return asked;
    }

    static void tapTab(int tab) {
        View home = FragmentFactory.getCachedHomeFragment().getView();
        ((ViewGroup) home.findViewById(R.id.slidetab)).getChildAt(tab).performClick();
        settle();
    }

    @Test
    public void browseOrdersByStateWithRefreshAndMore() {
        login();
        // pending: both state-10 orders, newest first, with foods, fees, discount and customer
        assertEquals(2, list(PENDING).getCount());
        String first = texts(row(PENDING, 0));
        assertTrue(first, first.contains("张伟|13911110001|朝阳区望京西园三区312号楼2单元501|宫保鸡丁盖饭|×1份|¥18.00|紫菜蛋花汤|×1碗|¥6.00|"));
        assertTrue(first, first.contains("餐盒费|¥2.00|配送费|¥3.00|") && first.contains("不要香菜|合计：|¥29.00|接单|"));
        assertFalse(first, first.contains("首单立减"));
        // a tap on the second order's header expands it
        row(PENDING, 1).findViewById(R.id.relativelayout_goods).performClick();
        String second = texts(row(PENDING, 1));
        assertTrue(second, second.contains("周敏") && second.contains("首单立减|-¥5.00|") && second.contains("¥52.00"));
        // the other tabs: processed 20/30/40, done 60 (first page of 10), failed 80/70
        assertEquals(3, list(PROCESSED).getCount());
        assertTrue(texts(row(PROCESSED, 0)).contains("鱼香肉丝盖饭等1份菜品|订单号：|100103|"));
        assertEquals(10, list(DONE).getCount());
        assertEquals(2, list(FAILED).getCount());
        assertTrue(texts(row(FAILED, 0)).contains("酸辣土豆丝等2份菜品|订单号：|100106|"));

        // pull up on done: the next page (the 11th order) is appended
        tapTab(DONE);
        ListView done = list(DONE);
        done.setSelection(9);
        settle();
        pull(DONE, -400);
        waitFor(() -> list(DONE).getCount() == 11);
        assertTrue(texts(row(DONE, 10)).contains("100130"));

        // pull down on pending: a new order on the server shows after the reload
        stored(100103).addProperty("state", 10);
        tapTab(PENDING);
        pull(PENDING, 400);
        waitFor(() -> list(PENDING).getCount() == 3);
        assertTrue(texts(row(PENDING, 2)).contains("李娜"));
    }

    @Test
    public void returnAfterALoadMoreReloadsTheFirstPage() throws Exception {
        MainActivity main = login();
        tapTab(DONE);
        list(DONE).setSelection(9);
        settle();
        pull(DONE, -400);
        waitFor(() -> list(DONE).getCount() == 11);
        // leave the main screen and come back: page 1 replaces the rows
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        waitFor(() -> list(DONE).getCount() == 10);

        // pending too: the eleven done orders come back as pending (13 in all), pull down, pull up, leave and come back
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("orders"))
            if (e.getAsJsonObject().get("state").getAsInt() == 60) e.getAsJsonObject().addProperty("state", 10);
        tapTab(PENDING);
        pull(PENDING, 400);
        waitFor(() -> list(PENDING).getCount() == 10);
        list(PENDING).setSelection(9);
        settle();
        pull(PENDING, -400);
        waitFor(() -> list(PENDING).getCount() == 13);
        // the return asks only for the first page, which shows newest first and stays
        List<String> asked = pendingPagesAsked(() -> {
            new Instrumentation().callActivityOnPause(main);
            new Instrumentation().callActivityOnResume(main);
            waitFor(() -> list(PENDING).getCount() == 10);
            settle();
        });
        assertEquals(Collections.singletonList("page=1&per=10"), asked);
        assertEquals(10, list(PENDING).getCount());
        assertEquals(100101, ((ShopOrder) list(PENDING).getAdapter().getItem(0)).getId());
        assertEquals(100127, ((ShopOrder) list(PENDING).getAdapter().getItem(9)).getId());
    }

    /** The eleven done orders of the seed, which tests move to other states. */
    List<JsonObject> elevenDone() {
        List<JsonObject> eleven = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("orders"))
            if (e.getAsJsonObject().get("state").getAsInt() == 60) eleven.add(e.getAsJsonObject());
        return eleven;
    }

    @Test
    public void scrollingWhileAPullDownReloadsKeepsTheListInStepWithItsRows() throws Exception {
        login();
        AbstractHttpClient http = appClient();
        List<JsonObject> eleven = elevenDone();
        // each tab in turn gets the eleven orders, so that its first page of 10 fills more than the screen
        int[][] cases = {{PENDING, 10}, {PROCESSED, 30}, {DONE, 60}, {FAILED, 80}};
        for (int[] c : cases) {
            int tab = c[0];
            for (JsonObject o : eleven) o.addProperty("state", c[1]);
            tapTab(tab);
            pull(tab, 400);
            waitFor(() -> list(tab).getCount() == 10);
            // the reply to the next pull down is slow, and the user scrolls the list while it is on its way
            CountDownLatch reply = new CountDownLatch(1);
            HttpRequestInterceptor slow = (request, context) -> {
                if (request.getRequestLine().getUri().contains("/merchant/orders?")) {
                    try {
                        reply.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            };
            http.addRequestInterceptor(slow);
            try {
                pull(tab, 400);
                pull(tab, -300);
                settle();
            } finally {
                reply.countDown();
                http.removeRequestInterceptorByClass(slow.getClass());
            }
            waitFor(() -> list(tab).getCount() == 10);
            list(tab).setSelection(0);
            settle();
        }
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        login();
        AbstractHttpClient http = appClient();
        List<JsonObject> eleven = elevenDone();
        // the eleven orders in turn are done (11 in all), processed (14) and failed (13)
        int[][] cases = {{DONE, 60, 11}, {PROCESSED, 30, 14}, {FAILED, 80, 13}};
        for (int[] c : cases) {
            int tab = c[0];
            for (JsonObject o : eleven) o.addProperty("state", c[1]);
            tapTab(tab);
            pull(tab, 400);
            waitFor(() -> list(tab).getCount() == 10);
            list(tab).setSelection(9);
            settle();
            // the connection fails on a pull up: the error shows and the first page stays
            int toasts = ShadowToast.shownToastCount();
            HttpRequestInterceptor fail = (request, context) -> {
                if (request.getRequestLine().getUri().contains("/merchant/orders?")) throw new IOException("connection lost");
            };
            http.addRequestInterceptor(fail);
            try {
                pull(tab, -400);
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
            } finally {
                http.removeRequestInterceptorByClass(fail.getClass());
            }
            assertEquals("服务器异常，请稍后重试", latestToast());
            assertEquals(10, list(tab).getCount());
            // the next pull up brings the second page
            pull(tab, -400);
            waitFor(() -> list(tab).getCount() == c[2]);
        }
    }

    @Test
    public void aRecycledRowShowsNoPictureForAnOrderWithout() {
        stored(100104).getAsJsonArray("foods").get(0).getAsJsonObject().add("imgs", new JsonArray());
        login();
        ListView lv = list(PROCESSED);
        View recycled = row(PROCESSED, 0);
        ImageView food = recycled.findViewById(R.id.imageView_food);
        waitFor(() -> food.getDrawable() instanceof BitmapDrawable);
        // the row is reused for the order whose first food has no picture
        lv.getAdapter().getView(1, recycled, lv);
        settle();
        assertTrue(texts(recycled).contains("100104"));
        assertFalse(food.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aNewOrderReloadsThePendingListOnceAfterTheScreenIsRecreated() throws Exception {
        MainActivity main = login();
        // a new-order push arrives before and after the screen is recreated (as on a rotation):
        // the list is asked for as often after as before, not once more for the old screen
        Runnable push = () -> {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .sendBroadcast(new Intent(AppConfig.orderBroadcastAction));
            settle();
            settle();
        };
        int before = pendingPagesAsked(push).size();
        main.recreate();
        settle();
        assertEquals(before, pendingPagesAsked(push).size());
    }

    @Test
    public void offlineTheCachedListShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        assertEquals(3, list(PROCESSED).getCount());
        // the connection drops and the server changes: a pull shows the list cached on the last load
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        stored(100103).addProperty("state", 60);
        tapTab(PROCESSED);
        pull(PROCESSED, 400);
        settle();
        assertEquals("网络未连接，请检查网络", latestToast());
        assertEquals(3, list(PROCESSED).getCount());
        assertTrue(texts(row(PROCESSED, 0)).contains("100103"));
    }

    @Test
    public void acceptAPendingOrderFromTheList() {
        login();
        row(PENDING, 0).findViewById(R.id.btn_orderReceive).performClick();
        waitFor(() -> stored(100101).get("state").getAsInt() == 20);
        waitFor(() -> "操作成功".equals(latestToast()));
        // the pending list reloads without it, and the processed tab is shown with it
        waitFor(() -> list(PENDING).getCount() == 1 && list(PROCESSED).getCount() == 4);
        assertTrue(texts(row(PENDING, 0)).contains("周敏"));
        ViewPager pager = FragmentFactory.getCachedHomeFragment().getView().findViewById(R.id.viewpager);
        assertEquals(PROCESSED, pager.getCurrentItem());
        assertTrue(texts(row(PROCESSED, 0)).contains("100101"));
    }

    @Test
    public void acceptingAnOrderTheCustomerCancelledShowsTheServersMessage() {
        login();
        stored(100101).addProperty("state", 70);
        row(PENDING, 0).findViewById(R.id.btn_orderReceive).performClick();
        waitFor(() -> "订单已结束".equals(latestToast()));
        assertEquals(70, stored(100101).get("state").getAsInt());
        assertEquals(2, list(PENDING).getCount());
    }

    /** Opens the detail of the tab's row the way a tap does. */
    OrderDetailActivity openDetail(MainActivity main, int tab, int position) {
        row(tab, position).performClick();
        Intent intent = nextStarted(main);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void orderDetailShowsItemsTotalsCustomerAndCourier() {
        MainActivity main = login();
        OrderDetailActivity detail = openDetail(main, PROCESSED, 1);
        String all = texts(detail.getWindow().getDecorView());
        assertTrue(all, all.contains("订单详情"));
        assertTrue(all, all.contains("黑椒鸡排饭|×1份|") && all.contains("冰镇酸梅汤|"));
        assertTrue(all, all.contains("王芳") && all.contains("13911110003") && all.contains("¥29.00"));
        // state 30: the courier block shows; no accept bar on a processed order
        assertTrue(all, all.contains("13722220001"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_order).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout_peisongyuan).getVisibility());
        // a pending order's detail: no courier block, the accept bar shows
        OrderDetailActivity pending = openDetail(main, PENDING, 1);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_order).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.linearLayout_peisongyuan).getVisibility());
        String p = texts(pending.getWindow().getDecorView());
        assertTrue(p, p.contains("周敏") && p.contains("-¥5.00") && p.contains("100102"));
    }

    @Test
    public void acceptFromTheDetailScreen() {
        MainActivity main = login();
        OrderDetailActivity detail = openDetail(main, PENDING, 1);
        detail.findViewById(R.id.btn_orderReceive).performClick();
        waitFor(detail::isFinishing);
        assertEquals(20, stored(100102).get("state").getAsInt());
        assertEquals("操作成功", latestToast());
    }

    /** Confirms the latest dialog and returns the intent the confirmation started. */
    static Intent confirm(OrderDetailActivity detail) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View ok = findText(dialog.getWindow().getDecorView(), "确定");
        ok.performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(detail).getNextStartedActivity();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** A finger tap on the view, sent through its window as a touch. */
    static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    @Test
    public void callTheCustomerOrTheCourier() {
        MainActivity main = login();
        OrderDetailActivity detail = openDetail(main, PROCESSED, 1);
        // a tap on the customer's number: the dialog shows it, confirming calls it
        tap(detail.findViewById(R.id.item_tel).findViewById(R.id.tv_left));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("13911110003"));
        Intent call = confirm(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110003", call.getDataString());
        // the courier's number and its phone icon
        tap(detail.findViewById(R.id.item_peisongdianhua).findViewById(R.id.tv_left));
        assertEquals("tel:13722220001", confirm(detail).getDataString());
        tap(detail.findViewById(R.id.item_peisongdianhua).findViewById(R.id.iv_phone));
        assertEquals("tel:13722220001", confirm(detail).getDataString());
        // cancelling calls nobody
        tap(detail.findViewById(R.id.item_tel));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
