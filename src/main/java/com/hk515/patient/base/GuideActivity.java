/*
 * Shows a swipeable welcome screen. initView finds the pager, indicator container and start
 * button. initData then builds one full-screen ImageView per background drawable, attaches them
 * through the inner adapter and adds a dot indicator near the bottom. setupGuidePages relies on
 * those views already being found. Page changes move the selected dot and show the start button
 * only on the last page. Tapping the button opens MainActivity and closes this screen.
 */
package com.hk515.patient.base;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.MyViewPager;
import com.hk515.patient.common.view.uiView.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页界面
 */

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private MyViewPager viewPager;
	/**
	 * Pages are built once and reused: the adapter adds and removes these same instances rather
	 * than creating new views.
	 */
	private List<ImageView> guidePages;
	private IndicatorView pageIndicator;
	private RelativeLayout indicatorContainer;
	private ImageView startButton;// 开始体验的按钮

	@Override
	protected void initView() {

		// 初始化视图
		setContentView(R.layout.ax);
		viewPager = (MyViewPager) findViewById(R.id.n2);
		viewPager.setScrollable(true);
		indicatorContainer = (RelativeLayout) findViewById(R.id.n1);
		startButton = (ImageView) findViewById(R.id.n3);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		setupGuidePages();
		startButton.setOnClickListener(this);
	}

	/**
	 * 设置新手引导页
	 */
	private void setupGuidePages() {

		// 设置引导页面的背景
		int[] pageBg = { R.drawable.mk };
		// 初始化
		guidePages = new ArrayList<ImageView>();
		// 添加引导页面
		for (int id : pageBg) {
			// One ImageView per drawable id, so the page count equals pageBg.length.
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(id);
			guidePages.add(imageView);
		}

		// GuidePagerAdapter 适配器
		GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter();
		// 绑定适配器
		viewPager.setAdapter(guidePagerAdapter);
		// 监听页面变化
		viewPager.addOnPageChangeListener(this);
		// 初始化引导页面的小圆点
		pageIndicator = new IndicatorView(UiUtil.getContext());
		// 设置小圆点之间的间隔
		pageIndicator.setInterval(UiUtil.dpToPx(20));
		// 设置小圆点样式
		pageIndicator.setIndicatorDrawable(UiUtil.getDrawable(R.drawable.b0));
		// 设置小圆点的位置
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);  // 水平居中
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 父布局底部排列
		// The bottom margin keeps the dots 20dp above the container's bottom edge.
		layoutParams.setMargins(0, 0, UiUtil.dpToPx(20), UiUtil.dpToPx(20));
		pageIndicator.setLayoutParams(layoutParams);
		// 选中第一个
		pageIndicator.setSelection(0);
		// 设置小圆点的个数
		pageIndicator.setCount(guidePages.size());
		// The indicator is added even when it is hidden just below, so onPageSelected always has a
		// view to update.
		indicatorContainer.addView(pageIndicator);
		// 数据小于2个，隐藏圆点
		if (pageBg.length <= 1) {
			pageIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * 页面滚动
	 * 
	 * @param arg0    当前页面索引
	 * @param arg1    页面偏移百分比
	 * @param arg2    页面偏移像素数
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 选择页面
	 * 
	 * @param position    选择的当前页面索引
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置小圆点选中
		pageIndicator.setSelection(position % guidePages.size());
		// 显示「开始体验」按钮
		if (position == guidePages.size() - 1) {
			// Example: with 3 pages, positions 0 and 1 hide the button and position 2 shows it.
			startButton.setVisibility(View.VISIBLE);
		}
		// 隐藏「开始体验」按钮
		else {
			startButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 页面滚动状态变化
	 * 
	 * @param arg0    控件所处的状态，有三个值：0(IDLE)，1(DRAGGING)，2(SETTLING)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 点击「开始体验」按钮
	 */
	@Override
	public void onClick(View view) {
		// 跳转并关闭「引导」界面
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}

	/**
	 * 按比例调整视图以保持和屏幕一样大
	 */
	private void adjustViewToScreen(View view) {

		// 计算高宽比
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		Float ratio = Float.valueOf(metrics.heightPixels / (float) screenWidth);
		// 高度适配
		int adaptedHeight = (int) ((int) (ratio * screenWidth) + 0.5F);
		// ratio times screenWidth gives back the screen height: 1920/1080 ≈ 1.778, and 1.778 ×
		// 1080 ≈ 1920. The inner cast truncates first, so the added 0.5 does not round. The page
		// is therefore sized to the full screen in pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, adaptedHeight);
		view.setLayoutParams(params);
	}

	/**
	 * 引导页面swipe的适配器
	 */
	class GuidePagerAdapter extends PagerAdapter {

		/**
		 * 获取页面数量
		 */
		@Override
		public int getCount() {
			return guidePages.size();
		}

		/**
		 * 判断显示的是否是同一个View
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is its own key, since instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		/**
		 * 初始化页面
		 * 
		 * @param container    容器：ViewPager
		 * @param position    当前要实例化的页面的索引
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = guidePages.get(position);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adjustViewToScreen(view);
			// A view can have only one parent, so reusing a page depends on destroyItem having
			// removed it before it is instantiated again.
			container.addView(view);

			return view;
		}

		/**
		 * 销毁页面
		 * 
		 * @param container    容器：ViewPager
		 * @param position    要销毁的页面索引
		 * @param object   要销毁的页面
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				// Removes the same instance, so it can be added back when that position is
				// instantiated again.
				container.removeView((View) object);
			}
		}
	}
}
