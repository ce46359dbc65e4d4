/*
 * Feeds a sticky-header list of shop bills. Each row shows a bill's income and its day, and rows
 * sit under month headers. The constructor takes today's year and month and yesterday's formatted
 * date once, and getHeaderView and getView compare each bill's stated_date against those values,
 * so labels follow the day the adapter was built. getHeaderId turns the year and month of
 * stated_date into one number. The sticky-headers library puts adjacent rows with equal ids under
 * one header, which getHeaderView fills.
 */
package com.gardelin.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.model.ShopBillModel;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.DateTimeHelper;
import com.gardelin.merchant.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ShopBillAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private ArrayList<ShopBillModel> shopBills;
    private Context context;
    private LayoutInflater inflater;
    private String currentMonth;
    private String yesterday;
    private String currentYear;

    public ShopBillAdapter(ArrayList<ShopBillModel> shopBills, Context context) {
        super();
        this.shopBills = shopBills;
        this.context = context;
        // The formatted date is split on dashes, with the first part taken as the year and the
        // second as the month. Headers compare against these as strings, not numbers.
        String dateParts[] = DateTimeHelper.formatDate(new Date()).split("-");
        currentYear = dateParts[0];
        currentMonth = dateParts[1];
        // Yesterday's whole date, in the same form, for the "昨天" label in getView.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        yesterday = DateTimeHelper.formatDate(calendar.getTime());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shopBills.size();
    }

    @Override
    public Object getItem(int position) {
        return getBill(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexes straight into the list passed to the constructor, which is held and not copied, so a
     * position outside 0..size-1 throws.
     */
    public ShopBillModel getBill(int position) {
        return shopBills.get(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A header is inflated only when there is no view to recycle. Otherwise the holder stored
        // as its tag gives the TextView without another findViewById.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //设置 "抬头"
        String dateParts[] = shopBills.get(position).getStated_date().split("-");
        // Only a date of exactly three dash parts sets the title; any other shape leaves whatever
        // text a recycled header already held.
        if (dateParts.length == 3) {
            String year = dateParts[0];
            String month = dateParts[1];
            if (currentYear.equals(year)) {
                if (month.equals(currentMonth)) {
                    month = "本";
                }
                // A leading zero is dropped only when it comes first, so in the current year "05"
                // shows "5月" and "10" stays "10月", while the current month shows "本月".
                holder.titleView.setText((month.indexOf("0") == 0 ? month.replace("0", "") : month) + "月");
            } else {
                // A bill from another year adds the year, so 2025-05 shows "2025年5月".
                holder.titleView.setText(year + "年" + (month.indexOf("0") == 0 ? month.replace("0", "") : month) + "月");
            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Needs at least two dash parts in stated_date; with fewer, reading dateParts[1] throws
        // ArrayIndexOutOfBoundsException.
        String dateParts[] = shopBills.get(position).getStated_date().split("-");
        String year = dateParts[0];
        String month = dateParts[1];
        // Year and month make one id (yyyymm), so rows with the same year and month share a
        // header. Both parts must be numeric, or parseLong throws.
        return Long.parseLong(year) * 100 + Long.parseLong(month);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        if (convertView == null) {
            holder = new BillViewHolder();
            // Rows are inflated from the application context with no parent, unlike headers, which
            // use the constructor's context.
            convertView = View.inflate(AppContextUtils.getAppContext(),
                    R.layout.item_shop_bill, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.incomeView = (TextView) convertView.findViewById(R.id.tv_income);
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }


        ShopBillModel bill = getBill(position);

        // 设置账单
        holder.incomeView.setText(PriceFormatter.formatYuan(bill.getIncome()));

        //设置商家日期
        Date statedDate = DateTimeHelper.parseDate(bill.getStated_date());
        // Shows "昨天" when the bill's whole date is yesterday's. With today 2026-05-12, a bill of
        // 2026-05-11 shows "昨天"; one of 2025-05-11 shows "5月11日".
        if (yesterday.equals(DateTimeHelper.formatDate(statedDate))) {
            holder.dateView.setText("昨天");
        }else {
            // Date.getMonth counts from 0, hence the +1; getDate is the day of the month.
            holder.dateView.setText((statedDate.getMonth() + 1) + "月" + statedDate.getDate() + "日");
        }
        return convertView;
    }

    class HeaderViewHolder {
        TextView titleView;
    }

    static class BillViewHolder {
        TextView dateView;
        TextView timeView;
        TextView incomeView;
    }

}
