/*
 * Adapts a list of Goods to rows showing name, shelf state and price. Each row comes from
 * layout_listview_goods, is inflated once and then reused through a ViewHolder stored in its tag.
 * Every bind, including binds of recycled rows, also restarts a short slide-up animation on the
 * row. getItem, getGoods and getItemId all index the same list.
 */
package com.gardelin.merchant.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.model.Goods;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.PriceFormatter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class GoodsAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied; a null list makes getCount throw.
     */
    private ArrayList<Goods> goods;

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }
    
    public GoodsAdapter(ArrayList<Goods> goods) {
        super();
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public Goods getGoods(int position) {
        return goods.get(position);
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
            				R.layout.layout_listview_goods, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_goods_state);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_goods_price);

            // 绑定ViewHolder对象，将其与ConvertView关联
            convertView.setTag(viewHolder);
        }
        // 如果ConvertView对象被相关联的ViewHolder则不需要执行InflateView得到ConvertView对象
        else {
            // 取得绑定的ViewHolder对象
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.nameView.setText(goods.get(position).getName());
        // Only a state of 0 gets the first label; any other value, not just 1, gets the second.
        viewHolder.stateView.setText(goods.get(position).getState() == 0 ? "状态:上架" : "状态:下架");
        // PriceFormatter.formatYuan turns the stored price into the displayed yuan text.
        viewHolder.priceView.setText(PriceFormatter.formatYuan(goods.get(position).getPrice()));

        // The row is moved 10 pixels down and then animated back up by 10 over 500 ms after a 100
        // ms delay, so it ends at offset 0.
        ViewHelper.setTranslationY(convertView, 10F);
		// translationYBy is relative to the offset just set, which is why the two values must
		// match for the row to settle at 0.
		ViewPropertyAnimator.animate(convertView).translationYBy(-10F)
				.setDuration(500L).setStartDelay(100L).start();
        //返回 View 对象
        return convertView;
    }

    /**
     * 描述：Adapter对象的数据类
     */
    static class ViewHolder {
    	TextView nameView;
    	TextView stateView;
    	TextView priceView;

    }
}
