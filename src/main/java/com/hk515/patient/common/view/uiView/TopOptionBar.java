/*
 * A clickable bar with a title and up/down arrows that opens a picker popup when tapped.
 * setOptions or setOptionsWithPosition feed a single flat list, reported through OptionIdListener.
 * setDoubleOptions* switch the bar to a two-level list, reported through OptionSelectListener, and
 * nothing shown switches it back. A click with no options set shows nothing. The two-level picker
 * keeps the last choice in fatherPosition/childPosition and selectStatus so the next opening
 * restores it. It also sets the static BaseActivity.RefreshPage to say whether the choice changed.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.popupWindow.PopupCallback;
import com.hk515.patient.entity.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部切换选择控件, 带个下箭头
 */
public class TopOptionBar extends RelativeLayout {
	private ListPopupWindowUtils popupUtils;
	private List<OptionItem> optionList = new ArrayList<>();
	private View anchorView;
	public TextView titleText;
	private ImageView arrowUp, arrowDown;
	/**
	 * Stays true until the first pick, so an opening pick of index 0 only records its id and fires
	 * no callback.
	 */
	private boolean isFirst = true; // 是否是第一次,选择
	/**
	 * Starts at "-1", so any real item id differs from it at first.
	 */
	private String tempItemId = "-1"; //记录上次切换的item id
	private OptionIdListener changeListener;
	private boolean isDoubleList;
	private OptionSelectListener listListener;
	/**
	 * -1 means no position is pending; showSingleList uses a pending position once and then resets
	 * it to -1.
	 */
	public int position = -1; //外部设置选中位置
	private int lastFatherPosition; //上一次第一level选择的位置
	private int tempFatherPosition; //记录第一level选择的位置
	private int fatherPosition; //设置一，二级菜单的选择位置
	private int childPosition;
	/**
	 * Holds either nothing or exactly two entries: the first-level then second-level adapter
	 * selections of the last completed two-level pick.
	 */
	final List<Integer> selectStatus = new ArrayList<Integer>();   //记录联动选择的位置
	private ListView secondListView;
	private List<OptionItem> firstList, secondList;
	private boolean showHospitalName;

	/**
	 * 设置外部选中位置
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 二级菜单选择的位置
	 */
	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public int getFatherPosition() {
		return fatherPosition;
	}

	public void setFatherPosition(int fatherPosition) {
		this.fatherPosition = fatherPosition;
	}

	/**
	 * 子控件是否是第一次初始化
	 */
	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * 记录上次选中的item的ID
	 */
	public String getTempItemId() {
		return tempItemId;
	}

	public void setTempItemId(String tempItemId) {
		this.tempItemId = tempItemId;
	}

	public void clearSelectStatus() {
		selectStatus.clear();
	}

	public TopOptionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopOptionBar(Context context) {
		super(context);
		initView(context);
	}

