/*
 * Robolectric tests of the shop-management screens reached after login from shop tab 1, the
 * settings screen's shop-state row, and the tab's own state rows. Helpers tap a row, check which
 * activity it started for a result and with what request code, build that activity from the same
 * intent, and keep the intent on the child as the "startedBy" extra. returnFrom then hands the
 * child's result code and intent back to the parent with receiveResult. Saved values are checked
 * in the server's merchant JSON and its nested config object. The fault tests first remove or
 * blank server fields, empty the form inputs, or switch the default locale.
 */
package com.gardelin.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardelin.merchant.activity.LoginActivity;
import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.activity.SettingActivity;
import com.gardelin.merchant.activity.address.MoreAddressActivity;
import com.gardelin.merchant.activity.deliveryfee.DeliveryFeeActivity;
import com.gardelin.merchant.activity.shop.BusiTypeActivity;
import com.gardelin.merchant.activity.shop.BusiWeekActivity;
import com.gardelin.merchant.activity.shop.MerchantAdrressActivity;
import com.gardelin.merchant.activity.shop.ShopBusiActivity;
import com.gardelin.merchant.activity.shop.ShopDetailActivity;
import com.gardelin.merchant.activity.shop.ShopImgActivity;
import com.gardelin.merchant.activity.shop.ShopManageActivity;
import com.gardelin.merchant.activity.shop.ShopNoticeActivity;
import com.gardelin.merchant.activity.shop.ShopTypeActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.model.Address;
import com.gardelin.merchant.widget.datepicker.TimePicker;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shop settings, each run from login and the shop tab. */
public class ShopJobsTest extends AppTestBase {

