/*
 * Adapts Ladders entries to rows that show a name and a sign-up button, for a LadderActionFragment
 * owner. Rows are built from layout_listview_busi and reused through a ViewHolder. The button
 * hands the entry's id to owner.updateLadder, and a tap on the row itself opens
 * ActiveDetailActivity with the entry. Both listeners are replaced on every bind so that they
 * refer to the row's current position.
 */
package com.gardelin.merchant.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.shop.ActiveDetailActivity;
import com.gardelin.merchant.ladders.LadderActionFragment;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.util.AppContextUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class LadderBusiAdapter extends BaseAdapter {

	private ArrayList<Ladders> ladders;
	/**
	 * Typed as LadderActionFragment because the button calls its updateLadder method.
	 */
	private LadderActionFragment owner;

	@Override
	public Object getItem(int position) {
		return getLadder(position);
	}

	public LadderBusiAdapter(LadderActionFragment owner,
			ArrayList<Ladders> ladders) {
		super();
		this.ladders = ladders;
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return ladders.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Ladders getLadder(int position) {
		return ladders.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// 标识view是否被重用，如果 convertView==null，则表明没有被重用，则新inflate一个对象
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// inflate并获取布局对象
			convertView = View.inflate(
					AppContextUtils.getAppContext(),
					R.layout.layout_listview_busi, null);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.textview_name);

			viewHolder.signUpButton = (Button) convertView
					.findViewById(R.id.btn_come);

			// 绑定ViewHolder对象，将其与ConvertView关联
			convertView.setTag(viewHolder);
		}
		// 如果ConvertView对象被相关联的ViewHolder则不需要执行InflateView得到ConvertView对象
		else {
			// 取得绑定的ViewHolder对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(ladders.get(position).getName());

		// Reassigned on each bind, so a recycled button acts for its new position.
		viewHolder.signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The params are sent empty; only the id distinguishes one entry's request from
				// another's.
				RequestParams params = new RequestParams();

				// The id is turned into a string by concatenating it with "".
				owner.updateLadder(params, ladders.get(position).getId() + "");
			}
		});

		// A tap anywhere on the row outside the button opens the detail screen.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(owner.getContext(),
						ActiveDetailActivity.class);
				intent.putExtra("ladders", ladders.get(position));
				// Starts the activity from the fragment's context, unlike LadderAdapter, which
				// starts it through the fragment.
				owner.getContext().startActivity(intent);
			}
		});
		// 返回 View 对象
		return convertView;
	}

	/**
	 * 描述：Adapter对象的数据类
	 */
	static class ViewHolder {
		TextView nameView;
		Button signUpButton;

	}
	
	
}
