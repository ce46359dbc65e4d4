/*
 * Shows one merchant order that arrives in the launching intent as a serialized ShopOrder, and can
 * send a new order state to the server. onCreate reads the waiting flag, binds the views in
 * initViews, and then fills them in loadOrder. loadOrder also adds one row per food item and calls
 * showDiscounts for the discount rows. Taps on phone rows open a confirmation dialog in callPhone,
 * which dials only when confirmed. The order action buttons go through updateOrderState, which
 * closes the screen once the server accepts the change.
 */
package com.gardelin.merchant.activity;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.PriceFormatter;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.model.ShopOrder;
import com.gardelin.merchant.widget.DividerView;
import com.gardelin.merchant.widget.ItemView;
import com.gardelin.merchant.widget.SimpleItemView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvFirstOrder;
    private TextView tvPrint;
    private List<ShopOrder.FoodsBean> foods = new ArrayList<ShopOrder.FoodsBean>();
    /**
     * Comes from the "isWatingOrder" extra and defaults to false. initViews uses it to show or
     * hide the order action buttons.
     */
    private boolean waitingOrder;
    private LinearLayout llOrderActions;
    private TextView tvFullCut;
    private TextView tvDeliveryFee;
    private RelativeLayout rlFirstOrder;
    private RelativeLayout rlFullCut;
    private RelativeLayout rlDeliveryFee;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_detail);
        // This must be read before initViews, because initViews decides from it whether the order
        // actions are visible.
        waitingOrder = getIntent().getBooleanExtra("isWatingOrder", false);
        // initViews must run before loadOrder, because loadOrder writes into the view fields that
        // initViews looks up; otherwise they are still null.
        initViews();
        loadOrder();

    }

    private ImageView ivTelIcon, ivCourierPhone, ivBack;
    private LinearLayout llGoods;
    private TextView tvTitle;

    private NumberFormat currencyFormat;
    /**
     * Kept after loadOrder so that the click handlers can read phone numbers and the id at click
     * time. It stays null if the intent carried no order.
     */
    private ShopOrder order;

    public void loadOrder()
    {
        // If the extra is missing, order is null and nothing below runs, so every view keeps its
        // layout defaults.
        order = (ShopOrder) getIntent().getSerializableExtra("orderDetailBean");
        if (order != null)
        {
            int size = order.getFoods().size();
            if (size > 0)
            {
                // Each food adds a SimpleItemView row followed by a DividerView, so the goods list
                // gets two children per item.
                for (int i = 0; i < size; i++)
                {// 输出list里面的内容
                    SimpleItemView item = new SimpleItemView(OrderDetailActivity.this);
                    TextView tvFoodName = (TextView) item.findViewById(R.id.item_tv);
                    TextView tvFoodQuantity = (TextView) item.findViewById(R.id.tv_mid);
                    TextView tvFoodPrice = (TextView) item.findViewById(R.id.tv_right);
                    tvFoodName.setText(order.getFoods().get(i).getName());
                    // The quantity is shown as ×, then the count, then the unit, with no spaces;
                    // count 2 and unit "box" gives ×2box.
                    tvFoodQuantity.setText("×" + order.getFoods().get(i).getCount()
                            + order.getFoods().get(i).getUnit());
                    int unitPrice = order.getFoods().get(i).getPrice();
                    // The line total is the count times the integer unit price, e.g. 3 × 250 =
                    // 750, which is then passed to PriceFormatter.formatYuan.
                    tvFoodPrice.setText(PriceFormatter.formatYuan(order.getFoods().get(i).getCount()
                            * unitPrice));
                    tvFoodName.setVisibility(View.VISIBLE);
                    tvFoodQuantity.setVisibility(View.VISIBLE);
                    tvFoodPrice.setVisibility(View.VISIBLE);
                    llGoods.addView(item);

                    DividerView divider = new DividerView(OrderDetailActivity.this);
                    llGoods.addView(divider);
                }
            }
            foods = order.getFoods();
            int foodTotal = 0;
            for (int j = 0; j < foods.size(); j++)
            {
                int unitPrice = foods.get(j).getPrice();
                foodTotal += foods.get(j).getCount() * unitPrice;
            }
            int total = order.getPackage_fee() + foodTotal + order.getCourier_fee()
                    + order.getDisamount();
            // The total shown is the order's amount field, not a sum worked out on this screen.
            tvTotalPrice.setText(PriceFormatter.formatYuan(order.getAmount()));
            tvMemo.setText(order.getMemo());
            tvCustomerName.setText(order.getUser_name());
            tvUserTel.setText((order.getUser_mobile() == null ? "" : order.getUser_mobile()));
            tvAddress.setText(order.getUser_address());
            tvShopName.setText(order.getMerchant_name());
            String id = String.valueOf(order.getId());
            // Only the last six digits of the id are shown, and parseInt drops their leading
            // zeros: id 1234000567 gives "000567", shown as 567. An id shorter than six digits
            // leaves the field unset.
            if (id.length() >= 6)
            {
                String shortId = id.substring(id.length() - 6, id.length());
                tvOrderId.setText("" + Integer.parseInt(shortId));
            }

            tvOrderDate.setText(order.getCreated_at());

            tvPayType.setText(order.getPayment_type_text());
            // Delivery way and delivery time are fixed strings and are not read from the order.
            tvDeliveryWay.setText("蓝鲸专送");
            tvDeliveryTime.setText("立即配送");
            tvCourierPhone.setText(order.getCourier_mobile());
            tvCourierName.setText(order.getCourier_realname());
            tvCourierFee.setText(PriceFormatter.formatYuan(order.getCourier_fee()));
            tvPackageFee.setText(PriceFormatter.formatYuan(order.getPackage_fee()));

            // The state is compared as text after String.valueOf. Only 30 shows the courier block;
            // any other state leaves its visibility as in the layout.
            if ("30".equals(String.valueOf(order.getState())))
            {
                llCourier.setVisibility(View.VISIBLE);
            }

            showDiscounts();
        }
    }

    /**
     * Called from loadOrder once order is set. disamount_type picks one discount row: 1 fills the
     * first-order row, 2 fills the full-cut row, and any other value shows neither. Both rows
     * print the same disamount with a leading minus.
     */
    private void showDiscounts()
    {
        int discountType = order.getDisamount_type();

        switch (discountType)
        {
        case 1:
            tvFirstOrder.setText("-");
            tvFirstOrder.append(PriceFormatter.formatYuan(order.getDisamount()));
            rlFirstOrder.setVisibility(View.VISIBLE);
            break;
        case 2:
            tvFullCut.setText("-" + PriceFormatter.formatYuan(order.getDisamount()));
            rlFullCut.setVisibility(View.VISIBLE);
            break;
        }

        // This check is separate from the type above, so a type 2 order with a positive
        // no_delivery_fee shows two discount rows.
        if (order.getNo_delivery_fee() > 0)
        {
            tvDeliveryFee.setText("-");
            tvDeliveryFee.append(PriceFormatter.formatYuan(order.getNo_delivery_fee()));
            rlDeliveryFee.setVisibility(View.VISIBLE);
        }
    }

    private TextView tvOrderId;
    private TextView tvOrderDate;
    private TextView tvDeliveryWay;
    private TextView tvPayType;
    private TextView tvDeliveryTime;
    private TextView tvCourierName;
    private TextView tvCourierPhone;
    private LinearLayout llCourier;
    private TextView tvPackageFee;
    private TextView tvCourierFee;

    /**
     * Many rows are included item layouts, so each text view is found inside its row through a
     * shared child id such as tv_left or tv_right. This method also wires the click listeners,
     * makes the total bold and red, and sets the title.
     */
    public void initViews()
    {
        currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setMaximumIntegerDigits(2);
        View decorView = getWindow().getDecorView();
        tvPrint = ViewUtils.findView(decorView, R.id.tv_print);
        // The print button is hidden, and its click case only shows a failure toast.
        tvPrint.setVisibility(View.GONE);
        tvPrint.setOnClickListener(this);
        tvTitle = ViewUtils.findView(decorView, R.id.tv_titleBar_name);
        tvMemo = ViewUtils.findView(decorView, R.id.txt_feeback);
        rlFirstOrder = ViewUtils.findView(decorView, R.id.rl_firstorder);
        tvFullCut = ViewUtils.findView(decorView, R.id.tv_fullcut);
        rlFullCut = ViewUtils.findView(decorView, R.id.rl_fullcut);
        rlDeliveryFee = ViewUtils.findView(decorView, R.id.rl_delivery_fee);
        tvDeliveryFee = ViewUtils.findView(decorView, R.id.textview_delivery_fee);
        ivBack = (ImageView) (ViewUtils.findView(decorView, R.id.iv_btn_back));
        tvTotalPrice = (TextView) ViewUtils.findView(decorView, R.id.item_totalPrice).findViewById(
                R.id.tv_right);
        llGoods = ViewUtils.findView(decorView, R.id.ll_goods);
        tvCustomerName = (TextView) ViewUtils
                .findView(decorView, R.id.item_custom_info).findViewById(R.id.tv_left);
        // The whole customer phone row is clickable and goes to the item_tel case in onClick; its
        // own phone icon is hidden further down.
        ViewUtils.findView(decorView, R.id.item_tel).setOnClickListener(this);
        tvUserTel = (TextView) ViewUtils.findView(decorView, R.id.item_tel).findViewById(
                R.id.tv_left);
        ivTelIcon = (ImageView) ViewUtils.findView(decorView, R.id.item_tel).findViewById(
                R.id.iv_phone);
        tvAddress = (TextView) ViewUtils.findView(decorView, R.id.item_addr).findViewById(
                R.id.tv_left);
        tvShopName = (TextView) ViewUtils.findView(decorView, R.id.item_shop_name).findViewById(
                R.id.tv_left);
        tvOrderId = (TextView) ViewUtils.findView(decorView, R.id.item_order_id).findViewById(
                R.id.tv_left);
        tvOrderDate = (TextView) ViewUtils.findView(decorView, R.id.item_order_date).findViewById(
                R.id.tv_left);

        tvPayType = (TextView) ViewUtils.findView(decorView, R.id.item_way_pay).findViewById(
                R.id.tv_left);
        tvDeliveryTime = (TextView) ViewUtils.findView(decorView, R.id.item_peisongshijian)
                .findViewById(R.id.tv_left);
        ViewUtils.findView(decorView, R.id.item_peisongdianhua).setOnClickListener(this);
        tvCourierPhone = (TextView) ViewUtils.findView(decorView, R.id.item_peisongdianhua)
                .findViewById(R.id.tv_left);
        tvCourierPhone.setTextColor(Color.parseColor("#303F9F"));
        ivCourierPhone = (ImageView) ViewUtils.findView(decorView, R.id.item_peisongdianhua)
                .findViewById(R.id.iv_phone);
        ivCourierPhone.setOnClickListener(this);
        tvCourierName = (TextView) ViewUtils.findView(decorView, R.id.item_paisongrenyuan)
                .findViewById(R.id.tv_left);
        // The courier phone text has its own listener, so its taps call callPhone directly instead
        // of going through the onClick switch. order is read when the tap happens.
        tvCourierPhone.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                callPhone(order.getCourier_mobile());

            }
        });

        tvPackageFee = ViewUtils.findView(decorView, R.id.textview_canhefei1);
        tvCourierFee = ViewUtils.findView(decorView, R.id.textview_peisong1);
        tvFirstOrder = ViewUtils.findView(decorView, R.id.tv_firstorder);
        tvDeliveryWay = (TextView) ViewUtils.findView(decorView, R.id.item_delivery_way)
                .findViewById(R.id.tv_left);
        llOrderActions = ViewUtils.findView(decorView, R.id.ll_order);
        // The action bar appears only for waiting orders. Inside it the cancel button is hidden,
        // so only the receive button can be pressed.
        llOrderActions.setVisibility(waitingOrder ? View.VISIBLE : View.GONE);
        llOrderActions.findViewById(R.id.btn_orderCancel).setOnClickListener(this);
        llOrderActions.findViewById(R.id.btn_orderReceive).setOnClickListener(this);
        llOrderActions.findViewById(R.id.btn_orderCancel).setVisibility(View.GONE);
        llCourier = ViewUtils.findView(decorView, R.id.linearLayout_peisongyuan);
        tvTotalPrice.getPaint().setFakeBoldText(true);
        tvTotalPrice.setTextColor(Color.RED);
        tvTotalPrice.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        ivTelIcon.setVisibility(View.GONE);
        tvTitle.setText("订单详情");
        ivBack.setOnClickListener(this);
        ivTelIcon.setOnClickListener(this);
    }

    private TextView tvTotalPrice;
    private TextView tvUserTel;
    private TextView tvAddress;
    private TextView tvShopName;
    private TextView tvMemo;
    private TextView tvCustomerName;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Both phone icons share the iv_phone id, and the customer icon is hidden, so this case
        // serves the courier icon. An empty courier number opens no dialog.
        case R.id.iv_phone:
            if (!TextUtils.isEmpty(order.getCourier_mobile()))
                callPhone(order.getCourier_mobile());
            break;
        case R.id.item_tel:
            callPhone(order.getUser_mobile());
            break;
        case R.id.item_peisongdianhua:
            callPhone(order.getCourier_mobile());
            break;
        case R.id.btn_orderCancel:
            RequestParams cancelParams = new RequestParams();
            // The state is sent as form field "state": 80 from the cancel button, 20 from the
            // receive button. The id is turned into a string for the URL path.
            cancelParams.put("state", "80");
            updateOrderState(cancelParams, order.getId() + "");
            break;
        case R.id.btn_orderReceive:
            RequestParams receiveParams = new RequestParams();
            receiveParams.put("state", "20");
            updateOrderState(receiveParams, order.getId() + "");
            break;
        case R.id.iv_btn_back:
            finish();
            break;
        case R.id.tv_print:
            showToast("打印失败");
            break;
        default:
            break;
        }

    }

    /**
     * Shows a dialog with the number as its message. Only the positive button dials, using
     * ACTION_CALL with a tel: URI. The negative button passes its click to this activity's
     * onClick.
     */
    private void callPhone(final String phone)
    {
        // 确认后拨打电话
        new zhangphil.iosdialog.widget.AlertDialog(OrderDetailActivity.this).builder()
                .setCancelable(true)
                .setMsg(phone)
                .setPositiveButton("", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(callIntent);
                    }
                })
                .setNegativeButton("", OrderDetailActivity.this)
                .show();
    }

    /**
     * Sends a form PUT to serverUrl + /merchant/orders/<id>. Failures go to
     * CommonUtils.handleHttpError with this activity's tag. On success it shows a toast and
     * finishes, so the updated order is never shown on this screen.
     */
    public void updateOrderState(RequestParams params, String id)
    {
        HttpUtils.putForm(AppConfig.serverUrl + "/merchant/orders/" + id, params, new TextHttpResponseHandler()
        {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                CommonUtils.handleHttpError(tag, OrderDetailActivity.this, statusCode,
                        responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                showToast(getString(R.string.str_operator_success));
                finish();
            }

        });
    }

}
