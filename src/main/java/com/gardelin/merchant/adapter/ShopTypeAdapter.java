/*
 * Lists shop types by name, and every time a row is bound it slides in from the right. The list
 * given to the constructor is held, not copied, so the caller's changes show once the list view
 * refreshes.
 */
package com.gardelin.merchant.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.model.ShopType;
import com.gardelin.merchant.util.AppContextUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class ShopTypeAdapter extends BaseAdapter {
    private ArrayList<ShopType> shopTypes;

    public ShopTypeAdapter(ArrayList<ShopType> shopTypes) {
        super();
        this.shopTypes = shopTypes;
    }

    @Override
    public int getCount() {
        return shopTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getShopType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ShopType getShopType(int position) {
        return shopTypes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopTypeViewHolder holder;
        if (convertView == null) {
            holder = new ShopTypeViewHolder();
            convertView = View.inflate(AppContextUtils.getAppContext(),
                    R.layout.layout_listview_shoptype, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_shop_type);
            convertView.setTag(holder);
        } else {
            holder = (ShopTypeViewHolder) convertView.getTag();
        }


        //设置   名称
        holder.nameView.setText(shopTypes.get(position).shopname);

        // getMeasuredWidth is the width from the row's last measure pass; a freshly inflated row
        // not yet measured reports 0, so it gets no offset and does not move.
        int rowWidth = convertView.getMeasuredWidth();
        ViewHelper.setTranslationX(convertView, rowWidth);
        // The row is pushed right by its width, then moved back by the same amount over 500 ms
        // after a 100 ms wait. With width 720 it starts at 720 and ends at 0, and this repeats
        // whenever a row is bound again on scrolling.
        ViewPropertyAnimator.animate(convertView)
                .translationXBy(-rowWidth)
                .setDuration(500L)
                .setStartDelay(100L)
                .start();
        return convertView;
    }

    static class ShopTypeViewHolder {
        TextView nameView;
    }
}
