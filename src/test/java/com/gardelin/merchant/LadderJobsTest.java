/*
 * Tests that drive the merchant app's promotion screens through Robolectric as a user would: log
 * in, open the shop tab, tap the shop-action row, then go to the full-cut list or the activity
 * center. Lists load asynchronously, so each check on a list polls through waitFor, and settle
 * runs between steps. Row helpers bind every position through the list's own adapter, so names,
 * row and status see exactly what the adapter draws, including rows that are off screen. The fake
 * server's JSON in server.data is both seeded and inspected, mostly through its "ladders" array.
 * Tab pages come from FragmentFactory, and the tests rely on it returning the same instances the
 * screens display.
 */
package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.shop.ActiveDetailActivity;
import com.gardelin.merchant.activity.shop.ShopActionActivity;
import com.gardelin.merchant.activity.shop.ShopActiveCenterActivity;
import com.gardelin.merchant.activity.shop.ShopAddFullCutActivity;
import com.gardelin.merchant.activity.shop.ShopFullCutActivity;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.picker.DateTextListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Promotions (ladders), from the shop tab's 商家活动 row. */
public class LadderJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ flows

    @Test
    public void ownPromotionsAreListedByStateInTheFullCutTabs() {
        // The full-cut screen opens on tab 0 without a tap, so the waiting page can be read
        // directly.
        ShopFullCutActivity screen = openFullCut();
        Fragment waiting = FragmentFactory.getFullCutTabFragment(0);
        waitFor(() -> names(waiting).equals(Arrays.asList("满30减5")));
        // status() also asserts that the review badge is visible, so this checks both the text and
        // its visibility.
        assertEquals("审核中", status(row(waiting, "满30减5")));

        // showTab clicks the pager tab and returns the factory page once the pager has built its
        // view.
        Fragment running = showTab(screen, 1, FragmentFactory.getFullCutTabFragment(1));
        waitFor(() -> names(running).equals(Arrays.asList("午餐满减", "周末大促")));
        assertEquals("审核失败", status(row(running, "周末大促")));

        Fragment done = showTab(screen, 2, FragmentFactory.getFullCutTabFragment(2));
        waitFor(() -> names(done).equals(Arrays.asList("开业满减")));
        // Rows on the done tab hide the review badge, so status() would fail its visibility check
        // here; the visibility is asserted directly.
        assertEquals(View.GONE, row(done, "开业满减").findViewById(R.id.textview_review_status).getVisibility());
    }

    @Test
    public void returnAfterALoadMoreReloadsTheFirstPage() {
        // Adds eleven copies of ladder 304 with ids 900 to 910 and distinct names. With 304
        // itself, the done tab then holds 12 ladders: a first page of 10, and 2 more after loading
        // the next page.
        JsonArray ladders = server.data.getAsJsonArray("ladders");
        for (int i = 0; i < 11; i++) {
            // ladder() returns the live object from server.data. Without deepCopy, setting the id
            // and name would rewrite ladder 304 itself.
            JsonObject old = ladder("id", "304").deepCopy();
            old.addProperty("id", 900 + i);
            old.addProperty("name", "旧满减" + i);
            ladders.add(old);
        }
        ShopFullCutActivity screen = openFullCut();
        Fragment done = showTab(screen, 2, FragmentFactory.getFullCutTabFragment(2));
        waitFor(() -> names(done).size() == 10);
        ((ListView) done.getView().findViewById(R.id.lv_ladders)).setSelection(9);
        settle();
        // A negative dy drags upward; the wait expects 10 + 2 = 12 rows once the second page is
        // appended.
        OrderJobsTest.pull(done.getView().findViewById(R.id.refresh_layout), -400);
        waitFor(() -> names(done).size() == 12);
        // open a row's detail and come back: page 1 replaces the rows
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        // Pausing and resuming stands in for leaving and returning. The count falls from 12 back
        // to 10, which shows that the resume reloads page one instead of keeping both pages.
        waitFor(() -> names(done).size() == 10);
    }

    @Test
    public void createPromotionWithDecimalTiersIsSavedAndListed() {
        ShopFullCutActivity screen = openFullCut();
        Fragment waiting = FragmentFactory.getFullCutTabFragment(0);
        waitFor(() -> names(waiting).contains("满30减5"));
        // On the full-cut screen, tv_save opens the add form; the form's own save button uses the
        // same id.
        screen.findViewById(R.id.tv_save).performClick();
        ShopAddFullCutActivity add = start(ShopAddFullCutActivity.class, nextStarted(screen));

        LocalDate begin = LocalDate.now().plusDays(2);
        fillForm(add, "国庆满减", begin, begin.plusDays(7));
        // The form starts with one tier row, so two taps give the three rows filled below.
        add.findViewById(R.id.tx_add_peizhi).performClick();
        add.findViewById(R.id.tx_add_peizhi).performClick();
        // The tiers are entered unsorted and with decimals, to test both ordering and conversion.
        setTier(add, 0, "40", "8");
        setTier(add, 1, "25.5", "4.5");
        setTier(add, 2, "60", "12.25");
        add.findViewById(R.id.tv_save).performClick();

        waitFor(add::isFinishing);
        assertEquals("活动提交成功", latestToast());
        JsonObject saved = ladder("name", "国庆满减");
        // Date-only picks are stored with a start-of-day time for the begin and an end-of-day time
        // for the end.
        assertEquals(begin + " 00:00:00", saved.get("started_at").getAsString());
        assertEquals(begin.plusDays(7) + " 23:59:59", saved.get("finished_at").getAsString());
        JsonArray configs = saved.getAsJsonArray("configs");
        // Amounts come back in cents, ordered by minimum amount: 25.5 becomes 2550, 40 becomes
        // 4000 and 60 becomes 6000. Each discount stays with its own tier, so 4.5, 8 and 12.25
        // become 450, 800 and 1225.
        assertEquals(Arrays.asList(2550, 4000, 6000), amounts(configs, "amount_min"));
        assertEquals(Arrays.asList(450, 800, 1225), amounts(configs, "amount_discount"));
        // The waiting tab stays alive under the add form, and it must show the new ladder once the
        // form finishes.
        waitFor(() -> names(waiting).contains("国庆满减"));
    }

    @Test
    public void rejectedCampaignIsEditedAndResubmittedAfterFullCutWasClosed() {
        ShopActionActivity action = openShopAction();
        action.findViewById(R.id.rl_fullcut).performClick();
        // The full-cut screen is taken through its whole lifecycle and destroyed before the center
        // opens. The edit flow below must still work after that.
        Robolectric.buildActivity(ShopFullCutActivity.class, nextStarted(action)).setup().pause().stop().destroy();
        action.findViewById(R.id.rl_baodao).performClick();
        ShopActiveCenterActivity center = start(ShopActiveCenterActivity.class, nextStarted(action));
        Fragment joined = showTab(center, 1, FragmentFactory.getActiveCenterTabFragment(1));
        waitFor(() -> names(joined).contains("端午特惠"));
        row(joined, "端午特惠").performClick();
        Intent intent = nextStarted(center);
        // A tap on a joined campaign row starts the form in update mode, with the "update" extra
        // set to true.
        assertTrue(intent.getBooleanExtra("update", false));
        ShopAddFullCutActivity edit = start(ShopAddFullCutActivity.class, intent);

        assertEquals("端午特惠", text(edit, R.id.editText_subject));
        assertEquals("满减档位需不低于活动要求", text(edit, R.id.textview_bohui_reason));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_reason).getVisibility());
        View tier = ((ViewGroup) edit.findViewById(R.id.ll_action)).getChildAt(0);
        // Seeded tier values are shown in the form with two decimals.
        assertEquals("50.00", ((EditText) tier.findViewById(R.id.editText_amount)).getText().toString());
        assertEquals("15.00", ((EditText) tier.findViewById(R.id.editText_disamout)).getText().toString());
        // Only the discount changes: 12.5 is stored as 1250, and the minimum stays at 5000.
        setTier(edit, 0, "50.00", "12.5");
        edit.findViewById(R.id.tv_save).performClick();

        waitFor(edit::isFinishing);
        assertEquals("活动提交成功", latestToast());
        JsonObject saved = ladder("id", "404");
        // After the resubmission, ladder 404's approved_state reads 0 on the server.
        assertEquals(0, saved.get("approved_state").getAsInt());
        assertEquals(Arrays.asList(5000), amounts(saved.getAsJsonArray("configs"), "amount_min"));
        assertEquals(Arrays.asList(1250), amounts(saved.getAsJsonArray("configs"), "amount_discount"));
    }

    @Test
    public void campaignsToJoinAreListed() {
        openActiveCenter();
        Fragment open = FragmentFactory.getActiveCenterTabFragment(0);
        // The exact list and its order are compared, not just membership.
        waitFor(() -> names(open).equals(Arrays.asList("春季美食节", "新客立减")));
    }

    @Test
    public void joiningCampaignMovesItToTheJoinedList() {
        openActiveCenter();
        Fragment open = FragmentFactory.getActiveCenterTabFragment(0);
        Fragment joined = FragmentFactory.getActiveCenterTabFragment(1);
        waitFor(() -> names(open).contains("春季美食节"));
        // btn_come joins the campaign. Ladder 401's is_join then becomes 1, the row leaves the
        // open tab and appears under joined with the 审核中 badge.
        row(open, "春季美食节").findViewById(R.id.btn_come).performClick();

        waitFor(() -> "操作成功".equals(latestToast()));
        assertEquals(1, ladder("id", "401").get("is_join").getAsInt());
        waitFor(() -> names(open).equals(Arrays.asList("新客立减")));
        waitFor(() -> names(joined).contains("春季美食节"));
        assertEquals("审核中", status(row(joined, "春季美食节")));
    }

    @Test
    public void joinedCampaignsShowTheirReviewState() {
        ShopActiveCenterActivity center = openActiveCenter();
        Fragment joined = showTab(center, 1, FragmentFactory.getActiveCenterTabFragment(1));
        // The joined tab lists exactly these two campaigns, in this order.
        waitFor(() -> names(joined).equals(Arrays.asList("夜宵狂欢", "端午特惠")));
        assertEquals("审核成功", status(row(joined, "夜宵狂欢")));
        assertEquals("审核失败", status(row(joined, "端午特惠")));
    }

    @Test
    public void detailShowsCampaignAndPromotion() {
        ShopActionActivity action = openShopAction();
        action.findViewById(R.id.rl_baodao).performClick();
        ShopActiveCenterActivity center = start(ShopActiveCenterActivity.class, nextStarted(action));
        Fragment open = FragmentFactory.getActiveCenterTabFragment(0);
        waitFor(() -> names(open).contains("春季美食节"));
        row(open, "春季美食节").performClick();
        ActiveDetailActivity campaign = start(ActiveDetailActivity.class, nextStarted(center));
        LocalDate today = LocalDate.now();
        assertEquals("春季美食节", text(campaign, R.id.textview_subject));
        assertEquals("平台补贴，满35减10", text(campaign, R.id.textview_content));
        // Expected dates are offsets from today in the ISO form that LocalDate.toString gives.
        assertEquals(today.minusDays(3).toString(), text(campaign, R.id.textview_begin_date));
        assertEquals(today.plusDays(6).toString(), text(campaign, R.id.textview_end_date));
        assertEquals(today.plusDays(7).toString(), text(campaign, R.id.textview_process_begin));
        assertEquals(today.plusDays(37).toString(), text(campaign, R.id.textview_process_end));
        // tiers() joins each row's amount and discount text with a space, one entry per tier row.
        assertEquals(Arrays.asList("¥35.00 ¥10.00"), tiers(campaign));

        // The shop-action screen is still alive under the center and the detail, so its full-cut
        // row can be clicked again.
        action.findViewById(R.id.rl_fullcut).performClick();
        ShopFullCutActivity screen = start(ShopFullCutActivity.class, nextStarted(action));
        Fragment running = showTab(screen, 1, FragmentFactory.getFullCutTabFragment(1));
        waitFor(() -> names(running).contains("午餐满减"));
        row(running, "午餐满减").performClick();
        ActiveDetailActivity promotion = start(ActiveDetailActivity.class, nextStarted(screen));
        assertEquals("0000-00-00", text(promotion, R.id.textview_begin_date));
        // The promotion's tiers are listed in ascending order of amount.
        assertEquals(Arrays.asList("¥25.00 ¥4.00", "¥40.00 ¥8.00"), tiers(promotion));
    }

    // ------------------------------------------------------------------ faults

    @Test
    public void tierRowsStayBetweenOneAndThree() {
        ShopFullCutActivity screen = openFullCut();
        screen.findViewById(R.id.tv_save).performClick();
        ShopAddFullCutActivity add = start(ShopAddFullCutActivity.class, nextStarted(screen));
        ViewGroup rows = add.findViewById(R.id.ll_action);
        // Removing the only tier row is refused, so one row remains.
        rows.getChildAt(0).findViewById(R.id.tx_remove).performClick();
        assertEquals(1, rows.getChildCount());
        // Starting from one row, the first two taps add rows and the third is refused with a
        // toast, leaving three.
        for (int i = 0; i < 3; i++) add.findViewById(R.id.tx_add_peizhi).performClick();
        assertEquals(3, rows.getChildCount());
        assertEquals("最多添加3个满减配置", latestToast());
        // With three rows, removing the middle one works and leaves two.
        rows.getChildAt(1).findViewById(R.id.tx_remove).performClick();
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void serverRefusalShowsItsMessageAndKeepsTheForm() {
        ShopFullCutActivity screen = openFullCut();
        screen.findViewById(R.id.tv_save).performClick();
        ShopAddFullCutActivity add = start(ShopAddFullCutActivity.class, nextStarted(screen));
        // The ladder count is recorded here, to prove at the end that neither refused save stored
        // anything.
        int before = server.data.getAsJsonArray("ladders").size();
        LocalDate begin = LocalDate.now().plusDays(1);

        fillForm(add, "倒挂满减", begin, begin.plusDays(3));
        // A discount equal to the amount is refused with 满减金额无效.
        setTier(add, 0, "10", "10");
        add.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "满减金额无效".equals(latestToast()));

        setTier(add, 0, "10", "2");
        // Only the end date is replaced, and it now falls one day before the begin date.
        pickDate(add, R.id.textview_end_date, begin.minusDays(1));
        add.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "结束时间不能早于开始时间".equals(latestToast()));
        // After both refusals the form stays open, keeping what was entered.
        assertFalse(add.isFinishing());
        assertEquals(before, server.data.getAsJsonArray("ladders").size());
    }

    @Test
    public void offlinePullWithNoCacheEndsTheRefreshAndEmptiesEachList() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept, so the connection can be restored before the center
        // is opened.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShopActionActivity action = openShopAction();
        action.findViewById(R.id.rl_fullcut).performClick();
        ShopFullCutActivity fullCut = start(ShopFullCutActivity.class, nextStarted(action));
        // Every tab is loaded once while online, so each page has a view and rows before the
        // connection drops.
        for (int tab = 0; tab < 3; tab++) {
            Fragment page = showTab(fullCut, tab, FragmentFactory.getFullCutTabFragment(tab));
            waitFor(() -> !names(page).isEmpty());
        }
        // the connection drops and nothing was cached: each pull ends its refresh on an empty list
        shadowOf(cm).setActiveNetworkInfo(null);
        // The tabs are pulled from last to first, each shown before its pull.
        for (int tab = 2; tab >= 0; tab--) {
            pullWithNoCache(showTab(fullCut, tab, FragmentFactory.getFullCutTabFragment(tab)));
        }

        // The network is restored only long enough for both center tabs to load, then dropped
        // again.
        shadowOf(cm).setActiveNetworkInfo(online);
        action.findViewById(R.id.rl_baodao).performClick();
        ShopActiveCenterActivity center = start(ShopActiveCenterActivity.class, nextStarted(action));
        waitFor(() -> !names(FragmentFactory.getActiveCenterTabFragment(0)).isEmpty() && !names(FragmentFactory.getActiveCenterTabFragment(1)).isEmpty());
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int tab = 1; tab >= 0; tab--) {
            pullWithNoCache(showTab(center, tab, FragmentFactory.getActiveCenterTabFragment(tab)));
        }
    }

    /** Pulls a shown list down: the indicator ends and the list view shows no rows. */
    private static void pullWithNoCache(Fragment page) {
        // The page must start with rows, so an empty list afterwards is caused by the pull.
        assertFalse(names(page).isEmpty());
        View layout = page.getView().findViewById(R.id.refresh_layout);
        OrderJobsTest.pull(layout, 400);
        settle();
        // The refresh layout's first child must be back at zero offset, meaning the pull is no
        // longer held open.
        assertEquals(0f, ((ViewGroup) layout).getChildAt(0).getTranslationY(), 0f);
        // getCount reports the adapter's items, so zero means the adapter was emptied, not just
        // hidden.
        assertEquals(0, ((ListView) page.getView().findViewById(R.id.lv_ladders)).getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, opens the shop tab and taps 商家活动, as a user does. */
    private ShopActionActivity openShopAction() {
        // login returns the main screen; the second bottom tab is the shop tab.
        MainActivity main = login();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        settle();
        // item_shop_action is the 商家活动 row that leads to the promotions.
        main.findViewById(R.id.item_shop_action).performClick();
        // The shop-action screen is built from the intent that the main screen actually started.
        return start(ShopActionActivity.class, nextStarted(main));
    }

    private ShopFullCutActivity openFullCut() {
        ShopActionActivity action = openShopAction();
        action.findViewById(R.id.rl_fullcut).performClick();
        return start(ShopFullCutActivity.class, nextStarted(action));
    }

    private ShopActiveCenterActivity openActiveCenter() {
        ShopActionActivity action = openShopAction();
        action.findViewById(R.id.rl_baodao).performClick();
        return start(ShopActiveCenterActivity.class, nextStarted(action));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent must target the expected activity before it is built, so a wrong navigation
        // fails here instead of in a later lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and settle then lets its
        // first loads run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the pager tab of a screen and returns the page it shows. */
    private static Fragment showTab(Activity screen, int index, Fragment page) {
        ((ViewGroup) screen.findViewById(R.id.slidetab)).getChildAt(index).performClick();
        settle();
        return page;
    }

    /** The rows of a ladder list page, as its adapter draws them. */
    private static List<View> rows(Fragment page) {
        List<View> rows = new ArrayList<>();
        // A page whose view the pager has not yet created yields an empty list, so waitFor keeps
        // polling instead of throwing.
        if (page.getView() == null) return rows;
        ListView list = page.getView().findViewById(R.id.lv_ladders);
        // Each row is bound fresh with a null convertView, so the result does not depend on which
        // rows the list has laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<>();
        for (View row : rows(page)) names.add(((TextView) row.findViewById(R.id.textview_name)).getText().toString());
        return names;
    }

    private static View row(Fragment page, String name) {
        for (View row : rows(page)) {
            if (((TextView) row.findViewById(R.id.textview_name)).getText().toString().equals(name)) return row;
        }
        // Failing with the missing name keeps a failed lookup readable in the test report.
        throw new AssertionError("no row " + name);
    }

    private static String status(View row) {
        TextView view = row.findViewById(R.id.textview_review_status);
        // The review badge must be visible before its text is read.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> tiers(Activity detail) {
        List<String> tiers = new ArrayList<>();
        LinearLayout container = detail.findViewById(R.id.ll_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Each tier row is reduced to amount and discount joined by a space, for example
            // "¥35.00 ¥10.00".
            tiers.add(((TextView) row.findViewById(R.id.textview_amount)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textview_disamout)).getText());
        }
        return tiers;
    }

    private static void fillForm(ShopAddFullCutActivity add, String subject, LocalDate begin, LocalDate end) {
        ((EditText) add.findViewById(R.id.editText_subject)).setText(subject);
        ((TextView) add.findViewById(R.id.editText_content)).setText(subject + "，全场通用");
        pickDate(add, R.id.textview_begin_date, begin);
        pickDate(add, R.id.textview_end_date, end);
    }

    private static void setTier(Activity add, int index, String amount, String discount) {
        View row = ((ViewGroup) add.findViewById(R.id.ll_action)).getChildAt(index);
        ((EditText) row.findViewById(R.id.editText_amount)).setText(amount);
        ((EditText) row.findViewById(R.id.editText_disamout)).setText(discount);
    }

    /**
     * Sets a date field through the screen's picker listener. Robolectric's showDialog(id, bundle)
     * calls only the bundle-less onCreateDialog, so the screen's own picker never opens here.
     */
    private static void pickDate(Activity add, int id, LocalDate date) {
        // Calls the picker listener directly on the target field. onDateSet takes a zero-based
        // month, so LocalDate's 1–12 value is lowered by one; March gives 2.
        new DateTextListener(add, add.findViewById(id))
                .onDateSet(null, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Confirms that the field now shows the ISO date, so a month off by one fails here.
        assertEquals(date.toString(), text(add, id));
    }

    private JsonObject ladder(String key, String value) {
        // Returns the live object from server.data, so tests can both read and change server state
        // through it.
        for (JsonElement e : server.data.getAsJsonArray("ladders")) {
            JsonObject o = e.getAsJsonObject();
            // Values are compared as strings, which is why numeric ids are passed as text such as
            // "304".
            if (o.get(key).getAsString().equals(value)) return o;
        }
        throw new AssertionError("no ladder " + key + "=" + value);
    }

    private static List<Integer> amounts(JsonArray configs, String key) {
        List<Integer> amounts = new ArrayList<>();
        // getAsInt expects whole numbers, which the stored cent amounts are.
        for (JsonElement e : configs) amounts.add(e.getAsJsonObject().get(key).getAsInt());
        return amounts;
    }
}
