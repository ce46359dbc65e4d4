/*
 * Drives the statistics and shop account screens of the merchant app under Robolectric, starting
 * each time from the main screen returned by login(). The helpers open, follow and pick reach each
 * screen by real taps. open taps a bottom tab and a row on that tab's page, and follow checks
 * which activity was started and builds it from the same intent. Each test waits for the
 * asynchronous figures to appear and then compares them with the seeded server data. Some tests
 * first change server.data, send later requests to a second loopback server, or force error
 * responses with an interceptor on the app's HTTP client.
 */
package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.shop.ShopAccountActivity;
import com.gardelin.merchant.activity.shop.ShopBillsActivity;
import com.gardelin.merchant.activity.statistics.StastisticsActivity;
import com.gardelin.merchant.activity.statistics.StatisticsDetailActivity;
import com.gardelin.merchant.activity.statistics.StatisticsQueryResultActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.HttpResponseInterceptor;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Today's figures, statistics for a range, account summary, bill history. */
public class StatisticsJobsTest extends AppTestBase {

    /**
     * The assertions in billHistoryByMonthWithRefreshAndMore expect this result to be view texts
     * joined by "|", where an empty text shows as "||".
     */
    static String texts(View v) {
        return OrderJobsTest.texts(v);
    }

    /**
     * The view with this id must be a TextView; any other view type makes the cast throw.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the main screen's bottom tab and then the row of that tab's page; returns the started screen. */
    static <T extends android.app.Activity> T open(MainActivity main, int tab, int row, Class<T> screen) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(tab).performClick();
        // The tab tap and the row lookup are separated so that work queued by the tab switch runs
        // before the page's view is read.
        settle();
        // The page is fetched with the same index as the bottom-tab child, so tab and page must
        // stay in step; a page whose view is not yet created makes getView() null and this line
        // throws.
        FragmentFactory.getMainTabFragment(tab).getView().findViewById(row).performClick();
        return follow(main, screen);
    }

    /**
     * Fails the test if the last started intent targets any class other than screen; otherwise
     * builds that screen.
     */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent so its extras reach it, and setup() takes
        // it through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void todaysFigures() {
        // Tab 2 holds the statistics row, and the figures arrive asynchronously, hence the wait
        // below.
        StastisticsActivity stats = open(login(), 2, R.id.rl_statistics, StastisticsActivity.class);
        // today: orders 100101-100105, 162.00 yuan, one user (周敏) with a first order
        waitFor(() -> text(stats, R.id.tv_order_count).length() > 0);
        assertEquals("5", text(stats, R.id.tv_order_count));
        assertEquals("162.00", text(stats, R.id.tv_money_amount));
        assertEquals("1", text(stats, R.id.tv_user_add));
    }

    /** Picks a date, then a time, in the dialogs the tapped row opens. */
    static void pick(View row, LocalDate day, int hour, int minute) {
        row.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the LocalDate month is lowered by one.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date dialog's OK opens the time dialog; settling first makes that time dialog the
        // latest dialog.
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void statisticsForATimeRange() {
        MainActivity main = login();
        StastisticsActivity stats = open(main, 2, R.id.rl_statistics, StastisticsActivity.class);
        // The order-statistics item sets the result title checked below ("订单统计").
        stats.findViewById(R.id.item_orderStatistics).performClick();
        StatisticsDetailActivity detail = follow(stats, StatisticsDetailActivity.class);
        LocalDate today = LocalDate.now();
        // The range runs from 12:00 eight days back to 23:59 six days back, so orders earlier on
        // the first day are left out.
        pick(detail.findViewById(R.id.item_statisticsTime_start), today.minusDays(8), 12, 0);
        pick(detail.findViewById(R.id.item_statisticsTime_end), today.minusDays(6), 23, 59);
        LocalDate from = today.minusDays(8);
        // The row shows the pick with an unpadded month and day plus HH:mm, so the expected text
        // is built from the date parts rather than from LocalDate.toString().
        assertEquals(from.getYear() + "-" + from.getMonthValue() + "-" + from.getDayOfMonth() + " 12:00",
                ((TextView) detail.findViewById(R.id.item_statisticsTime_start).findViewById(R.id.tv_left_grayArrow)).getText().toString());
        detail.findViewById(R.id.btn_checkStatistics).performClick();
        StatisticsQueryResultActivity result = follow(detail, StatisticsQueryResultActivity.class);
        assertEquals("订单统计", text(result, R.id.tv_titleBar_name));
        // orders 100128 and 100129 (100130 is at 11:59 of the first day): 56.00 yuan, both users new
        waitFor(() -> text(result, R.id.tv_order_count).length() > 0);
        assertEquals("2", text(result, R.id.tv_order_count));
        assertEquals("56.00", text(result, R.id.tv_money_amount));
        assertEquals("2", text(result, R.id.tv_user_add));
    }

    @Test
    public void statisticsWithoutAPickedTimeShowTheServersMessage() {
        MainActivity main = login();
        StastisticsActivity stats = open(main, 2, R.id.rl_statistics, StastisticsActivity.class);
        // The money-statistics item is used here, and only the start time is picked; the end row
        // is left untouched.
        stats.findViewById(R.id.item_moneyStatistics).performClick();
        StatisticsDetailActivity detail = follow(stats, StatisticsDetailActivity.class);
        pick(detail.findViewById(R.id.item_statisticsTime_start), LocalDate.now(), 0, 0);
        detail.findViewById(R.id.btn_checkStatistics).performClick();
        StatisticsQueryResultActivity result = follow(detail, StatisticsQueryResultActivity.class);
        assertEquals("营业额统计", text(result, R.id.tv_titleBar_name));
        // The query fails on the server's time-format message, so the test waits for a toast
        // starting with "时间格式" and then checks that no order count was filled in.
        waitFor(() -> latestToast() != null && latestToast().startsWith("时间格式"));
        assertEquals("", text(result, R.id.tv_order_count));
    }

    @Test
    public void accountSummary() {
        ShopAccountActivity account = open(login(), 1, R.id.item_account_manage, ShopAccountActivity.class);
        // Both fields are awaited because each only gets its "¥" text once its figures are filled;
        // asserting earlier could read a half-filled screen.
        waitFor(() -> text(account, R.id.tv_income).startsWith("¥") && text(account, R.id.tv_service_amount).startsWith("¥"));
        assertEquals("¥12684.50", text(account, R.id.tv_income));
        // yesterday's bill (501)
        assertEquals("¥427.00", text(account, R.id.tv_income_yesterday));
        assertEquals("¥456.00", text(account, R.id.tv_pay_amount));
        assertEquals("¥30.00", text(account, R.id.tv_deliverfee_amount));
        assertEquals("¥8.00", text(account, R.id.tv_activities_amount));
        assertEquals("¥22.00", text(account, R.id.tv_service_amount));
    }

    @Test
    public void accountWithoutYesterdaysBillShowsZero() {
        MainActivity main = login();
        // Bill 501 is removed through the iterator because removing from a JsonArray while a
        // for-each loop walks it would throw.
        Iterator<JsonElement> it = server.data.getAsJsonArray("bills").iterator();
        while (it.hasNext()) if (it.next().getAsJsonObject().get("id").getAsInt() == 501) it.remove();
        ShopAccountActivity account = open(main, 1, R.id.item_account_manage, ShopAccountActivity.class);
        waitFor(() -> text(account, R.id.tv_service_amount).startsWith("¥"));
        // The total income stays the same without bill 501, while the yesterday and service fields
        // drop to zero.
        assertEquals("¥12684.50", text(account, R.id.tv_income));
        assertEquals("¥0.00", text(account, R.id.tv_income_yesterday));
        assertEquals("¥0.00", text(account, R.id.tv_service_amount));
    }

    @Test
    public void accountWithAnEmptyBillListShowsZero() throws Exception {
        // a server answering 200 with no bills for the day
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Every path answers 200: any path ending in "/bills" gets an empty data array, and all
        // others get {"income":100}.
        empty.createContext("/", ex -> {
            byte[] out = (ex.getRequestURI().getPath().endsWith("/bills")
                    ? "{\"status\":200,\"message\":\"\",\"data\":[]}"
                    : "{\"status\":200,\"message\":\"\",\"data\":{\"income\":100}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        empty.start();
        try {
            MainActivity main = login();
            // The server URL is switched only after login, so login still uses the main test
            // server and only the account screen's requests reach this one.
            AppConfig.serverUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
            ShopAccountActivity account = open(main, 1, R.id.item_account_manage, ShopAccountActivity.class);
            // The test expects income 100 from this server to show as "¥1.00", and it waits on
            // that exact text to know the new server's reply was shown.
            waitFor(() -> text(account, R.id.tv_income).equals("¥1.00") && text(account, R.id.tv_service_amount).startsWith("¥"));
            for (int id : new int[] {R.id.tv_income_yesterday, R.id.tv_pay_amount, R.id.tv_deliverfee_amount,
                    R.id.tv_activities_amount, R.id.tv_service_amount}) {
                assertEquals("¥0.00", text(account, id));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void billHistoryByMonthWithRefreshAndMore() throws Exception {
        MainActivity main = login();
        // old bills: yesterday's day a year before, and two a year and a month apart
        JsonArray bills = server.data.getAsJsonArray("bills");
        LocalDate yearBefore = LocalDate.now().minusDays(1).minusYears(1);
        // Three copies of the first bill are added, one stated a year before yesterday and two
        // more a year and a month apart, so older months reach the second page.
        for (String day : new String[] {yearBefore.toString(), "2024-04-10", "2023-05-10"}) {
            JsonObject b = bills.get(0).getAsJsonObject().deepCopy();
            // Each id is 900 plus the list size at that moment, so the ids differ; with N seed
            // bills they are 900+N, 901+N and 902+N.
            b.addProperty("id", 900 + bills.size());
            b.addProperty("stated_date", day);
            bills.add(b);
        }
        ShopAccountActivity account = open(main, 1, R.id.item_account_manage, ShopAccountActivity.class);
        account.findViewById(R.id.rl_shop_bill).performClick();
        ShopBillsActivity history = follow(account, ShopBillsActivity.class);
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = history.findViewById(R.id.lv_shop_bill);
        // The first page is awaited as exactly 10 rows.
        waitFor(() -> list.getCount() == 10);
        String top = texts(list);
        // The list must carry a month header, either "本月" or a "…月|" label.
        assertTrue(top, top.contains("本月") || top.contains("月|"));
        // yesterday's bill first
        assertTrue(top, top.matches("昨天\\|\\|¥427\\.00\\|.*"));
        // pull up with the server answering an error: the list stays as it is
        list.setSelection(9);
        settle();
        // The flag lets the test wait until a response has really passed through the interceptor
        // before checking the list.
        AtomicBoolean failed = new AtomicBoolean();
        // Every response on the app's client is turned into status 500 while this interceptor is
        // registered, so the load-more request fails.
        HttpResponseInterceptor fail = (response, context) -> {
            response.setStatusCode(500);
            failed.set(true);
        };
        appClient().addResponseInterceptor(fail);
        try {
            OrderJobsTest.pull(history.findViewById(R.id.swipe), -400);
            waitFor(failed::get);
            settle();
        } finally {
            // The interceptor is removed by its lambda class in finally, so the later pulls, and
            // any test after a failure, get real responses.
            appClient().removeResponseInterceptorByClass(fail.getClass());
        }
        // After the failed load the list keeps its 10 rows.
        assertEquals(10, list.getCount());
        // pull up again: the second page, with the old bills under their own month headers
        list.setSelection(9);
        settle();
        OrderJobsTest.pull(history.findViewById(R.id.swipe), -400);
        // The second page adds 5 rows, taking the list from 10 to 15.
        waitFor(() -> list.getCount() == 15);
        list.setSelection(14);
        settle();
        String end = texts(list);
        assertTrue(end, end.contains("2024年4月|") && end.contains("2023年5月|"));
        // Yesterday's copy from a year back has no header of its own; it shows as "M月d日" followed
        // by an empty field.
        assertTrue(end, end.contains(yearBefore.getMonthValue() + "月" + yearBefore.getDayOfMonth() + "日||"));
        // pull down: back to the first page
        list.setSelection(0);
        settle();
        // A downward pull from the top row reloads the first page, so the list goes back to 10
        // rows.
        OrderJobsTest.pull(history.findViewById(R.id.swipe), 400);
        waitFor(() -> list.getCount() == 10);
    }
}
