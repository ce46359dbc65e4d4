/*
 * Adapts Ladders entries to rows showing name, start and end dates and, for some owners, a review
 * status. Each row is built once from layout_listview_ladders and reused through a ViewHolder.
 * Taps are routed by approved_state: entries in state 2 open ShopAddFullCutActivity in update
 * mode, and all others open ActiveDetailActivity. The owning fragment supplies the activity for
 * the intents and decides whether the status text is shown.
 */
package com.gardelin.merchant.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.shop.ActiveDetailActivity;
import com.gardelin.merchant.activity.shop.ShopAddFullCutActivity;
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.ladders.LaddersListFragment;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.DateTimeHelper;

import java.util.ArrayList;

public class LadderAdapter extends BaseAdapter {

	private ArrayList<Ladders> ladders;
	/**
	 * Fixed for the adapter's lifetime. It supplies the context for intents, and its type decides
	 * whether the review status is shown.
	 */
	private BaseFragment owner;

	@Override
	public Object getItem(int position) {
		return getLadder(position);
	}

	public LadderAdapter(BaseFragment owner,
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
					R.layout.layout_listview_ladders, null);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.textview_name);

			viewHolder.beginDateView = (TextView) convertView
					.findViewById(R.id.textview_beging_date);

			viewHolder.endDateView = (TextView) convertView
					.findViewById(R.id.textview_end_date);

			viewHolder.reviewStatusView = (TextView) convertView
					.findViewById(R.id.textview_review_status);

			// 绑定ViewHolder对象，将其与ConvertView关联
			convertView.setTag(viewHolder);
		}
		// 如果ConvertView对象被相关联的ViewHolder则不需要执行InflateView得到ConvertView对象
		else {
			// 取得绑定的ViewHolder对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(ladders.get(position).getName());
		
		// Both timestamps go through DateTimeHelper.parseDateTime and then formatDate, so only the
		// date part of started_at and finished_at is shown.
		viewHolder.beginDateView.setText(DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.get(position).getStarted_at())));
		viewHolder.endDateView.setText(DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.get(position).getFinished_at())));

		// A new listener is set on each bind so a recycled row captures its current position
		// instead of the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Read when the row is tapped, not when it was bound, so the current state of the
				// entry decides the target.
				if(ladders.get(position).getApproved_state() != 2) {
					Intent intent = new Intent(owner.getActivity(),
							ActiveDetailActivity.class);
					// The Ladders object itself goes into the intent, so it must be Serializable
					// or Parcelable for putExtra to accept it.
					intent.putExtra("ladders", ladders.get(position));
					owner.startActivity(intent);
				} else {
					Intent intent = new Intent(owner.getActivity(),
							ShopAddFullCutActivity.class);
					intent.putExtra("ladders", ladders.get(position));
					// The update flag is set only on this branch; ActiveDetailActivity receives
					// just the entry.
					intent.putExtra("update", true);
					owner.startActivity(intent);
					
				}
			}
		});

		// 所属Fragment不是LaddersListFragment时，显示审核状态
		if (!(owner instanceof LaddersListFragment)) {
			// Because owner is fixed, either every row of this adapter shows the status or none of
			// them does.
			viewHolder.reviewStatusView.setVisibility(View.VISIBLE);

			// 审核状态（0 审核中 1 通过 2 未通过）
			switch (ladders.get(position).getApproved_state()) {
			// Code meanings follow the comment above: 0 pending, 1 approved, 2 rejected.
			case 0:
				viewHolder.reviewStatusView.setText("审核中");
				break;
			case 1:
				viewHolder.reviewStatusView.setText("审核成功");
				break;
			case 2:
				viewHolder.reviewStatusView.setText("审核失败");
				break;

			default:
				break;
			}
		}

		// 返回 View 对象
		return convertView;
	}

	/**
	 * 描述：Adapter对象的数据类
	 */
	static class ViewHolder {
		TextView nameView, endDateView, beginDateView, reviewStatusView;

	}
}
