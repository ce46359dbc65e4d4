/*
 * Robolectric tests that drive the goods and goods-type screens against the loopback backend. Each
 * test logs in, opens a screen from the second bottom tab, then simulates taps, typing and finger
 * drags. It checks both the rendered list rows and the backend's data. Failures are injected by
 * adding interceptors to the app's shared HTTP client inside try/finally, so later requests in the
 * same test run unchanged. Offline cases clear the active network in the shadow
 * ConnectivityManager. Child screens are built from the intents their parent started, and their
 * results are handed back with receiveResult.
 */
package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.goods.GoodsAddActivity;
import com.gardelin.merchant.activity.goods.GoodsManageActivity;
import com.gardelin.merchant.activity.goods.GoodsSearchActivity;
import com.gardelin.merchant.activity.goodstype.AddGoodsTypeActivity;
import com.gardelin.merchant.activity.goodstype.GoodsTypeChooseActivity;
import com.gardelin.merchant.activity.goodstype.GoodsTypeManageActivity;
import com.gardelin.merchant.activity.goodstype.ModifyGoodsTypeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.HttpRequestInterceptor;
import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Goods and goods types, each run from login and the shop tab. */
public class GoodsJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ goods

    @Test
    public void browseGoodsWithRefreshAndLoadMore() {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods);
        // The first page holds 10 rows, each read as name, state and price joined by bars (see
        // rows).
        waitFor(() -> rows(list).size() == 10);
        assertEquals("宫保鸡丁盖饭|状态:上架|¥18.00", rows(list).get(0));
        assertEquals("麻婆豆腐|状态:下架|¥14.00", rows(list).get(4));
        // Pulling up at the end loads the next page and appends it: 10 rows grow to 12, the
        // backend's whole goods list.
        pull(manage.findViewById(R.id.refresh_layout), list, -1);
        waitFor(() -> rows(list).size() == 12);
        assertEquals("黑椒鸡排饭|状态:上架|¥19.00", rows(list).get(11));
        // Pulling down reloads from the first page and replaces the 12 rows, so the count drops
        // back to 10.
        pull(manage.findViewById(R.id.refresh_layout), list, 1);
        waitFor(() -> rows(list).size() == 10);
    }

    @Test
    public void searchGoodsByName() throws Exception {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        manage.findViewById(R.id.iv_foods_search).performClick();
        // The search screen is built from the intent the manage screen started.
        GoodsSearchActivity search = Robolectric.buildActivity(GoodsSearchActivity.class, nextStarted(manage)).setup().get();
        ListView list = search.findViewById(R.id.lv_goods);
        EditText field = search.findViewById(R.id.txt_search);
        // Typing alone triggers the search, with no button pressed; this keyword, which contains a
        // space, yields three rows.
        field.setText("盖 饭");
        waitFor(() -> rows(list).size() == 3);
        assertEquals("番茄炒蛋盖饭|状态:上架|¥15.00", rows(list).get(2));
        // Tapping a result opens the goods form for a result with the update extra set to true,
        // i.e. in edit mode.
        list.performItemClick(list, 2, 2);
        Intent edit = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(GoodsAddActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("update", false));
        // a keyword that matches nothing empties the list; the next one is searched from page 1
        field.setText("披萨");
        settle();
        assertEquals(0, rows(list).size());
        field.setText("可乐");
        waitFor(() -> rows(list).size() == 1);
        assertEquals("可乐|状态:上架|¥4.00", rows(list).get(0));
        // a pull down whose request fails leaves the list view empty, as its list is
        waitFor(() -> list.getChildCount() == 1);
        // An IOException subclass thrown from a request interceptor fails each request before it
        // reaches the backend.
        HttpRequestInterceptor fail = (request, context) -> {
            throw new InterruptedIOException("connection lost");
        };
        appClient().addRequestInterceptor(fail);
        try {
            pull(search.findViewById(R.id.refresh_layout), list, 1);
            settle();
        } finally {
            // Removal by the lambda's class runs in finally, so the shared client is unaltered for
            // the rest of the test even if the pull throws.
            appClient().removeRequestInterceptorByClass(fail.getClass());
        }
        assertEquals(0, list.getChildCount());
        // The empty keyword clears the list at once: the assertion follows with no wait.
        field.setText("");
        assertEquals(0, rows(list).size());
    }

    @Test
    public void addGoodsWithChosenType() {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        waitFor(() -> rows(manage.findViewById(R.id.lv_goods)).size() == 10);
        manage.findViewById(R.id.tv_goods_submit).performClick();
        // startedForResult checks the request code, 2000 for the goods form here, and returns the
        // intent to build the form from.
        Intent addIntent = startedForResult(manage, 2000);
        GoodsAddActivity add = Robolectric.buildActivity(GoodsAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_goods_name)).setText("回锅肉");
        // With the price still empty, saving is refused with a toast and the form stays open.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("输入内容不能为空", latestToast());
        ((EditText) add.findViewById(R.id.et_goods_price)).setText("25.5");
        // Picks row 1 in the chooser; the form then shows that type's name.
        chooseType(add, 1);
        assertEquals("炒菜", ((TextView) add.findViewById(R.id.tv_goods_type)).getText().toString());
        add.findViewById(R.id.tv_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("增加成功！", latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject food = food("回锅肉");
        // The typed 25.5 reaches the backend as 2550, so prices are stored in hundredths.
        assertEquals(2550, food.get("price").getAsInt());
        assertEquals(102, food.get("type_id").getAsInt());
        // State 0 matches a checked on-sale box; the edit test gets 1 by unchecking it.
        assertEquals(0, food.get("state").getAsInt());
        // 13 goods: the 12 the backend starts with plus this one.
        assertEquals(13, server.data.getAsJsonArray("foods").size());
    }

    @Test
    public void editGoodsAndListReloads() {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods);
        waitFor(() -> rows(list).size() == 10);
        list.performItemClick(list, 0, 0);
        Intent editIntent = startedForResult(manage, 2000);
        GoodsAddActivity edit = Robolectric.buildActivity(GoodsAddActivity.class, editIntent).setup().get();
        EditText price = edit.findViewById(R.id.et_goods_price);
        assertEquals("宫保鸡丁盖饭", ((EditText) edit.findViewById(R.id.et_goods_name)).getText().toString());
        // The form shows the stored price as 18.0, not in the list's two-decimal form 18.00.
        assertEquals("18.0", price.getText().toString());
        CheckBox onSale = edit.findViewById(R.id.cb_goods_state);
        assertTrue(onSale.isChecked());
        price.setText("19.9");
        onSale.setChecked(false);
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        JsonObject food = food("宫保鸡丁盖饭");
        // 19.9 is stored as 1990, the same hundredths scale as when adding.
        assertEquals(1990, food.get("price").getAsInt());
        assertEquals(1, food.get("state").getAsInt());
        // The count stays at 12, so the edit updated the existing record instead of adding one.
        assertEquals(12, server.data.getAsJsonArray("foods").size());
        // The manage screen learns of the save only when the form's result is handed back. Its
        // reload then shows the new state and price in the first row.
        shadowOf(manage).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        waitFor(() -> rows(list).size() == 10 && rows(list).get(0).equals("宫保鸡丁盖饭|状态:下架|¥19.90"));
    }

    @Test
    public void chooseGoodsTypeSkipsDeletedOnes() {
        // Changed in the backend data before login, so every request the later screens make
        // already sees the type as deleted.
        server.data.getAsJsonArray("food_types").get(3).getAsJsonObject().addProperty("is_delete", 1);
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        manage.findViewById(R.id.tv_goods_submit).performClick();
        GoodsAddActivity add = Robolectric.buildActivity(GoodsAddActivity.class, startedForResult(manage, 2000)).setup().get();
        // The deleted type (饮料) is not offered; the third row is 汤品.
        chooseType(add, 2);
        assertEquals("汤品", ((TextView) add.findViewById(R.id.tv_goods_type)).getText().toString());
    }

    @Test
    public void offlineGoodsListShowsCachedGoodsNotTypes() {
        // Mounted storage is what lets replies loaded online be cached; both lists are loaded once
        // online for that reason.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = login();
        GoodsManageActivity goods = openItem(main, R.id.item_goods_manage, GoodsManageActivity.class);
        waitFor(() -> rows(goods.findViewById(R.id.lv_goods)).size() == 10);
        GoodsTypeManageActivity types = openItem(main, R.id.item_goods_type, GoodsTypeManageActivity.class);
        waitFor(() -> rows(types.findViewById(R.id.lv_goods_type)).size() == 4);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how these tests put the app offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Fresh screens built with no intent must now get their rows from what was cached, and
        // they show the same first rows as online.
        GoodsManageActivity offline = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
        ListView list = offline.findViewById(R.id.lv_goods);
        waitFor(() -> rows(list).size() == 10);
        assertEquals("宫保鸡丁盖饭|状态:上架|¥18.00", rows(list).get(0));
        GoodsTypeManageActivity offlineTypes = Robolectric.buildActivity(GoodsTypeManageActivity.class).setup().get();
        waitFor(() -> rows(offlineTypes.findViewById(R.id.lv_goods_type)).size() == 4);
        assertEquals("盖饭", rows(offlineTypes.findViewById(R.id.lv_goods_type)).get(0));
    }

    @Test
    public void goodsListEndsRefreshOnServerErrorAndFailedReload() throws Exception {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods);
        waitFor(() -> rows(list).size() == 10);
        AbstractHttpClient http = appClient();
        // the server answers a pull down with an error: the progress and the refresh end, the list is empty
        HttpResponseInterceptor error = (response, context) -> {
            EntityUtils.consume(response.getEntity());
            // While installed, every reply becomes a 500 with an error body, whatever was
            // requested.
            response.setStatusCode(500);
            response.setEntity(new StringEntity("{\"status\":500,\"message\":\"服务器错误\"}", "UTF-8"));
        };
        http.addResponseInterceptor(error);
        try {
            pull(manage.findViewById(R.id.refresh_layout), list, 1);
            // the list is scrolled before the reply comes
            drag(list, -300);
            settle();
        } finally {
            http.removeResponseInterceptorByClass(error.getClass());
        }
        // The latest dialog is the loading progress, which must be dismissed even though the reply
        // was an error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A translation back at 0 is how the test sees that the refresh gesture ended.
        assertEquals(0f, list.getTranslationY(), 0f);
        assertEquals(0, list.getChildCount());
        // back from a saved edit, the reload fails: the list view shows the emptied list
        pull(manage.findViewById(R.id.refresh_layout), list, 1);
        // Waiting for laid-out children as well as adapter rows makes the later zero child count
        // meaningful.
        waitFor(() -> rows(list).size() == 10 && list.getChildCount() > 0);
        list.performItemClick(list, 0, 0);
        Intent editIntent = startedForResult(manage, 2000);
        HttpRequestInterceptor fail = (request, context) -> {
            throw new InterruptedIOException("connection lost");
        };
        http.addRequestInterceptor(fail);
        try {
            // Handing back RESULT_OK starts the list reload, which the interceptor makes fail.
            shadowOf(manage).receiveResult(editIntent, Activity.RESULT_OK, null);
            settle();
        } finally {
            http.removeRequestInterceptorByClass(fail.getClass());
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void offlineGoodsRefreshEndsWithoutCachedGoods() throws Exception {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods);
        View refresh = manage.findViewById(R.id.refresh_layout);
        waitFor(() -> rows(list).size() == 10);
        ConnectivityManager cm = (ConnectivityManager) manage.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that online mode can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // offline with no cached list (storage not mounted): the refresh ends on an empty list
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(refresh, list, 1);
        settle();
        assertEquals(0f, list.getTranslationY(), 0f);
        assertEquals(0, list.getChildCount());
        // the cached reply holds no goods: the refresh ends as well
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Turns the reply into a success with no data field, so what gets cached holds no goods.
        HttpResponseInterceptor noData = (response, context) -> {
            EntityUtils.consume(response.getEntity());
            response.setEntity(new StringEntity("{\"status\":200,\"message\":\"成功\"}", "UTF-8"));
        };
        appClient().addResponseInterceptor(noData);
        try {
            pull(refresh, list, 1);
            settle();
        } finally {
            appClient().removeResponseInterceptorByClass(noData.getClass());
        }
        assertEquals(0f, list.getTranslationY(), 0f);
        // Offline again, now with that goods-less reply cached: the refresh still ends and the
        // list view stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(refresh, list, 1);
        settle();
        assertEquals(0f, list.getTranslationY(), 0f);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void failedGoodsSaveShowsServerMessage() {
        GoodsManageActivity manage = openFromShopTab(R.id.item_goods_manage, GoodsManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods);
        waitFor(() -> rows(list).size() == 10);
        list.performItemClick(list, 1, 1);
        GoodsAddActivity edit = Robolectric.buildActivity(GoodsAddActivity.class, startedForResult(manage, 2000)).setup().get();
        // Deleting from the backend after the form opened makes the save fail. The form still
        // finishes, shows the backend's message and reports RESULT_CANCELED.
        server.data.getAsJsonArray("foods").remove(1);
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("菜品不存在", latestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    // ------------------------------------------------------------------ goods types

    @Test
    public void browseGoodsTypes() {
        GoodsTypeManageActivity manage = openFromShopTab(R.id.item_goods_type, GoodsTypeManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods_type);
        waitFor(() -> rows(list).size() == 4);
        // The list's toString gives all four type names in row order.
        assertEquals("[盖饭, 炒菜, 汤品, 饮料]", rows(list).toString());
    }

    @Test
    public void addGoodsType() {
        GoodsTypeManageActivity manage = openFromShopTab(R.id.item_goods_type, GoodsTypeManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods_type);
        waitFor(() -> rows(list).size() == 4);
        manage.findViewById(R.id.tv_goods_submit).performClick();
        // The type form is started with request code 0, unlike 2000 for the goods form and 200 for
        // the modify form.
        Intent addIntent = startedForResult(manage, 0);
        AddGoodsTypeActivity add = Robolectric.buildActivity(AddGoodsTypeActivity.class, addIntent).setup().get();
        // An empty name is refused with a toast and the form stays open.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("输入内容不能为空", latestToast());
        ((EditText) add.findViewById(R.id.et_type_name)).setText("凉菜");
        add.findViewById(R.id.tv_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("增加成功！", latestToast());
        // Only after the result is handed back does the list reload; the new type is the fifth and
        // last row.
        shadowOf(manage).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        waitFor(() -> rows(list).size() == 5);
        assertEquals("凉菜", rows(list).get(4));
    }

    @Test
    public void renameGoodsType() {
        GoodsTypeManageActivity manage = openFromShopTab(R.id.item_goods_type, GoodsTypeManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods_type);
        waitFor(() -> rows(list).size() == 4);
        list.performItemClick(list, 1, 1);
        // Tapping a type opens the modify form with request code 200.
        Intent modifyIntent = startedForResult(manage, 200);
        ModifyGoodsTypeActivity modify = Robolectric.buildActivity(ModifyGoodsTypeActivity.class, modifyIntent).setup().get();
        EditText name = modify.findViewById(R.id.et_type_name);
        assertEquals("炒菜", name.getText().toString());
        name.setText("小炒");
        modify.findViewById(R.id.tv_save).performClick();
        waitFor(modify::isFinishing);
        // The rename changes the stored type at index 1 in place, the same position as the tapped
        // row.
        assertEquals("小炒", server.data.getAsJsonArray("food_types").get(1).getAsJsonObject().get("name").getAsString());
        shadowOf(manage).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), null);
        waitFor(() -> rows(list).size() == 4 && rows(list).get(1).equals("小炒"));
    }

    @Test
    public void deleteGoodsTypeAfterConfirm() {
        GoodsTypeManageActivity manage = openFromShopTab(R.id.item_goods_type, GoodsTypeManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods_type);
        waitFor(() -> rows(list).size() == 4);
        list.performItemClick(list, 2, 2);
        Intent modifyIntent = startedForResult(manage, 200);
        ModifyGoodsTypeActivity modify = Robolectric.buildActivity(ModifyGoodsTypeActivity.class, modifyIntent).setup().get();
        // Delete opens a confirmation dialog; the deletion goes ahead through its positive button.
        modify.findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要删除菜品分类吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Deletion is soft: the record stays at index 2 with is_delete set to 1, and the reloaded
        // list leaves it out.
        assertEquals(1, server.data.getAsJsonArray("food_types").get(2).getAsJsonObject().get("is_delete").getAsInt());
        shadowOf(manage).receiveResult(modifyIntent, Activity.RESULT_OK, null);
        waitFor(() -> rows(list).size() == 3);
        assertFalse(rows(list).contains("汤品"));
    }

    @Test
    public void goodsTypeListsEndRefreshOnServerErrorAndOffline() throws Exception {
        // The type manager and the type chooser reached from the goods form come from one login.
        // One interceptor and one network change therefore reach both lists.
        MainActivity main = login();
        GoodsTypeManageActivity manage = openItem(main, R.id.item_goods_type, GoodsTypeManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods_type);
        // Laid-out children are awaited as well as adapter rows, so an emptied view can be told
        // apart later.
        waitFor(() -> rows(list).size() == 4 && list.getChildCount() == 4);
        GoodsManageActivity goods = openItem(main, R.id.item_goods_manage, GoodsManageActivity.class);
        goods.findViewById(R.id.tv_goods_submit).performClick();
        GoodsAddActivity add = Robolectric.buildActivity(GoodsAddActivity.class, startedForResult(goods, 2000)).setup().get();
        add.findViewById(R.id.tv_goods_type).performClick();
        GoodsTypeChooseActivity chooser = Robolectric.buildActivity(GoodsTypeChooseActivity.class, startedForResult(add, 100)).setup().get();
        ListView choices = chooser.findViewById(R.id.lv_goods_type);
        waitFor(() -> rows(choices).size() == 4 && choices.getChildCount() == 4);
        // the server answers a pull down with an error: the refresh ends and the list view shows the emptied list
        HttpResponseInterceptor error = (response, context) -> {
            EntityUtils.consume(response.getEntity());
            response.setStatusCode(500);
            response.setEntity(new StringEntity("{\"status\":500,\"message\":\"服务器错误\"}", "UTF-8"));
        };
        AbstractHttpClient http = appClient();
        http.addResponseInterceptor(error);
        try {
            pull(manage.findViewById(R.id.refresh_layout), list, 1);
            pull(chooser.findViewById(R.id.refresh_layout), choices, 1);
            settle();
        } finally {
            http.removeResponseInterceptorByClass(error.getClass());
        }
        for (ListView l : new ListView[] {list, choices}) {
            assertEquals(0f, l.getTranslationY(), 0f);
            assertEquals(0, l.getChildCount());
        }
        // offline with no cached list: the same
        pull(manage.findViewById(R.id.refresh_layout), list, 1);
        pull(chooser.findViewById(R.id.refresh_layout), choices, 1);
        // A plain pull refills both views, so the offline check starts from four visible rows in
        // each.
        waitFor(() -> list.getChildCount() == 4 && choices.getChildCount() == 4);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(manage.findViewById(R.id.refresh_layout), list, 1);
        pull(chooser.findViewById(R.id.refresh_layout), choices, 1);
        settle();
        for (ListView l : new ListView[] {list, choices}) {
            assertEquals(0f, l.getTranslationY(), 0f);
            assertEquals(0, l.getChildCount());
        }
    }

    @Test
    public void typeGoneMeanwhileShowsServerMessage() {
        GoodsTypeManageActivity manage = openFromShopTab(R.id.item_goods_type, GoodsTypeManageActivity.class);
        ListView list = manage.findViewById(R.id.lv_goods_type);
        waitFor(() -> rows(list).size() == 4);
        list.performItemClick(list, 0, 0);
        ModifyGoodsTypeActivity modify = Robolectric.buildActivity(ModifyGoodsTypeActivity.class, startedForResult(manage, 200)).setup().get();
        // Soft-deletes the type being edited after its form opened. The save then gets the
        // backend's message and RESULT_CANCELED.
        server.data.getAsJsonArray("food_types").get(0).getAsJsonObject().addProperty("is_delete", 1);
        modify.findViewById(R.id.tv_save).performClick();
        waitFor(modify::isFinishing);
        assertEquals("分类不存在", latestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T openFromShopTab(int item, Class<T> screen) {
        // Each call logs in afresh and returns a screen from a new MainActivity.
        return openItem(login(), item, screen);
    }

    /**
     * Taps the second child of the bottom tab bar, then the given item. It checks that the started
     * intent names the expected class and builds that screen from it.
     */
    private <T extends Activity> T openItem(MainActivity main, int item, Class<T> screen) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        main.findViewById(item).performClick();
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Robolectric removes each started-for-result entry as it is read, so every call consumes the
     * next one; the request code must match.
     */
    private static Intent startedForResult(Activity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Taps the type row of the goods form, picks a row in the chooser and hands its result back. */
    private static void chooseType(GoodsAddActivity add, int row) {
        add.findViewById(R.id.tv_goods_type).performClick();
        Intent choose = startedForResult(add, 100);
        assertEquals(GoodsTypeChooseActivity.class.getName(), choose.getComponent().getClassName());
        GoodsTypeChooseActivity chooser = Robolectric.buildActivity(GoodsTypeChooseActivity.class, choose).setup().get();
        ListView list = chooser.findViewById(R.id.lv_goods_type);
        // Waits until the chosen index exists: row 2 needs at least 3 rows.
        waitFor(() -> rows(list).size() > row);
        list.performItemClick(list, row, row);
        // A tap alone must finish the chooser.
        assertTrue(chooser.isFinishing());
        // The form gets the chooser's own result code, as if returning to it.
        shadowOf(add).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
    }

    /** Texts of each row the list's adapter shows, joined by "|". */
    private static List<String> rows(ListView list) {
        // Rows are built by the adapter rather than read from the screen. A list can report rows
        // while the ListView still has zero children, which is why tests check both.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // With no convertView, the adapter builds a fresh row view for each index.
            texts(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // Only non-empty texts count, collected depth first with a bar between them; name, state
        // and price give "A|B|C".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Drags a finger over the refresh layout: down (1) pulls to refresh, up (-1) pulls to load more. */
    private static void pull(View layout, ListView list, int direction) {
        // Scrolls to the last row for load-more or the first for refresh, then lets layout settle,
        // so the drag starts at the edge where it applies.
        list.setSelection(direction < 0 ? list.getCount() - 1 : 0);
        settle();
        // Each pull moves 300 pixels from the layout's vertical middle, in five 60-pixel steps 10
        // ms apart.
        float y = layout.getHeight() / 2f, dy = direction * 300f;
        long t = SystemClock.uptimeMillis();
        // Events enter through the refresh layout's dispatchTouchEvent, so its interception runs
        // as for a real finger.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 5; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** Drags a finger over the list itself by dy pixels. */
    private static void drag(ListView list, float dy) {
        // Unlike pull, the list is not scrolled first and the events go to the list itself; -300
        // drags upward in five 60-pixel steps.
        float y = list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /**
     * Exact-name linear search over the backend's current data; a missing name fails the test
     * instead of returning null.
     */
    private JsonObject food(String name) {
        for (JsonElement e : server.data.getAsJsonArray("foods"))
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        throw new AssertionError("no food " + name);
    }
}
