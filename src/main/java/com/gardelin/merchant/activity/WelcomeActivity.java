/*
 * Runs a guide screen: a ViewPager pages through the guide images, a row of gray dots marks the
 * pages, and a red dot slides across them as the user swipes. onCreate looks up the views first.
 * addDots then builds both the page images and the dots, and setupPager attaches the adapter, the
 * scroll listener and a one-time layout listener that measures dotSpacing. The start button
 * appears on the last page and opens LoginActivity, closing this screen.
 */
package com.gardelin.merchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardelin.merchant.R;
import com.gardelin.merchant.util.AppContextUtils;

import java.util.ArrayList;

/**
 * 欢迎界面（引导图片）
 */
public class WelcomeActivity extends Activity {
	private ViewPager viewPager;
	private int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	// 引导界面图片列表
	private ArrayList<ImageView> guidePages;
	private LinearLayout dotContainer;// 引导圆点的父控件
	private Button startButton;// 开始体验按钮
	private ImageView redPoint;// 滑动红点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_guide);
		findViews();
		addDots();
		setupPager();
	}

	/**
	 * Pixel distance between the left edges of two neighbouring dots, measured once after layout.
	 * It is 0 until then, so a scroll before layout keeps the red dot at margin 0.
	 */
	private int dotSpacing;
	private void setupPager() {
		GuidePagerAdapter adapter = new GuidePagerAdapter();
		viewPager.setAdapter(adapter);

		// 设置滑动页面的监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一个页面显示开始体验按钮
				if (position == guidePages.size() - 1) {
					startButton.setVisibility(View.VISIBLE);
				} else {
					startButton.setVisibility(View.INVISIBLE);
				}
			}

			// position: current position
			// positionOffset : [0, 1)
			// positionOffsetPixels : page width * positionOffset
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 计算小红点距离左边的间距值
				int dotOffset = (int) (dotSpacing * positionOffset);
				// Example: with dotSpacing 40, position 1 and offset 0.5, the margin is 20 + 40 =
				// 60.
				int leftMargin = dotOffset+ position * dotSpacing;
				// The cast needs the red dot's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
				params.leftMargin = leftMargin;
				redPoint.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 获取视图树, 对layout结束事件进行监听
		redPoint.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// 当layout执行结束后回调此方法
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call, so the spacing is
						// measured only once. Reading children 0 and 1 needs at least two guide
						// images.
						redPoint.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// 计算两个圆点的左边距间距值
						dotSpacing = dotContainer.getChildAt(1).getLeft()
										- dotContainer.getChildAt(0).getLeft();
					}
				});

	}

	/**
	 * 根据引导页的个数动态在LinearLayout里添加ImageView
	 */
	private void addDots() {
		// One params object is shared by every dot after the first, so they all get the same left
		// margin. The first dot keeps its default params.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		guidePages = new ArrayList<ImageView>();

		// 添加点
		int dotMargin = AppContextUtils.dpToPx(10.0F);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView view = new ImageView(this);// 引导图片
			view.setBackgroundResource(guideImages[i]);
			guidePages.add(view);

			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.shape_pointer_gray);

			if (i > 0) {// 要给第一个引导圆点之外的其他圆点加上左边距
				params.leftMargin = dotMargin;
				dot.setLayoutParams(params);
			}
			dotContainer.addView(dot);
		}

		// 点击开始体验进入登录页
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				finish();// 关闭引导页
			}
		});
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		startButton = (Button) findViewById(R.id.btn_start);
		dotContainer = (LinearLayout) findViewById(R.id.ll_container);
		redPoint = (ImageView) findViewById(R.id.iv_red_point);
	}

	/**
	 * Serves the ImageViews built in addDots. Each is added to the container when instantiated and
	 * removed when destroyed. The view itself is returned as the page key, which is why
	 * isViewFromObject checks identity.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		/** 引导页数量 */
		@Override
		public int getCount() {
			return guidePages.size();
		}

		/** 判断view是否对应该对象 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = guidePages.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		

	}

}
