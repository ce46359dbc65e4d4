/*
 * Lists shop orders, one row per order, showing its first dish's name and picture, the dish count
 * in red, the memo, a short order number and the creation date and time. A click on a row opens
 * OrderDetailActivity with that order and the waitingOrder flag given to the constructor, so one
 * class serves both waiting and other order lists. Rows are recycled through OrderViewHolder, so
 * getView resets every shown field, the picture and the click listener on each call.
 */
package com.gardelin.merchant.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.OrderDetailActivity;
import com.gardelin.merchant.model.ShopOrder;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.DateTimeHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopOrderAdapter extends BaseAdapter {
    private ArrayList<ShopOrder> orders;
    /**
     * Used only as the "isWatingOrder" extra for the detail screen; it does not change how rows
     * look.
     */
    private boolean waitingOrder = false;
    private Activity activity;

    public ShopOrderAdapter(Activity activity,ArrayList<ShopOrder> orders,boolean waitingOrder) {
        super();
        this.orders = orders;
        this.waitingOrder = waitingOrder;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView reads getFoods().get(0) of the returned order for the name and picture, so each
     * order must hold at least one food or binding throws IndexOutOfBoundsException.
     */
    public ShopOrder getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = View.inflate(AppContextUtils.getAppContext(),
                    R.layout.listview_shop_success_order, null);
            holder.orderTimeView = (TextView) convertView.findViewById(R.id.tv_orderTime);
            holder.foodImageView = (ImageView) convertView.findViewById(R.id.imageView_food);
            holder.orderNameView = (TextView) convertView.findViewById(R.id.tv_orderName);
            holder.orderNumberView = (TextView) convertView.findViewById(R.id.tv_ordernumber);
            holder.orderDateView = (TextView) convertView.findViewById(R.id.tv_orderDate);
            holder.memoView = (TextView) convertView.findViewById(R.id.tv_back);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }


        // 设置餐品名和数目
        holder.orderNameView.setText(Html.fromHtml(getOrder(position)
                .getFoods().get(0).getName()
                + "等<font color='#ff0000'>"
                + getOrder(position).getFoods().size() + "</font>份菜品"));

        //设置备注
        holder.memoView.setText(getOrder(position).getMemo()==null ? ""
                : getOrder(position).getMemo());


        //设置餐品图片
        if (getOrder(position).getFoods().get(0).getImgs()!=null
                && getOrder(position).getFoods().get(0).getImgs().size()>0) {
            // Picasso rejects an empty path, so an empty uri is swapped for a fixed nonempty
            // fallback string. The picture is resized and cropped to 50 by 50, with the rounded
            // shape shown while it loads.
            Picasso.with(activity).load("".equals(getOrder(position).getFoods().get(0)
                    .getImgs().get(0).getUri()) ?
                "www.baidu.com":getOrder(position).getFoods().get(0).getImgs().get(0).getUri()
            ).resize(50, 50)
                    .centerCrop().placeholder(R.drawable.shape_round_corner)
                    .into(holder.foodImageView);
        } else {
            // a recycled row drops the previous order's picture, and any load still on its way
            Picasso.with(activity).cancelRequest(holder.foodImageView);
            holder.foodImageView.setImageResource(R.drawable.shape_round_corner);
        }


        //订单号显示为6位数：截取最后6位并去掉前面的0
        final String orderId = String.valueOf(getOrder(position).getId());
        // Example: id 1200034567 gives the last six digits "034567", and parseInt drops the zero
        // to show 34567. An id of five digits or fewer shows unchanged.
        if(orderId.length()>=6) {
            String s = orderId.substring(orderId.length() - 6, orderId.length());
            holder.orderNumberView.setText("" + Integer.parseInt(s));
        } else {
            holder.orderNumberView.setText(orderId);
        }

        // 设置日期
        holder.orderDateView.setText(DateTimeHelper.formatDate(DateTimeHelper
                .parseDateTime(getOrder(position).getCreated_at()==null
                        ? "" : getOrder(position).getCreated_at() )));

        // A null created_at goes on as an empty string. Date and time come from the same parse,
        // formatted two ways.
        holder.orderTimeView.setText(DateTimeHelper.formatTime(DateTimeHelper
                .parseDateTime(getOrder(position).getCreated_at()==null
                        ? "" : getOrder(position).getCreated_at() )));

        // A new listener is set on every bind, so a recycled row opens the order now at its
        // position, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is checked for emptiness at click time, while position is the one
                // captured when the row was bound.
                if (orders.size()>0) {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // ShopOrder implements Serializable, so the order goes into the bundle as is.
                    bundle.putSerializable("orderDetailBean", orders.get(position));
                    bundle.putBoolean("isWatingOrder", waitingOrder);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    static class OrderViewHolder {
        TextView orderTimeView;
        ImageView foodImageView;
        TextView orderNameView;
        TextView orderNumberView;
        TextView orderDateView;
        TextView memoView;
    }


}
