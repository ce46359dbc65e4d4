/*
 * Adapts a list of GoodsType entries to single-text rows. Each row is inflated from
 * layout_listview_goodstype with the application context and reused through a ViewHolder kept in
 * its tag, and the type name is set on every bind. getItem and getGoodsType return the entry at a
 * position, and the position serves as the id.
 */
package com.gardelin.merchant.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.model.GoodsType;
import com.gardelin.merchant.util.AppContextUtils;

import java.util.ArrayList;

public class GoodsTypeAdapter extends BaseAdapter {

	/**
	 * Stored as given, not copied; a null list makes getCount throw.
	 */
	private ArrayList<GoodsType> goodsTypes;

	@Override
	public Object getItem(int position) {
		return getGoodsType(position);
	}

	public GoodsTypeAdapter(ArrayList<GoodsType> goodsTypes) {
		super();
		this.goodsTypes = goodsTypes;
	}

	@Override
	public int getCount() {
		return goodsTypes.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	public GoodsType getGoodsType(int position) {
		return goodsTypes.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// 标识view是否被重用，如果 convertView==null，则表明没有被重用，则新inflate一个对象
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// inflate并获取布局对象
			convertView = View.inflate(
					AppContextUtils.getAppContext(),
					R.layout.layout_listview_goodstype, null);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_goods_type);

			// 绑定ViewHolder对象，将其与ConvertView关联
			convertView.setTag(viewHolder);
		}
		// 如果ConvertView对象被相关联的ViewHolder则不需要执行InflateView得到ConvertView对象
		else {
			// 取得绑定的ViewHolder对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, including recycled rows, so no stale name remains.
		viewHolder.nameView.setText(goodsTypes.get(position).getName());

		// 返回 View 对象
		return convertView;
	}

	/**
	 * 描述：Adapter对象的数据类
	 */
	static class ViewHolder {
		TextView nameView;

	}
}