    @Test
    public void overviewShowsAddressOpensEditorsAndReloadsOnReturn() {
        ShopManageActivity manage = openManage(login());
        // The address line joins address_amap and address with a space. "北京市朝阳区望京街" plus
        // "望京街10号1层108" gives the text checked here.
        assertEquals("北京市朝阳区望京街 望京街10号1层108", text(manage, R.id.item_shop_address));
        int[] rows = {R.id.item_shop_detail, R.id.item_busi_detail, R.id.item_shop_notice, R.id.item_shop_img,
                R.id.item_delivery_fee, R.id.ll_address_merchant};
        Class<?>[] screens = {ShopDetailActivity.class, ShopBusiActivity.class, ShopNoticeActivity.class,
                ShopImgActivity.class, DeliveryFeeActivity.class, MerchantAdrressActivity.class};
        // Parallel to rows and screens: each started intent must carry the extra named at the same
        // index. The last one, the address screen, gets an Address under AppConfig.paramKey.
        String[] keys = {"shopDetailBean", "shopDetailBean", "shopDetailBean", "shopDetailBean", "detailBean", AppConfig.paramKey};
        Intent started = null;
        for (int i = 0; i < rows.length; i++) {
            manage.findViewById(rows[i]).performClick();
            // All six rows are started with request code 0.
            started = startedForResult(manage, 0);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(started.hasExtra(keys[i]));
        }
        // After the loop, started holds the intent from the address row, the last in the arrays.
        Address address = (Address) started.getSerializableExtra(AppConfig.paramKey);
        assertEquals(116.47, address.getLng(), 1e-9);
        merchant().addProperty("address", "望京街12号");
        // Even a cancelled result makes the overview reload from the server, so the changed
        // address "望京街12号" appears.
        shadowOf(manage).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(manage, R.id.item_shop_address).equals("北京市朝阳区望京街 望京街12号"));
    }

    @Test
    public void basicInfoSavedOnServer() {
        ShopDetailActivity detail = open(openManage(login()), R.id.item_shop_detail, ShopDetailActivity.class);
        assertEquals("嘉德林小厨", text(detail.findViewById(R.id.item_shopName), R.id.tv_right));
        EditText tel = input(detail, R.id.item_shopTel);
        // An empty phone number is refused with a toast, and the screen stays open.
        tel.setText("");
        detail.findViewById(R.id.tv_save).performClick();
        assertEquals("输入内容不能为空！", latestToast());
        assertFalse(detail.isFinishing());
        tel.setText("13900001111");
        input(detail, R.id.item_shopQQ).setText("10001");
        ((EditText) detail.findViewById(R.id.et_shop_des)).setText("只做午餐");
        detail.findViewById(R.id.tv_save).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("13900001111", merchant().get("mobile").getAsString());
        assertEquals("10001", merchant().get("qq").getAsString());
        assertEquals("只做午餐", merchant().get("description").getAsString());
        // busitype_id was not edited, yet it still reads 2 after the save.
        assertEquals(2, merchant().get("busitype_id").getAsInt());
    }

    @Test
    public void shopTypeAndIndustryPickedAndSaved() {
        ShopDetailActivity detail = open(openManage(login()), R.id.item_shop_detail, ShopDetailActivity.class);
        assertEquals("快餐简餐", text(detail.findViewById(R.id.item_shopType), R.id.tv_right));
        // The shop-type picker uses request code 0 and the industry picker code 1. In these tests
        // the saved id is the list position plus one: position 1 gives type_id 2, and position 2
        // gives busitype_id 3.
        pick(detail, R.id.item_shopType, 0, ShopTypeActivity.class, 1);
        pick(detail, R.id.item_busiType, 1, BusiTypeActivity.class, 2);
        assertEquals("地方菜系", text(detail.findViewById(R.id.item_shopType), R.id.tv_right));
        assertEquals("水果生鲜", text(detail.findViewById(R.id.item_busiType), R.id.tv_right));
        detail.findViewById(R.id.tv_save).performClick();
        waitFor(detail::isFinishing);
        assertEquals(2, merchant().get("type_id").getAsInt());
        assertEquals("地方菜系", merchant().get("type_id_text").getAsString());
        assertEquals(3, merchant().get("busitype_id").getAsInt());
        assertEquals("水果生鲜", merchant().get("busitype_text").getAsString());
    }

    @Test
    public void businessInfoSavedToConfig() {
        ShopBusiActivity busi = open(openManage(login()), R.id.item_busi_detail, ShopBusiActivity.class);
        View state = busi.findViewById(R.id.item_shop_state);
        // The open mark is shown at first, and tapping the row switches to the close mark, which
        // saves as state 0.
        assertTrue(shown(state, R.id.iv_open));
        state.performClick();
        assertTrue(shown(state, R.id.iv_close));
        // Hours are written without a leading zero and minutes with two digits, as in "9:00" here
        // and "20:05" below.
        assertEquals("9:00", text(busi, R.id.first_begin_time));
        pickTime(busi, R.id.third_begin_time, 17, 30);
        pickTime(busi, R.id.third_end_time, 20, 5);
        assertEquals("20:05", text(busi, R.id.third_end_time));
        input(busi, R.id.item_cookietime).setText("25");
        EditText distance = busi.findViewById(R.id.item_distance).findViewById(R.id.tv_input);
        // The distance is shown as "3.0". The entered 2.5 is saved as "2500", that is, times 1000.
        assertEquals("3.0", distance.getText().toString());
        distance.setText("2.5");
        busi.findViewById(R.id.tv_save).performClick();
        waitFor(busi::isFinishing);
        assertEquals("修改成功", latestToast());
        JsonObject config = config();
        assertEquals(0, config.get("state").getAsInt());
        assertEquals("9:00-14:00", config.get("time1").getAsString());
        assertEquals("17:30-20:05", config.get("time3").getAsString());
        assertEquals(25, config.get("cooked_time").getAsInt());
        assertEquals("2500", config.get("distance").getAsString());
    }

    @Test
    public void weekdaysTickedComeBackSortedAndSaved() {
        ShopBusiActivity busi = open(openManage(login()), R.id.item_busi_detail, ShopBusiActivity.class);
        BusiWeekActivity week = open(busi, R.id.item_busi_week, BusiWeekActivity.class);
        // All seven days start ticked. Unticking Wednesday and Sunday leaves the five days checked
        // next.
        week.findViewById(R.id.item_wendsday).performClick();
        week.findViewById(R.id.item_sunday).performClick();
        assertEquals("周一,周二,周四,周五,周六", text(week, R.id.tv_ggg));
        // Ticking Sunday again puts it back last, in weekday order rather than tap order.
        week.findViewById(R.id.item_sunday).performClick();
        // tv_save finishes the week screen, and its result is passed back to the business screen.
        returnFrom(week, busi, R.id.tv_save);
        assertEquals("周一,周二,周四,周五,周六,周日", text(busi.findViewById(R.id.item_busi_week), R.id.tv_text));
        busi.findViewById(R.id.tv_save).performClick();
        waitFor(busi::isFinishing);
        assertEquals("周一,周二,周四,周五,周六,周日", config().get("busi_week").getAsString());
    }

    @Test
    public void noticeSavedOnServer() {
        ShopNoticeActivity notice = open(openManage(login()), R.id.item_shop_notice, ShopNoticeActivity.class);
        EditText field = notice.findViewById(R.id.et_shop_notice);
        // A notice made only of spaces counts as empty.
        field.setText("  ");
        notice.findViewById(R.id.tv_save).performClick();
        assertEquals("输入内容不能为空", latestToast());
        field.setText("今日全场八折");
        notice.findViewById(R.id.tv_save).performClick();
        waitFor(notice::isFinishing);
        assertEquals("修改成功", latestToast());
        assertEquals("今日全场八折", merchant().get("notice").getAsString());
    }

    @Test
    public void minimumDeliveryPriceSavedInCents() {
        DeliveryFeeActivity fee = open(openManage(login()), R.id.item_delivery_fee, DeliveryFeeActivity.class);
        EditText price = fee.findViewById(R.id.et_deliverpice);
        // The price is shown in yuan as "20.0". The entered 25.5 is saved as "2550", times 100, as
        // the test name says, in cents.
        assertEquals("20.0", price.getText().toString());
        price.setText("");
        fee.findViewById(R.id.tv_save).performClick();
        assertEquals("输入内容不能为空", latestToast());
        price.setText("25.5");
        fee.findViewById(R.id.tv_save).performClick();
        waitFor(fee::isFinishing);
        assertEquals("2550", config().get("deliver_price").getAsString());
    }

    @Test
    public void addressPickedOnMapBySearchAndSaved() {
        // The coordinates are set as system properties before the map screen opens. They are
        // cleared in finally because system properties outlive the test.
        System.setProperty("amap.lat", "39.9145");
        System.setProperty("amap.lng", "116.4108");
        try {
            MerchantAdrressActivity address = open(openManage(login()), R.id.ll_address_merchant, MerchantAdrressActivity.class);
            assertEquals("北京市朝阳区望京街", text(address, R.id.tv_address_map));
            MoreAddressActivity map = open(address, R.id.ll_choose_address_map, MoreAddressActivity.class);
            ListView near = map.findViewById(R.id.lv_near_address);
            // The nearby list is filled asynchronously. Its first entry is marked "[当前位置]".
            waitFor(() -> near.getAdapter().getCount() > 0);
            assertEquals("[当前位置]王府井美食广场", text(near.getAdapter().getView(0, null, near), R.id.locationpois_name));
            ((EditText) map.findViewById(R.id.et_search)).setText("饺子");
            ListView suggestions = map.findViewById(R.id.lv_suggestion);
            waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
            assertEquals(1, suggestions.getAdapter().getCount());
            // Picking a suggestion finishes the map screen by itself, so returnFrom is told to tap
            // nothing (0).
            suggestions.performItemClick(null, 0, 0);
            returnFrom(map, address, 0);
            assertEquals("崇文门饺子馆", text(address, R.id.tv_address_map));
            ((EditText) address.findViewById(R.id.et_address_detail)).setText("南侧2号门");
            address.findViewById(R.id.tv_goods_submit).performClick();
            waitFor(address::isFinishing);
            assertEquals("修改成功", latestToast());
            // The picked place is saved as address_amap and the typed detail as address. County
            // and latitude come from the picked place.
            assertEquals("崇文门饺子馆", merchant().get("address_amap").getAsString());
            assertEquals("南侧2号门", merchant().get("address").getAsString());
            assertEquals("东城区", merchant().get("county").getAsString());
            assertEquals("39.899", merchant().get("lat").getAsString());
        } finally {
            System.clearProperty("amap.lat");
            System.clearProperty("amap.lng");
        }
    }

    @Test
    public void shopImageAddedFromGalleryIsUploadedAndSaved() throws Exception {
        // Gallery images are handled through external storage, so it is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShopImgActivity images = open(openManage(login()), R.id.item_shop_img, ShopImgActivity.class);
        images.findViewById(R.id.tv_save).performClick();
        // The gallery pick uses request code 1.
        Intent gallery = startedForResult(images, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Real PNG bytes are registered for the picked URI so the content resolver can open it.
        shadowOf(images.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(images).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> "上传成功".equals(latestToast()));
        String logo = merchant().get("logo").getAsString();
        // The new logo must be served under the server's /merchant/static/ path, must not be the
        // default logo.png, and must be fetchable with status 200.
        assertTrue(logo, logo.startsWith(server.getUrl() + "/merchant/static/") && !logo.endsWith("/logo.png"));
        assertEquals(200, ((HttpURLConnection) new URL(logo).openConnection()).getResponseCode());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
    }

    @Test
    public void shopTabShowsOpenAndWechatStateAndRefreshesOnReturn() {
        // is_wechat is set before login so the tab shows the WeChat row closed.
        config().addProperty("is_wechat", 0);
        MainActivity main = login();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        View state = main.findViewById(R.id.item_shop_state), wechat = main.findViewById(R.id.item_isWeixin);
        waitFor(() -> shown(state, R.id.iv_open));
        assertFalse(shown(state, R.id.iv_close));
        assertTrue(shown(wechat, R.id.iv_close));
        assertFalse(shown(wechat, R.id.iv_open));
        // The state changes on the server, and returning from the manage screen, even cancelled,
        // refreshes the tab.
        config().addProperty("state", 0);
        main.findViewById(R.id.item_shop_manage).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> shown(state, R.id.iv_close) && !shown(state, R.id.iv_open));
    }

    @Test
    public void settingsShowsShopStateAndTapsOpenAndCloseIt() {
        MainActivity main = login();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
        View row = settings.findViewById(R.id.item_shop_state);
        waitFor(() -> shown(row, R.id.iv_open));
        row.performClick();
        // Each tap toggles the state and saves it: open to 0, then back to 1.
        waitFor(() -> config().get("state").getAsInt() == 0);
        assertTrue(shown(row, R.id.iv_close));
        row.performClick();
        waitFor(() -> config().get("state").getAsInt() == 1);
        assertTrue(shown(row, R.id.iv_open));
    }

    // ------------------------------------------------------------------ faults

    /** A shop record that comes back without data ends the session, as the application's logout does. */
    @Test
    public void shopRecordWithoutDataLogsOut() {
        MainActivity main = login();
        // The merchant record is removed after login, so the shop data loaded next comes back
        // without it.
        server.data.remove("merchant");
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        main.findViewById(R.id.item_shop_manage).performClick();
        ShopManageActivity manage = Robolectric.buildActivity(ShopManageActivity.class, nextStarted(main)).setup().get();
        settle();
        manage.findViewById(R.id.item_shop_detail).performClick();
        // The login screen's start is read from the application's shadow, not the manage screen's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(manage.isFinishing());
    }

    /** Leaving a picker by its back arrow hands nothing over: earlier picks stay shown and the picked type is saved. */
    @Test
    public void backingOutOfAPickerKeepsEarlierPicks() {
        ShopDetailActivity detail = open(openManage(login()), R.id.item_shop_detail, ShopDetailActivity.class);
        // Type position 2 is picked ("甜品饮品", type_id 3). Backing out of the industry picker with
        // request code 1 must not change it.
        pick(detail, R.id.item_shopType, 0, ShopTypeActivity.class, 2);
        returnFrom(open(detail, R.id.item_busiType, BusiTypeActivity.class, 1), detail, R.id.iv_btn_back);
        // Industry position 0 ("美食") is picked. Backing out of the type picker then leaves both
        // picks shown.
        pick(detail, R.id.item_busiType, 1, BusiTypeActivity.class, 0);
        returnFrom(open(detail, R.id.item_shopType, ShopTypeActivity.class, 0), detail, R.id.iv_btn_back);
        assertEquals("甜品饮品", text(detail.findViewById(R.id.item_shopType), R.id.tv_right));
        assertEquals("美食", text(detail.findViewById(R.id.item_busiType), R.id.tv_right));
        detail.findViewById(R.id.tv_save).performClick();
        waitFor(detail::isFinishing);
        assertEquals(3, merchant().get("type_id").getAsInt());
    }

    /** Saving business info needs a week and a distance; nothing reaches the server without them. */
    @Test
    public void businessInfoRefusesEmptyWeekOrDistance() {
        // An empty busi_week on the server makes the form start with no weekday.
        config().addProperty("busi_week", "");
        ShopBusiActivity busi = open(openManage(login()), R.id.item_busi_detail, ShopBusiActivity.class);
        busi.findViewById(R.id.tv_save).performClick();
        assertEquals("营业星期不能为空", latestToast());
        BusiWeekActivity week = open(busi, R.id.item_busi_week, BusiWeekActivity.class);
        week.findViewById(R.id.item_monday).performClick();
        returnFrom(week, busi, R.id.tv_save);
        assertEquals("周一", text(busi.findViewById(R.id.item_busi_week), R.id.tv_text));
        ((EditText) busi.findViewById(R.id.item_distance).findViewById(R.id.tv_input)).setText("");
        busi.findViewById(R.id.tv_save).performClick();
        assertEquals("输入内容不能为空", latestToast());
        // settle() lets any request finish before checking that the screen stayed open and the
        // server's busi_week is still empty.
        settle();
        assertFalse(busi.isFinishing());
        assertEquals("", config().get("busi_week").getAsString());
    }

    /** A shop record without coordinates or business config still opens the overview and the business form. */
    @Test
    public void shopRecordWithoutCoordinatesOrConfigOpens() {
        MainActivity main = login();
        // The latitude is removed, the longitude blanked and the config object dropped before the
        // manage screen loads.
        merchant().remove("lat");
        merchant().addProperty("lng", "");
        merchant().remove("config");
        ShopManageActivity manage = openManage(main);
        assertEquals("北京市朝阳区望京街 望京街10号1层108", text(manage, R.id.item_shop_address));
        ShopBusiActivity busi = open(manage, R.id.item_busi_detail, ShopBusiActivity.class);
        assertEquals(View.VISIBLE, busi.findViewById(R.id.ll_root).getVisibility());
        // With no config, the business form still shows its root and marks the shop closed.
        assertTrue(shown(busi.findViewById(R.id.item_shop_state), R.id.iv_close));
    }

    /** Under a locale that writes a decimal comma, a nearby place is picked with its coordinates. */
    @Test
    public void nearbyAddressPickedUnderADecimalCommaLocale() {
        System.setProperty("amap.lat", "39.9145");
        System.setProperty("amap.lng", "116.4108");
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY the decimal separator is a comma. The original default is restored
        // in finally along with the properties.
        Locale.setDefault(Locale.GERMANY);
        try {
            MerchantAdrressActivity address = open(openManage(login()), R.id.ll_address_merchant, MerchantAdrressActivity.class);
            MoreAddressActivity map = open(address, R.id.ll_choose_address_map, MoreAddressActivity.class);
            ListView near = map.findViewById(R.id.lv_near_address);
            waitFor(() -> near.getAdapter().getCount() > 0);
            near.performItemClick(null, 0, 0);
            // Picking a nearby place finishes the map screen with result code 1 and an Address
            // extra.
            assertEquals(1, shadowOf(map).getResultCode());
            Address picked = (Address) shadowOf(map).getResultIntent().getSerializableExtra(AppConfig.paramKey);
            assertEquals("王府井美食广场", picked.getAddress_map());
            // The picked coordinates must match the set ones within 0.01, so they survive the
            // comma locale.
            assertEquals(39.9145, picked.getLat(), 0.01);
            assertEquals(116.4108, picked.getLng(), 0.01);
        } finally {
            Locale.setDefault(locale);
            System.clearProperty("amap.lat");
            System.clearProperty("amap.lng");
        }
    }

    /** With no map text the address is not saved. */
    @Test
    public void addressWithoutMapTextAsksForAPick() {
        // A blank address_amap means no map place is chosen, so submit asks for one and the screen
        // stays.
        merchant().addProperty("address_amap", "");
        MerchantAdrressActivity address = open(openManage(login()), R.id.ll_address_merchant, MerchantAdrressActivity.class);
        address.findViewById(R.id.tv_goods_submit).performClick();
        assertEquals("请选择地址", latestToast());
        assertFalse(address.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private ShopManageActivity openManage(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        // Shop tab child 1 is opened first, because the manage row is on that tab. The helper
        // returns only once sv_container is visible.
        main.findViewById(R.id.item_shop_manage).performClick();
        ShopManageActivity manage = Robolectric.buildActivity(ShopManageActivity.class, nextStarted(main)).setup().get();
        waitFor(() -> manage.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
        return manage;
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // Screens opened without an explicit code are expected to use request code 0.
        return open(from, row, screen, 0);
    }

    /** Taps a row, checks the screen it starts for a result and opens that screen. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen, int requestCode) {
        from.findViewById(row).performClick();
        Intent intent = startedForResult(from, requestCode);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        // The launching intent is kept on the child, because receiveResult in returnFrom needs
        // that same intent to match the request.
        opened.getIntent().putExtra("startedBy", intent);
        return opened;
    }

    /** Taps a view of the child screen (0: none) and hands the child's result back to the screen that started it. */
    private static void returnFrom(Activity child, Activity parent, int tap) {
        // A tap id of 0 means the child has already finished by itself, for example after a list
        // pick.
        if (tap != 0) child.findViewById(tap).performClick();
        assertTrue(child.isFinishing());
        Intent request = child.getIntent().getParcelableExtra("startedBy");
        // The child's result code and result intent are passed to the parent exactly as the child
        // set them.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens a type picker from its row, waits for its three offered entries and taps one. */
    private static void pick(Activity detail, int row, int requestCode, Class<? extends Activity> picker, int position) {
        Activity chooser = open(detail, row, picker, requestCode);
        ListView list = chooser.findViewById(R.id.lv_shop_type);
        // The list fills asynchronously, so the test waits until it has exactly three entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The position is also passed as the row id.
        list.performItemClick(null, position, position);
        returnFrom(chooser, detail, 0);
    }

    /** Taps a time slot and turns the popup's hour and minute wheels, then confirms. */
    private static void pickTime(Activity activity, int slot, int hour, int minute) {
        activity.findViewById(slot).performClick();
        // The time slot opens a PopupWindow. Child 0 of the TimePicker is the hour wheel and child
        // 1 is the minute wheel.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = popup.getContentView().findViewById(R.id.tp_test);
        turn((NumberPicker) picker.getChildAt(0), hour);
        turn((NumberPicker) picker.getChildAt(1), minute);
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
    }

    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify the listener, so the change is delivered by hand
        // with the old and new values.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static Intent startedForResult(Activity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A wrong request code fails here, before the started screen is checked.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private static EditText input(Activity activity, int item) {
        // Form rows hold their editable field under the et_input id.
        return activity.findViewById(item).findViewById(R.id.et_input);
    }

    private static String text(Activity activity, int id) {
        // The search goes through the decor view, so a view anywhere in the window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JsonObject merchant() {
        return server.data.getAsJsonObject("merchant");
    }

    private JsonObject config() {
        // Business settings such as state, times, week, distance and delivery price live in this
        // nested object.
        return merchant().getAsJsonObject("config");
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 RGB PNG is encoded with desktop ImageIO, independent of Android's graphics, for
        // registration with the content resolver.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
