/*
 * Provides a filter header that shows the current choice with up and down arrows and, when tapped,
 * opens a drop-down through ListPopupWindowUtils. In single-list mode it shows items and reports a
 * newly chosen item id through ItemSelectListener. In double-list mode it shows a first-level list
 * beside a second-level list and reports taps through ListSelectListener. A data setter must run
 * before a tap, because the click handler opens nothing while the needed lists are null, or while
 * the single list is empty. Choices carry over between openings through position, fatherPosition,
 * childPosition and selectedIndexes. Double-list picks also write the shared flag
 * BaseActivity.RefreshPage.
 */
package com.hk515.patient.view;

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
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.ListPopupWindowUtils;
import com.hk515.patient.utils.PopupCallback;
import com.hk515.patient.utils.PopupItemSelectListener;
import com.hk515.patient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TopOptionBar extends RelativeLayout {

    /**
     * One-shot preselection for the single list. -1 means none, and showSingleList resets it to -1
     * after handing it to the popup.
     */
    public int position = -1;
    /**
     * Either empty or holding two entries, the first-list and second-list selections saved after a
     * second-level pick. onShow restores them ahead of fatherPosition and childPosition.
     */
    final List<Integer> selectedIndexes = new ArrayList<Integer>();
    public TextView titleText;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private ListPopupWindowUtils popupWindow;
    private View anchorView;
    private ItemSelectListener itemSelectListener;// 单选列表选择事件
    private ListSelectListener listSelectListener;// 双选列表选择事件
    private int fatherPosition;// 一级列表位置
    private int childPosition;// 二级列表位置
    private ListView secondListView;// 二级列表
    private List<OptionItem> items = new ArrayList<OptionItem>();// 单选列表数据
    private List<OptionItem> firstLevelItems;// 一级列表数据
    private List<OptionItem> secondLevelItems;// 二级列表数据
    private boolean isDoubleList;// 是否为双选列表
    private int currentFatherPosition;// 当前一级列表位置
    private int selectedFatherPosition;// 弹窗中点选的一级列表位置
    /**
     * Together with tempItemId, keeps ItemSelectListener from firing for the initial pick of row 0
     * and for re-picking the item already chosen.
     */
    private boolean isFirst = true;// 是否为第一次筛选
    private String tempItemId = "-1";// 保存之前的项目Id
    private boolean showParentName;

    public TopOptionBar(Context context) {
        super(context);
        initView(context);
    }

    public TopOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopOptionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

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

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getTempItemId() {
        return tempItemId;
    }

    public void setTempItemId(String itemId) {
        tempItemId = itemId;
    }

    public void clearSelectedIndexes() {
        selectedIndexes.clear();
    }

    private void initView(final Context context) {
        // The popup helper is created once per bar and reused for every opening.
        popupWindow = new ListPopupWindowUtils(context);
        LayoutInflater.from(getContext()).inflate(R.layout.f_, this);
        titleText = (TextView) this.findViewById(R.id.a43);
        arrowDown = (ImageView) this.findViewById(R.id.i2);
        arrowUp = (ImageView) this.findViewById(R.id.a44);
        // A tap anywhere on the bar opens the popup for whichever mode the setters chose. The
        // double list needs both lists non-null, but it may open with them empty.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleList) {
                    // 双列表
                    if (firstLevelItems != null && secondLevelItems != null) {
                        showDoubleList(context);
                    }
                } else {
                    // 单列表
                    if (items != null && items.size() > 0) {
                        showSingleList();
                    }
                }
            }
        });
    }

    public void setItems(List<OptionItem> items, View view, ItemSelectListener itemSelectListener) {
        this.items = items;
        this.anchorView = view;
        this.itemSelectListener = itemSelectListener;
        if (this.items != null && this.items.size() > 0) {
            titleText.setText(this.items.get(0).getItemName());
        }
    }

    /**
     * position must be a valid index into items, since it is read directly for the title. It also
     * becomes the preselected row the next time the list opens.
     */
    public void setItemsAt(List<OptionItem> items, View view, int position, ItemSelectListener itemSelectListener) {
        this.items = items;
        this.anchorView = view;
        this.itemSelectListener = itemSelectListener;
        this.position = position;
        if (this.items != null && this.items.size() > 0) {
            titleText.setText(this.items.get(position).getItemName());
        }
    }

    public void setDoubleListItems(View view, List<OptionItem> firstList, List<OptionItem> secondList, String title,
                                   ListSelectListener selectListener) {
        anchorView = view;
        this.listSelectListener = selectListener;
        titleText.setText(title);
        isDoubleList = true;
        // Non-null lists are kept by reference, so later changes the caller makes to them show up
        // in the popup. If either is null, the lists held so far are cleared in place; this
        // empties the caller's earlier lists too, and the bar keeps those now-empty lists.
        if (firstList != null && secondList != null) {
            firstLevelItems = firstList;
            secondLevelItems = secondList;
        } else if (firstLevelItems != null && secondLevelItems != null) {
            firstLevelItems.clear();
            secondLevelItems.clear();
        }
    }

    /**
     * Same as setDoubleListItems plus the showParentName flag. setDoubleListItems leaves that flag
     * as it is, so a true value stays until this method is called with false.
     */
    public void setDoubleListItemsWithParentName(View view, List<OptionItem> firstList, List<OptionItem> secondList,
                                                 String title, boolean showParentName, ListSelectListener selectListener) {
        anchorView = view;
        this.listSelectListener = selectListener;
        titleText.setText(title);
        isDoubleList = true;
        this.showParentName = showParentName;

        if (firstList != null && secondList != null) {
            firstLevelItems = firstList;
            secondLevelItems = secondList;
        } else if (firstLevelItems != null && secondLevelItems != null) {
            firstLevelItems.clear();
            secondLevelItems.clear();
        }
    }

    private void showSingleList() {
        arrowDown.setVisibility(View.GONE);
        arrowUp.setVisibility(View.VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.aw));
        int currentPosition = getPosition();
        // Hands over the pending preselection once and then clears it.
        if (currentPosition != -1) {
            popupWindow.setSelectedIndex(currentPosition);
            position = -1;
        }

        popupWindow.showDropDownList(getContext(), items, anchorView, new PopupItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                popupWindow.dismissDelayed(100);
                // The title updates on every pick, even when no callback follows.
                titleText.setText(items.get(position).getItemName());
                if (itemSelectListener != null) {
                    String itemId = items.get(position).getItemId();
                    // Example with ids "a" then "b": a first pick of row 0 only records "a";
                    // picking row 1 reports "b"; picking it again reports nothing. A first pick of
                    // any other row is compared with the initial "-1" and is reported.
                    if (isFirst && position == 0) {
                        isFirst = false;
                        tempItemId = itemId;
                    } else if (!tempItemId.equals(itemId)) {
                        isFirst = false;
                        tempItemId = itemId;
                        itemSelectListener.onItemIdSelected(itemId);
                    }
                }
            }
        }, new PopupCallback() {
            @Override
            public void onShow(View popupWindowContent) {
            }

            @Override
            public void onDismiss() {
                // Restores the arrows and text color that were switched when the popup opened.
                arrowUp.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                titleText.setTextColor(getResources().getColor(R.color.c1));
            }
        });
    }

    private void showDoubleList(final Context context) {
        arrowDown.setVisibility(View.GONE);
        arrowUp.setVisibility(View.VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.aw));
        // All wiring of the two panes happens in onShow, after the popup content exists.
        popupWindow.showCustomPopup(context, anchorView, R.layout.f2, new PopupCallback() {
            // Held as fields so that onDismiss can hand the second adapter to the listener.
            private DoubleListPopAdapter firstAdapter;
            private DoubleListPopAdapter secondAdapter;

            @Override
            public void onShow(View popupWindowContent) {
                final ListView firstListView = (ListView) popupWindowContent.findViewById(R.id.rt);
                secondListView = (ListView) popupWindowContent.findViewById(R.id.ru);
                firstAdapter = new DoubleListPopAdapter(context, true, firstLevelItems);
                secondAdapter = new DoubleListPopAdapter(context, false, secondLevelItems);
                int fatherPosition = getFatherPosition();
                int childPosition = getChildPosition();
                // Saved positions are applied only when at least one is nonzero. Otherwise
                // currentFatherPosition and selectedFatherPosition keep their values from an
                // earlier popup.
                if (fatherPosition != 0 || childPosition != 0) {
                    firstAdapter.setSelection(fatherPosition);
                    secondAdapter.setSelection(childPosition);
                    currentFatherPosition = selectedFatherPosition = fatherPosition;
                }

                // selectedIndexes overrides the saved positions when present. Without it, a false
                // dataReady resets both lists to row 0.
                if (!selectedIndexes.isEmpty()) {
                    firstAdapter.setSelection(selectedIndexes.get(0));
                    secondAdapter.setSelection(selectedIndexes.get(1));
                } else if (!SmartHospitalBaseActivity.dataReady) {
                    firstAdapter.setSelection(0);
                    secondAdapter.setSelection(0);
                    SmartHospitalBaseActivity.dataReady = false;
                }

                // One or two first-level rows get a fixed 132dp list height and seven or more get
                // 308dp. Three to six rows, or none, keep the layout's own height.
                if (firstLevelItems.size() > 0 && firstLevelItems.size() < 3) {
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(132));
                    firstListView.setLayoutParams(layoutParams);
                }
                if (firstLevelItems.size() >= 7) {
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(308));
                    firstListView.setLayoutParams(layoutParams);
                }

                firstListView.setAdapter(firstAdapter);
                secondListView.setAdapter(secondAdapter);
                // Captured after preselection. Later taps compare against it to decide whether the
                // child selection is cleared and whether the page needs a refresh.
                final int initialFirstSelection = firstAdapter.getSelection();

                firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        firstAdapter.setSelection(position);
                        firstAdapter.notifyDataSetChanged();
                        selectedFatherPosition = position;
                        // Moving to a parent other than the one open at start sets selection -1,
                        // which matches no row, so no child stays highlighted.
                        if (position != initialFirstSelection) {
                            secondAdapter.setSelection(-1);
                        }
                        // The listener may swap the second-level data through
                        // DoubleListPopAdapter.setData, which also replaces secondLevelItems. The
                        // check below therefore reads whatever list it installed.
                        listSelectListener.onFirstListSelected(secondAdapter, selectedFatherPosition);
                        secondAdapter.notifyDataSetChanged();
                        // If the second-level list's first item has id "-1", its rows get a
                        // do-nothing click handler and cannot be picked.
                        if (secondLevelItems.size() > 0 && secondLevelItems.get(0).getItemId().equals("-1")) {
                            secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                }
                            });
                        } else {// 有子类型为name
                            // Captured when the handler is installed, so it is -1 after a parent
                            // change, and any child tap then sets RefreshPage.
                            final int selection = secondAdapter.getSelection();
                            secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    secondAdapter.setSelection(position);
                                    secondAdapter.notifyDataSetChanged();

                                    currentFatherPosition = selectedFatherPosition;
                                    // Saving both positions makes the next popup open on this
                                    // pair.
                                    setFatherPosition(currentFatherPosition);
                                    setChildPosition(position);

                                    BaseActivity.RefreshPage = false;// 不需要刷新页面,因为一~二级位置相同
                                    // Example: the popup opened on parent 2, child 3. Tapping
                                    // parent 2 and then child 3 leaves RefreshPage false, while
                                    // tapping child 4 or another parent sets it true.
                                    if (selection != position || currentFatherPosition != initialFirstSelection) {
                                        BaseActivity.RefreshPage = true;
                                    }

                                    String titleName = secondLevelItems.get(position).getItemName();
                                    if (StringUtils.isEmpty(titleName)) {
                                        // 菜单筛选，取一级文本
                                        titleText.setText(firstLevelItems.get(currentFatherPosition).getItemName());
                                    } else {
                                        // With showParentName the title becomes "Parent (child)",
                                        // with the child name shown as is. An empty
                                        // child name falls back to the parent name alone.
                                        titleText.setText(showParentName ? firstLevelItems.get(currentFatherPosition).getItemName() + " (" + titleName + ")" : titleName);
                                    }

                                    // Runs after the title is set, so the listener receives the
                                    // updated text view and may change it again.
                                    listSelectListener.onBothListsSelected(currentFatherPosition, position, titleText);

                                    // Records both adapter selections for the next opening; onShow
                                    // restores these first.
                                    selectedIndexes.clear();
                                    selectedIndexes.add(firstAdapter.getSelection());
                                    selectedIndexes.add(secondAdapter.getSelection());

                                    ListPopupWindowUtils.dismissDelayed(100);
                                }
                            });
                        }

                    }
                });
                // Handles child taps made before any parent tap in this popup.
                // selectedFatherPosition still holds the value from preselection or from an
                // earlier popup.
                if (secondLevelItems.size() > 0 && secondLevelItems.get(0).getItemId().equals("-1")) {
                    secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });
                } else {
                    // Unlike the handler installed after a parent tap, this one does not call
                    // setFatherPosition or setChildPosition. The pick is kept only in
                    // selectedIndexes.
                    final int selection = secondAdapter.getSelection();
                    secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击二级列表
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            secondAdapter.setSelection(position);
                            secondAdapter.notifyDataSetChanged();

                            currentFatherPosition = selectedFatherPosition;

                            BaseActivity.RefreshPage = false;// 不需要刷新页面,因为一~二级位置相同
                            if (selection != position || currentFatherPosition != initialFirstSelection) {
                                BaseActivity.RefreshPage = true;
                            }

                            String titleName = secondLevelItems.get(position).getItemName();
                            if (StringUtils.isEmpty(titleName)) {
                                // 菜单筛选，取一级文本
                                titleText.setText(firstLevelItems.get(currentFatherPosition).getItemName());
                            } else {
                                titleText.setText(showParentName ? firstLevelItems.get(currentFatherPosition).getItemName() + " (" + titleName + ")" : titleName);
                            }
                            listSelectListener.onBothListsSelected(currentFatherPosition, position, titleText);

                            selectedIndexes.clear();
                            selectedIndexes.add(firstAdapter.getSelection());
                            selectedIndexes.add(secondAdapter.getSelection());

                            ListPopupWindowUtils.dismissDelayed(100);
                        }
                    });
                }
            }

            @Override
            public void onDismiss() {
                arrowUp.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                titleText.setTextColor(getResources().getColor(R.color.c1));
                // Hands the second adapter to the listener on every dismissal, whether or not a
                // child was picked.
                listSelectListener.onSecondListReady(secondAdapter);
            }
        });
    }

    /**
     * Affects only the down arrow; opening and closing a popup still toggles both arrows.
     */
    public void setImageArrowVisibility(int visibility) {
        arrowDown.setVisibility(visibility);
    }

    /**
     * The double-list handlers call this listener without a null check, so it must be non-null
     * before that popup opens.
     */
    public void setOnListItemClickListener(ListSelectListener selectListener) {
        this.listSelectListener = selectListener;
    }

    public interface ListSelectListener {
        public void onFirstListSelected(DoubleListPopAdapter listPopAdapter, int fatherPosition);

        public void onSecondListReady(DoubleListPopAdapter listPopAdapter);

        public void onBothListsSelected(int fatherPosition, int childPosition, TextView titleText);
    }

    public interface ItemSelectListener {
        public void onItemIdSelected(String itemId);
    }

    /**
     * Serves both panes of the double list. As an inner class, it reads the bar's secondLevelItems
     * and secondListView while drawing rows.
     */
    public class DoubleListPopAdapter extends BaseAdapter {
        /**
         * Row 0 is highlighted until setSelection changes it; -1 highlights no row.
         */
        private int selectIndex = 0;
        private Context context;
        private boolean isFirstList;
        private List<OptionItem> dataList;

        public DoubleListPopAdapter(Context context, boolean isFirstList, List<OptionItem> dataList) {
            this.context = context;
            this.isFirstList = isFirstList;
            this.dataList = dataList;
        }

        /**
         * Also replaces the bar's secondLevelItems, so the bar's checks and this adapter read the
         * same list.
         */
        public void setData(List<OptionItem> dataList) {
            this.dataList = dataList;
            secondLevelItems = this.dataList;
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
            TextView textView;
            // New rows get a 44dp height and 15sp text. First-list rows are centered; second-list
            // rows start after 30 pixels of left padding.
            if (convertView == null) {
                textView = new TextView(context);
                getResources().getDrawable(R.drawable.dk);
                textView.setHeight(DensityUtils.dpToPx(44));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTextColor(getResources().getColor(R.color.c1));
                if (isFirstList) {
                    textView.setGravity(Gravity.CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(30, 0, 0, 0);
                }
            } else {
                textView = (TextView) convertView;
            }
            if (dataList != null) {
                // Second-list rows append the item date in parentheses when it is non-null; for
                // example, name "X" with date "Y" shows "X (Y)".
                String key = dataList.get(position).getItemDate();

                if (isFirstList) {
                    textView.setText(dataList.get(position).getItemName());
                } else {
                    textView.setText((key == null) ? dataList.get(position).getItemName()
                            : dataList.get(position).getItemName() + " (" + key + ")");
                }
            }

            if (position == selectIndex) {
                // The selected first-list row also sets the second list's selector, chosen by
                // whether the second-level data starts with an item whose id is "-1".
                if (isFirstList) {
                    textView.setBackgroundResource(R.color.q);// 选中颜色
                    if (secondLevelItems.size() > 0) {
                        if (!secondLevelItems.get(0).getItemId().equals("-1")) {
                            secondListView.setSelector(R.drawable.cm);
                        } else {
                            secondListView.setSelector(R.drawable.ce);
                        }
                    }
                } else {
                    if (secondLevelItems.size() > 0) {
                        if (!secondLevelItems.get(0).getItemId().equals("-1")) {
                            textView.setTextColor(getResources().getColor(R.color.av));
                        } else {
                            textView.setBackgroundResource(R.color.i);
                        }
                    }
                }
            } else {
                if (isFirstList) {
                    textView.setBackgroundResource(R.color.i);// 未选中颜色
                } else {
                    textView.setTextColor(getResources().getColor(R.color.c1));
                }
            }

            return textView;
        }

        public void setSelection(int position) {
            selectIndex = position;
        }

        public int getSelection() {
            return selectIndex;
        }
    }
}