	public TopOptionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		popupUtils = new ListPopupWindowUtils(context);
		LayoutInflater.from(getContext()).inflate(R.layout.f_, this);
		titleText = (TextView) findViewById(R.id.a43);
		arrowDown = (ImageView) findViewById(R.id.i2);
		arrowUp = (ImageView) findViewById(R.id.a44);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isDoubleList decides which popup opens; once a setDoubleOptions* call has set
				// it, taps always open the two-level popup.
				if (isDoubleList) { //双重列表弹出框
					if (firstList != null && secondList != null) {
						showDoubleList(context);
					}
				} else { //单重列表弹出框
					if (optionList != null && optionList.size() > 0) {
						showSingleList();
					}
				}
			}
		});
	}

	public void setOptions(final List<OptionItem> listOptions, View anchorView, final OptionIdListener changeListener) {
		this.optionList = listOptions;
		this.anchorView = anchorView;
		this.changeListener = changeListener;

		if (optionList != null && optionList.size() > 0) {
			titleText.setText(optionList.get(0).getItemName());
		}
	}

	public void setOptionsWithPosition(final List<OptionItem> listOptions, View anchorView, int position, final OptionIdListener changeListener) {
		this.optionList = listOptions;
		this.anchorView = anchorView;
		this.changeListener = changeListener;
		this.position = position;
		if (optionList != null && optionList.size() > 0) {
			// position must be a valid index into listOptions, or get throws.
			titleText.setText(optionList.get(position).getItemName());
		}
	}

	public void setDoubleOptions(View anchorView, final List<OptionItem> firstList, final List<OptionItem> secondList, String tileName, final OptionSelectListener listener) {
		this.anchorView = anchorView;
		this.listListener = listener;
		this.titleText.setText(tileName);
		isDoubleList = true;
		// If either list is null, the lists kept from an earlier call are emptied in place, so a
		// later click still sees non-null but empty lists.
		if (firstList != null && secondList != null) {
			this.firstList = firstList;
			this.secondList = secondList;
		} else if (this.firstList != null && this.secondList != null) {
			this.firstList.clear();
			this.secondList.clear();
		}
	}

	public void setDoubleOptionsWithHospital(View anchorView, final List<OptionItem> firstList, final List<OptionItem> secondList, String tileName, boolean showHospitalName, final OptionSelectListener listener) {
		this.anchorView = anchorView;
		this.listListener = listener;
		this.titleText.setText(tileName);
		isDoubleList = true;
		this.showHospitalName = showHospitalName;
		if (firstList != null && secondList != null) {
			this.firstList = firstList;
			this.secondList = secondList;
		} else if (this.firstList != null && this.secondList != null) {
			this.firstList.clear();
			this.secondList.clear();
		}
	}

	/**
	 * 展示单列列表
	 */
	private void showSingleList() {
		arrowDown.setVisibility(GONE);
		arrowUp.setVisibility(VISIBLE);
		titleText.setTextColor(getResources().getColor(R.color.aw));
		//设置外部选中位置
		int position = getPosition();
		if (position != -1) {
			popupUtils.setSelectedIndex(position);
			this.position = -1;
		}

		popupUtils.showPickerPopup(getContext(), optionList, anchorView, new IndexCallback() {
			@Override
			public void onIndexChanged(int index) {
				// Dismisses after 100 ms, and the title is updated even when no listener is set.
				ListPopupWindowUtils.dismissDelayed(100L);
				titleText.setText(optionList.get(index).getItemName());
				if (changeListener != null) {
					String tempItemId = optionList.get(index).getItemId();
					// Example with ids "a","b": the first pick of index 0 stores "a" silently;
					// picking index 1 fires "b"; picking "b" again returns early with no callback.
					// isFirst is only cleared when a changeListener is set.
					if (isFirst && index == 0) {
						isFirst = false;
						TopOptionBar.this.tempItemId = tempItemId;
					} else {
						// 如果选择的和上次选的一样，就不触发
						if (TopOptionBar.this.tempItemId.equals(tempItemId))
							return;
						isFirst = false;
						TopOptionBar.this.tempItemId = tempItemId;
						changeListener.onOptionIdChanged(tempItemId);
					}
				}
			}
		}, new PopupCallback() {
			@Override
			public void onViewCreated(View view) {
			}

			@Override
			public void onDismiss() {
				arrowUp.setVisibility(GONE);
				arrowDown.setVisibility(VISIBLE);
				//popupWindow dismiss的时候 高亮恢复
				titleText.setTextColor(getResources().getColor(R.color.c1));
			}
		});
	}

	/**
	 * 展示双列列表
	 */
	private void showDoubleList(final Context context) {
		arrowDown.setVisibility(GONE);
		arrowUp.setVisibility(VISIBLE);
		titleText.setTextColor(getResources().getColor(R.color.aw));
		// The two adapters live in the callback object, so each opening builds new ones from
		// firstList/secondList.
		popupUtils.showLayoutPopup(context, anchorView, R.layout.f2, new PopupCallback() {
			private DoubleListPopAdapter firstAdapter;
			private DoubleListPopAdapter secondAdapter;

			@Override
			public void onViewCreated(View mview) {
				ListView firstListView = (ListView) mview.findViewById(R.id.rt);
				secondListView = (ListView) mview.findViewById(R.id.ru);
				firstAdapter = new DoubleListPopAdapter(context, true, firstList);
				secondAdapter = new DoubleListPopAdapter(context, false, secondList);
				int FatherPosition = getFatherPosition();
				int ChildPosition = getChildPosition();

				// Restores the saved pair unless it is (0,0), and syncs both father-position
				// trackers with it.
				if (!(FatherPosition == 0 && ChildPosition == 0)) { //当首次加载数据的时候，第一次进来一般选措施位置为（0,0）
					//加载上一次选择的位置
					firstAdapter.setSelection(FatherPosition);
					secondAdapter.setSelection(ChildPosition);
					lastFatherPosition = tempFatherPosition = FatherPosition;
				}

				// selectStatus overrides the saved pair. When it is empty and dataLoading is
				// false, both adapters return to 0: with saved pair (2,1), the rows shown are
				// (0,0) while tempFatherPosition stays 2.
				if (!selectStatus.isEmpty()) { //如果选择过的位置有缓存就直接使用缓存位置
					firstAdapter.setSelection(selectStatus.get(0));
					secondAdapter.setSelection(selectStatus.get(1));
				} else {
					if (!SmartHospitalBaseActivity.dataLoading) {
						firstAdapter.setSelection(0); //初始化位置
						secondAdapter.setSelection(0);
						SmartHospitalBaseActivity.dataLoading = false;
					}
				}

				//一级列表item项少与3个的时候布局高度
				if (firstList.size() > 0 && firstList.size() < 3) {
					LayoutParams firstParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtil.dpToPx(132));
					firstListView.setLayoutParams(firstParams);
				}

				//一级列表item项大于6个的时候布局高度
				if (firstList.size() >= 7) {
					LayoutParams firstParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtil.dpToPx(308));
					firstListView.setLayoutParams(firstParams);
				}

				firstListView.setAdapter(firstAdapter);
				secondListView.setAdapter(secondAdapter);
				// Captured once per opening; later taps compare against it to tell whether the
				// first-level choice moved.
				final int firstPosition = firstAdapter.getSelection();
				firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						firstAdapter.setSelection(position);
						firstAdapter.notifyDataSetChanged();
						tempFatherPosition = position;
						// A new first-level row sets the second-level selection to -1, which
						// matches no row, so nothing stays highlighted.
						if (position != firstPosition) { //第一级里面选择的项目与上一次保留下来的不同。那么二级列表将重置位置
							secondAdapter.setSelection(-1);
						}
						// listListener is called without a null check, so one must be set before
						// the popup opens. The listener gets secondAdapter and can refill it
						// through setData, which also replaces secondList, so the check below sees
						// the new list.
						listListener.onFirstLevelSelected(secondAdapter, tempFatherPosition);
						secondAdapter.notifyDataSetChanged();

						//二级列表首项ID为-1时，点击不做处理
						if (secondList.size() > 0 && secondList.get(0).getItemId().equals("-1")) {
							secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								}
							});
						} else {
							final int secondPosition = secondAdapter.getSelection();
							secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									secondAdapter.setSelection(position);
									secondAdapter.notifyDataSetChanged();
									lastFatherPosition = tempFatherPosition;
									setFatherPosition(lastFatherPosition);
									setChildPosition(position);
									BaseActivity.RefreshPage = false;
									// RefreshPage is true only when the child or the father
									// differs from the selection held when these handlers were
									// built. Example: with (1,2) restored, tapping father 1 then
									// child 2 leaves it false, and tapping child 3 sets it true.
									if (secondPosition != position || lastFatherPosition != firstPosition) {
										BaseActivity.RefreshPage = true;
									}
									// The title and callbacks run only when both indices fit their
									// lists; otherwise the tap only moves the highlight.
									if (secondList != null && secondList.size() > position &&
											firstList != null && firstList.size() > lastFatherPosition) {
										String departmentsName = secondList.get(position).getHospitalName();
										secondList.get(position).getItemId();
										// An empty child hospital name shows the father's item
										// name. Otherwise showHospitalName picks between the
										// father's hospital name and the child's hospital name.
										if (StringUtils.isEmpty(departmentsName)) {
											titleText.setText(firstList.get(lastFatherPosition).getItemName());
										} else {
											titleText.setText(showHospitalName ? firstList.get(lastFatherPosition).getHospitalName() : departmentsName);
										}
										listListener.onSecondLevelSelected(lastFatherPosition, position, titleText);
										// Records the pair for the next opening before the delayed
										// dismiss.
										selectStatus.clear();
										selectStatus.add(firstAdapter.getSelection());
										selectStatus.add(secondAdapter.getSelection());
										ListPopupWindowUtils.dismissDelayed(100L);
									}
								}
							});
						}
					}
				});

				//二级列表首项ID为-1时，点击不做处理
				if (secondList.size() > 0 && secondList.get(0).getItemId().equals("-1")) {
					secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						}
					});
				} else {
					final int secondPosition = secondAdapter.getSelection();
					secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							secondAdapter.setSelection(position);
							secondAdapter.notifyDataSetChanged();
							lastFatherPosition = tempFatherPosition;
							BaseActivity.RefreshPage = false;
							if (secondPosition != position || lastFatherPosition != firstPosition) {
								BaseActivity.RefreshPage = true;
							}
							if (secondList != null && secondList.size() > position &&
									firstList != null && firstList.size() > lastFatherPosition) {
								String departmentsName = secondList.get(position).getHospitalName();
								secondList.get(position).getItemId();
								if (StringUtils.isEmpty(departmentsName)) {
									titleText.setText(firstList.get(lastFatherPosition).getItemName());
								} else {
									titleText.setText(showHospitalName ? firstList.get(lastFatherPosition).getHospitalName() : departmentsName);
								}
								listListener.onSecondLevelSelected(lastFatherPosition, position, titleText);
								selectStatus.clear();
								selectStatus.add(firstAdapter.getSelection());
								selectStatus.add(secondAdapter.getSelection());
								ListPopupWindowUtils.dismissDelayed(100L);
							}
						}
					});
				}
			}

			@Override
			public void onDismiss() {
				arrowUp.setVisibility(GONE);
				arrowDown.setVisibility(VISIBLE);
				//popupWindow dismiss的时候 高亮恢复
				titleText.setTextColor(getResources().getColor(R.color.c1));
				// On every dismiss, the arrows and title colour are restored and the current
				// second-level adapter is handed to the listener.
				listListener.onFirstLevelPopulated(secondAdapter);
			}
		});
	}

	public List<Integer> getSelectStatus() {
		return selectStatus;
	}


	public void setImageArrowVisibility(int visibility) {
		arrowDown.setVisibility(visibility);
	}

	public void setOnListItemClickListener(OptionSelectListener listener) {
		this.listListener = listener;
	}

	/**
	 * 回调选择的Item接口
	 */
	public interface OptionIdListener {
		void onOptionIdChanged(String id);
	}

	/**
	 * 回调选择的多列item接口
	 */
	public interface OptionSelectListener {
		void onSecondLevelSelected(int fatherPosition, int childPosition, TextView titleText);

		void onFirstLevelPopulated(DoubleListPopAdapter adapter);

		void onFirstLevelSelected(DoubleListPopAdapter adapter, int tempFatherPosition);
	}

	/**
	 * Non-static inner class, so it reads and writes the bar's secondList and secondListView.
	 * SelectIndex starts at 0 and -1 highlights no row.
	 */
	public class DoubleListPopAdapter extends BaseAdapter {
		private int SelectIndex = 0;
		private Context mContext;
		private boolean isFirstList;
		private List<OptionItem> dataList;

		public DoubleListPopAdapter(Context context, boolean isFirstList, List<OptionItem> optionItemList) {
			this.mContext = context;
			this.isFirstList = isFirstList;
			this.dataList = optionItemList;
		}

		/**
		 * Replaces the bar's secondList too, so later "-1" checks and the first list's selector
		 * choice follow the new data.
		 */
		public void setData(List<OptionItem> list) {
			dataList = list;
			secondList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// Size, font, colour and gravity are set only on new views; reused views keep them,
			// while text and highlight are reapplied below every time.
			if (convertView == null) {
				tv = new TextView(mContext);
				getResources().getDrawable(R.drawable.dk);
				tv.setHeight(UiUtil.dpToPx(44));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setTextColor(getResources().getColor(R.color.c1));
				if (isFirstList) {
					tv.setGravity(Gravity.CENTER);
				} else {
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setPadding(30, 0, 0, 0);
				}
			} else {
				tv = (TextView) convertView;
			}

			if (dataList != null) {
				String itemId = dataList.get(position).getItemId();
				if (isFirstList) {
					tv.setText(dataList.get(position).getHospitalName());
				} else {
					if (dataList.get(position) != null && dataList.get(position).isShowItemId()) {
						tv.setText(dataList.get(position).getHospitalName());
					} else {
						// Second-level rows show the hospital name and, unless isShowItemId is set
						// or the id is empty or "-1", append AppUtil.getLastFourChars of the id in
						// parentheses.
						String showText = (StringUtils.isEmpty(itemId) || "-1".equals(itemId)) ?
								dataList.get(position).getHospitalName() : (dataList.get(position).getHospitalName() + " (" + AppUtil.getLastFourChars(itemId) + ")");
						tv.setText(showText);
					}
				}
			}

			if (position == SelectIndex) {

				// The selected first-level row also picks the second list's selector, choosing a
				// different drawable when the second list's first id is "-1".
				if (isFirstList) {
					tv.setBackgroundResource(R.color.q);    //修改一级列表选择的Item高亮
					if (secondList.size() > 0) {
						if (!secondList.get(0).getItemId().equals("-1")) {
							secondListView.setSelector(R.drawable.cm);
						} else {
							secondListView.setSelector(R.drawable.ce);
						}
					}
				} else {
					//修改二级列表选择的Item字体颜色
					if (secondList.size() > 0) {
						// In a second list headed by "-1", the selected row gets a background
						// instead of a text colour.
						if (!secondList.get(0).getItemId().equals("-1")) {
							tv.setTextColor(getResources().getColor(R.color.av));
						} else {
							tv.setBackgroundResource(R.color.i);
						}
					}
				}
			} else {
				if (isFirstList) {
					tv.setBackgroundResource(R.color.i);
				} else {
					tv.setTextColor(getResources().getColor(R.color.c1)); //修改二级列表item的字体颜色
				}
			}
			return tv;
		}

		public void setSelection(int position) {
			this.SelectIndex = position;
		}

		public int getSelection() {
			return this.SelectIndex;
		}
	}
}
