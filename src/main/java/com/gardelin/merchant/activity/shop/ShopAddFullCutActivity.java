/*
 * Form for creating or editing a full-cut promotion: name, content, begin and end dates, and up to
 * three rows, each pairing a minimum spend with a discount. onCreate builds the views, then
 * initData either prefills them from a Ladders extra when the intent's update flag is set or adds
 * one empty row. Date fields open a date picker through showDialog. When the network is up, save
 * gathers the form into a PostLadders with yuan amounts converted to integer cents and the rows
 * sorted, then PUTs it to the edited ladder's id or POSTs a new one. On success the shared handler
 * refreshes a cached ladders list if one is shown and finishes with RESULT_OK.
 */
package com.gardelin.merchant.activity.shop;

import com.gardelin.merchant.config.AppConfig;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.ladders.AllLaddersFragment;
import com.gardelin.merchant.picker.DateTextListener;
import com.gardelin.merchant.model.BusiType;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.model.PostLadders;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.DateTimeHelper;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.PriceFormatter;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShopAddFullCutActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag passed to CommonUtils.handleHttpError for this screen's errors.
     */
    private final String logTag = ShopAddFullCutActivity.class.getSimpleName();


    private TextView titleView;
    private TextView saveView;

    private LinearLayout reasonLayout;
    private TextView reasonView;

    private ImageView backButton;

    private LinearLayout configContainer;
    private TextView addConfigView;

    private TextView beginDateView;
    private TextView endDateView;
    private EditText subjectInput;
    private TextView contentView;

    private ArrayList<BusiType> busiTypes = new ArrayList<>();

    /**
     * Ids given to showDialog; onCreateDialog chooses the target view from the bundle's
     * textviewid, not from these ids. Managed dialogs are created only on the first showDialog for
     * an id and are reused after that.
     */
    private int endDateDialogId = 17;
    private int beginDateDialogId = 18;

    /**
     * Cap that both row builders check against configCount.
     */
    private int maxConfigCount = 3;

    /**
     * Filled only in update mode from the intent; submit reads its id for the PUT URL.
     */
    private Ladders ladders;

    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_add_fullcut);
        initViews();
        // initData writes into views found by initViews, so the order matters.
        initData();
    }

    public void initData() {
        // Without the extra the screen is in create mode.
        isUpdate = getIntent().getBooleanExtra("update", false);
        if (isUpdate) {
            ladders = getIntent().getParcelableExtra("ladders");
            if (ladders != null) {
                subjectInput.setText(ladders.getName());
                contentView.setText(ladders.getContent());
                if (ladders.getStarted_at() != null) {
                    // Values containing 0000-00-00 skip parsing and are cut to their first ten
                    // characters; other values go through parseDateTime and formatDate so only the
                    // date part is shown.
                    beginDateView.setText(ladders.getStarted_at().contains("0000-00-00") ? ladders.getStarted_at().substring(0,10) :
                            DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.getStarted_at())));
                }

                if (ladders.getFinished_at() != null) {
                    endDateView.setText(ladders.getFinished_at().contains("0000-00-00") ? ladders.getFinished_at().substring(0,10) :
                            DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.getFinished_at())));
                }

                // configCount is still 0 here, so up to three saved rows are added; any further
                // saved row only shows the max-rows toast.
                configContainer.removeAllViews();
                for (Ladders.ConfigsBean configsBean : ladders.getConfigs()) {
                    // Each field gets the text formatYuan produces for the cents value minus its
                    // first character, and submit later multiplies that text by 100 again.
                    addConfigRowWithValues(PriceFormatter.formatYuan(configsBean.getAmount_min()).substring(1), PriceFormatter.formatYuan(configsBean.getAmount_discount()).substring(1));
                }

                // The remark row is shown only when editing, filled with the approval remark.
                reasonLayout.setVisibility(View.VISIBLE);
                reasonView.setText(ladders.getApproved_remark());
            }
        } else {
            // A new promotion starts with one empty row.
            addConfigRow();
        }
    }

    public void initViews() {
        if(params == null){
            params = new RequestParams();
        }
        View rootView = getWindow().getDecorView();
        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        configContainer = ViewUtils.findView(rootView, R.id.ll_action);
        addConfigView = ViewUtils.findView(rootView, R.id.tx_add_peizhi);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        saveView = ViewUtils.findView(rootView, R.id.tv_save);
        beginDateView = ViewUtils.findView(rootView, R.id.textview_begin_date);
        endDateView = ViewUtils.findView(rootView, R.id.textview_end_date);
        subjectInput = ViewUtils.findView(rootView, R.id.editText_subject);
        contentView = ViewUtils.findView(rootView, R.id.editText_content);
        reasonView = ViewUtils.findView(rootView, R.id.textview_bohui_reason);
        reasonLayout = ViewUtils.findView(rootView, R.id.ll_reason);

        saveView.setText("保存");
        titleView.setText(getString(R.string.str_add_fullcut));
        backButton.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
        addConfigView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        beginDateView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.textview_begin_date:
                bundle = new Bundle();
                // The tapped view's current text becomes the picker's start date, and its id tells
                // onCreateDialog which view the picker writes to.
                bundle.putString("nowdate", ((TextView) v).getText().toString());
                bundle.putInt("textviewid", v.getId());
                showDialog(beginDateDialogId, bundle);
                break;
            case R.id.textview_end_date:
                bundle = new Bundle();
                bundle.putString("nowdate", ((TextView) v).getText().toString());
                bundle.putInt("textviewid", v.getId());
                showDialog(endDateDialogId, bundle);
                break;
            case R.id.tx_add_peizhi:
                addConfigRow();
                break;
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.tv_save:
                // With no network connection, save does nothing.
                if (NetworkUtils.isNetworkConnected(AppContextUtils.getAppContext())) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // The update URL takes its id from the ladders field, the activity being edited.
        PostLadders postLadders = new PostLadders();

        // Name and content are trimmed; the date texts are sent exactly as displayed.
        postLadders.setName(subjectInput.getText().toString().trim());
        postLadders.setContent(contentView.getText().toString().trim());
        postLadders.setStarted_at(beginDateView.getText().toString());
        postLadders.setFinished_at(endDateView.getText().toString());

        List<PostLadders.ConfigsBean> configsBeans = new ArrayList<>();
        // The amountInput and discountInput fields are reused as scratch for each row.
        for (int i = 0; i < configContainer.getChildCount(); i++) {
            amountInput = ViewUtils.findView(configContainer.getChildAt(i), R.id.editText_amount);
            discountInput = ViewUtils.findView(configContainer.getChildAt(i), R.id.editText_disamout);
            PostLadders.ConfigsBean bean = new PostLadders.ConfigsBean();
            // Yuan text becomes whole cents by rounding: 0.29 times 100 is 28.999999999999996 in
            // double arithmetic and rounds to 29, sent as the string 29. A blank field is sent as
            // an empty string, and text that is not a number makes parseDouble throw
            // NumberFormatException.
            bean.setAmount_min("".equals(amountInput.getText().toString().trim()) ? "" : Math.round(Double.parseDouble(amountInput.getText().toString()) * 100) + "");
            bean.setAmount_discount("".equals(discountInput.getText().toString().trim()) ? "" : Math.round(Double.parseDouble(discountInput.getText().toString()) * 100) + "");
            // The title uses the raw texts, so amounts 20 and 5 give 满20减5.
            bean.setTitle("满" + amountInput.getText().toString() + "减" + discountInput.getText().toString());
            configsBeans.add(bean);
        }

        // Rows go out in ConfigsBean's natural order, which may differ from their order on screen.
        Collections.sort(configsBeans);
        postLadders.setConfigs(configsBeans);

        String body = JsonUtils.toJson(postLadders);
        if (isUpdate) {
            // Both branches share requestHandler, so success and failure look the same for create
            // and update.
            HttpUtils.putJson(this, AppConfig.serverUrl + "/merchant/ladders/" + ladders.getId(), body, requestHandler);
        } else {
            HttpUtils.postJson(this, AppConfig.serverUrl + "/merchant/ladders", body, requestHandler);
        }
    }

    /**
     * Rows currently added; both builders increment it and the remove listeners decrement it.
     */
    int configCount = 0;

    /**
     * 自定义逻辑最多加三个 减少字段
     */
    private void addConfigRow() {
        // At the cap no row is added, and a toast says so.
        if (configCount < maxConfigCount) {
            // Inflated without a parent; the row is attached to configContainer below.
            View view = LayoutInflater.from(this).inflate(R.layout.item_peizhi, null);
            final TextView removeTextView = (TextView) view.findViewById(R.id.tx_remove);

            EditText amountInput = (EditText) view.findViewById(R.id.editText_amount);
            EditText discountInput = (EditText) view.findViewById(R.id.editText_disamout);

            limitDecimalPlaces(discountInput);
            limitDecimalPlaces(amountInput);

            // The row's root rides on the remove button's tag so the listener knows which row to
            // take out.
            removeTextView.setTag(view);

            removeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When configCount is 1 the tap does nothing, so the last row stays.
                    if (configCount != 1) {
                        configCount--;
                        View configView = (View) v.getTag();
                        configContainer.removeView(configView);
                    }
                }
            });

            configContainer.addView(view);
            configCount += 1;
        } else {
            showToast(getString(R.string.str_max_pezhi));;
        }
    }

    /**
     * Same as addConfigRow, but prefills the amount and discount fields. No decimal limit is
     * applied.
     */
    private void addConfigRowWithValues(String amount, String discount) {
        if (configCount < maxConfigCount) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_peizhi, null);
            final TextView removeTextView = (TextView) view.findViewById(R.id.tx_remove);

            EditText amountInput = (EditText) view.findViewById(R.id.editText_amount);
            EditText discountInput = (EditText) view.findViewById(R.id.editText_disamout);

            discountInput.setText(discount);
            amountInput.setText(amount);

            removeTextView.setTag(view);

            removeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (configCount != 1) {
                        configCount--;
                        View configView = (View) view.getTag();
                        configContainer.removeView(configView);
                    }
                }
            });
            configContainer.addView(view);
            configCount += 1;
        } else {
            showToast(getString(R.string.str_max_pezhi));;
        }
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        // An empty text falls back to today, formatted yyyy-MM-d, so a fifth day is written 5, not
        // 05; Integer.parseInt accepts either.
        String dateTime = bundle.getString("nowdate");
        if(TextUtils.isEmpty(dateTime)){
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d");
            dateTime = format.format(now);
        }
        // The text is expected as year-month-day split by '-'; fewer than three parts or a
        // non-numeric part makes the parsing below throw.
        String[] dateParts = dateTime.split("-");
        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        // The target view comes from the bundle's textviewid; an unknown id returns null.
        switch (bundle.getInt("textviewid")) {
            case R.id.textview_begin_date:
                // DatePickerDialog counts months from 0, so month 3 from the text opens as 2; the
                // DateTextListener is given beginDateView to write the picked date to.
                dialog = new FullCutDatePickerDialog(this, new DateTextListener(this, beginDateView),
                        year, month - 1, day);
                dialog.show();
                break;
            case R.id.textview_end_date:
                dialog = new FullCutDatePickerDialog(this, new DateTextListener(this, endDateView),
                        year, month - 1, day);
                dialog.show();
                break;
        }

        return dialog;
    }

    RequestParams params ;
    EditText amountInput;
    EditText discountInput;
    private ResponseHandlerInterface requestHandler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            // Progress shows when the request starts; both outcomes below hide it.
            showProgress();
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            hideProgress();
            // Error display and logging are left to CommonUtils with this screen's tag.
            CommonUtils.handleHttpError(logTag, ShopAddFullCutActivity.this, statusCode, responseString, throwable);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            hideProgress();
            showToast(getString(R.string.str_acitve_success));
            // The list is refreshed only if FragmentFactory holds one that is on a screen.
            AllLaddersFragment allLaddersFragment = (AllLaddersFragment)FragmentFactory.getCachedAllLaddersFragment();
            if(allLaddersFragment != null && allLaddersFragment.isAdded()){
                allLaddersFragment.refresh();
            }
            // Callers that used startActivityForResult, such as ShopActiveCenterActivity with
            // request code 200, receive RESULT_OK.
            setResult(RESULT_OK);
            ShopAddFullCutActivity.this.finish();
        }
    };

    private class FullCutDatePickerDialog extends DatePickerDialog {

        public FullCutDatePickerDialog(Context context,
                                       OnDateSetListener callBack, int year, int monthOfYear,
                                       int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * The empty override replaces DatePickerDialog's own onStop, so its stop-time behaviour
         * does not run.
         */
        @Override
        protected void onStop() {

        }
    }
}
