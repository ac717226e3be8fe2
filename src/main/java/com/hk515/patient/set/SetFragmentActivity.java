/*
 * Shows a two-page swipeable screen of ongoing and expired registration fragments, with two tab
 * buttons above the pager kept in step with it. Tab clicks go through onClick, which marks the
 * clicked button selected and moves the pager. Page changes go through
 * PageChangeListener.onPageSelected, which updates the tab selection through selectTab. The
 * selectedTab view holds the last selected button in its tag, and tabButtons is a static list that
 * initViews rebuilds each time it runs. initViews must run before bindTabClicks, because
 * bindTabClicks walks the list that initViews fills.
 */
package com.hk515.patient.set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hk515.patient.BaseFragmentActivity;
import com.hk515.patient.R;
import com.hk515.patient.set.fragment.ExpiredRegistrationFragment;
import com.hk515.patient.set.fragment.OngoingRegistrationFragment;
import com.hk515.patient.common.view.uiView.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class SetFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private SetFragmentPagerAdapter pagerAdapter;
	private Button hospitalButton, doctorButton;

	/**
	 * Static, so every instance of this activity shares it; initViews replaces it with a fresh
	 * list on each creation, and onPageSelected rebuilds it if it is null.
	 */
	private static List<Button> tabButtons;
	/**
	 * Last scroll state reported by the pager; onPageSelected compares it with 0, the idle state.
	 */
	private int pageScrollState;
	/**
	 * Tab button ids in page order: index 0 is page 0 and index 1 is page 1, which onPageSelected
	 * relies on when it indexes this array by position.
	 */
	private Integer[] tabIds = { R.id.remote_btn_hos, R.id.remote_btn_doc };
	/**
	 * A placeholder view used only to hold, in its tag, the button last selected by a click or
	 * page change, so that button can be deselected later.
	 */
	public View selectedTab;
	private RelativeLayout contactLayout;
	MyViewPager viewPager;

	/**
	 * Index that selectTab last marked; starts at 0 to match the first tab being selected in
	 * initViews.
	 */
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_doctor_main);
		initViews();
		bindTabClicks();
	}

	private void initViews() {
		setTextById(R.id.topMenuTitle, "挂号记录");
		setClickListener(R.id.btn_back);
		hospitalButton = (Button) findViewById(R.id.remote_btn_hos);
		hospitalButton.setText("进行中");
		doctorButton = (Button) findViewById(R.id.remote_btn_doc);
		doctorButton.setText("已过期");
		contactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
		contactLayout.setVisibility(View.GONE);
		viewPager = (MyViewPager) findViewById(R.id.vPager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		tabButtons = new ArrayList<Button>();
		for (Integer i : tabIds) {
			tabButtons.add((Button) findViewById(i));
		}

		// A detached view whose tag starts null, so the first click has no previous button to
		// deselect.
		selectedTab = new View(this);
		pagerAdapter = new SetFragmentPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		// Pages are added after setAdapter; each addPage calls notifyDataSetChanged so the pager
		// sees the new count.
		pagerAdapter.addPage(OngoingRegistrationFragment.class, null);
		pagerAdapter.addPage(ExpiredRegistrationFragment.class, null);
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
		// recreate either one.
		viewPager.setOffscreenPageLimit(2);
		// Marks the first tab to match page 0 without going through selectTab, so currentPage
		// keeps its initial 0.
		hospitalButton.setSelected(true);
	}

	/**
	 * Marks the button at index as selected and records index in currentPage; onPageSelected calls
	 * it with the pager's current item or with the selected position.
	 */
	private void selectTab(int index) {
		tabButtons.get(index).setSelected(true);
		currentPage = index;
		// 只取消选中位于 index 之前的按钮
		for (int i = 0; i < tabButtons.size() && i != index; i++) {
			tabButtons.get(i).setSelected(false);
		}
	}

	private void bindTabClicks() {
		for (int i = 0; i < tabButtons.size(); i++) {
			Button button = tabButtons.get(i);
			button.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// Deselects the button stored by the previous click or page change before storing the new
		// one.
		if (selectedTab.getTag() != null) {
			((View) selectedTab.getTag()).setSelected(false);
		}
		selectedTab.setTag(v);
		v.setSelected(true);
		// setCurrentItem on a different page also fires onPageSelected, which updates the tabs
		// again.
		switch (v.getId()) {
		case R.id.remote_btn_hos:
			viewPager.setCurrentItem(0);
			break;
		case R.id.remote_btn_doc:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks every page and calls onDestroy() on the fragment that getItem returns for it.
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.getItem(i).onDestroy();
			}
		}

	}

	/**
	 * Creates each page's fragment from a stored class and its arguments; pages are appended
	 * through addPage, and their order of addition is their position.
	 */
	static class SetFragmentPagerAdapter extends FragmentPagerAdapter {
		public SetFragmentPagerAdapter(FragmentManager fm, Activity context) {
			super(fm);
			this.context = context;
		}

		private final Context context;

		private final ArrayList<PageInfo> pageEntries = new ArrayList<PageInfo>();

		static final class PageInfo {
			private final Bundle arguments;
			private final Class<?> fragmentClass;

			PageInfo(final Class<?> fragmentClass, final Bundle arguments) {
				this.fragmentClass = fragmentClass;
				this.arguments = arguments;
			}

		}

		public void addPage(final Class<?> fragmentClass,
				final Bundle arguments) {
			final PageInfo pageEntry = new PageInfo(fragmentClass, arguments);
			pageEntries.add(pageEntry);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pageEntries.size();
		}

		@Override
		public Fragment getItem(final int position) {
			// Builds a new fragment by class name on each call; FragmentPagerAdapter calls this
			// only when the manager holds no fragment for that position.
			final PageInfo pageEntry = pageEntries.get(position);
			return Fragment.instantiate(context,
					pageEntry.fragmentClass.getName(), pageEntry.arguments);

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			pageScrollState = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Taken when the position differs from currentPage while the last scroll state is
				// idle; the tab update is posted, so it reads getCurrentItem when it runs rather
				// than now.
				if (currentPage != position && pageScrollState == 0
						&& currentPage >= 0 && currentPage < 2) {
					selectedTab.post(new Runnable() {
						@Override
						public void run() {
							selectTab(viewPager.getCurrentItem());
						}
					});
				} else {
					// Otherwise deselects the stored button, or replaces the holder view with a
					// new one if its tag is empty.
					if (selectedTab.getTag() != null) {
						((View) selectedTab.getTag()).setSelected(false);
					} else {
						selectedTab = new View(
								SetFragmentActivity.this);
					}
					// If the list exists, stores and selects the button for this position; if the
					// list is null, this call only rebuilds it and leaves the tabs unchanged.
					if (tabButtons != null) {
						selectedTab.setTag(tabButtons.get(position));
						selectTab(position);
					} else {
						tabButtons = new ArrayList<Button>();
						for (Integer i : tabIds) {
							tabButtons.add((Button) findViewById(i));
						}
					}

					// Maps the position back to its page through the tab id, so for position 0 or
					// 1 this asks for the page that was just selected.
					switch (tabIds[position]) {
					case R.id.remote_btn_hos:
						viewPager.setCurrentItem(0);
						break;
					case R.id.remote_btn_doc:
						viewPager.setCurrentItem(1);
						break;

					default:
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
