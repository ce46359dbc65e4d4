/*
 * Adapts a list of BusiType entries to list rows, each showing one businame in a single text view.
 * Rows are inflated from layout_listview_shoptype with the application context and reused through
 * a ViewHolder kept as the view's tag. getItem and getBusiType both return the entry at a
 * position, and the position also serves as the item id.
 */
package com.gardelin.merchant.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.model.BusiType;
import com.gardelin.merchant.util.AppContextUtils;

import java.util.ArrayList;

public class BusiTypeAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list show up after the adapter is
     * refreshed. A null list makes getCount throw.
     */
    private ArrayList<BusiType> busiTypes;

    @Override
    public Object getItem(int position) {
        return getBusiType(position);
    }
    
    public BusiTypeAdapter(ArrayList<BusiType> busiTypes) {
        super();
        this.busiTypes = busiTypes;
    }

    @Override
    public int getCount() {
        return busiTypes.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are added or removed.
        return position;
    }
    
    public BusiType getBusiType(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
        return busiTypes.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // 标识view是否被重用，如果 convertView==null，则表明没有被重用，则新inflate一个对象
        if(convertView == null) {
            viewHolder = new ViewHolder();
            //inflate并获取布局对象
            convertView = View.inflate(
            				AppContextUtils.getAppContext(),
            				R.layout.layout_listview_shoptype, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_shop_type);

            // 绑定ViewHolder对象，将其与ConvertView关联
            convertView.setTag(viewHolder);
        }
        // 如果ConvertView对象被相关联的ViewHolder则不需要执行InflateView得到ConvertView对象
        else {
            // 取得绑定的ViewHolder对象
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Runs for both new and recycled rows, so a reused view never keeps a previous entry's
        // name.
        viewHolder.nameView.setText(busiTypes.get(position).businame);
        
        //返回 View 对象
        return convertView;
    }

    /**
     * 描述：Adapter对象的数据类
     */
    static class ViewHolder {
    	TextView nameView;

    }
}
