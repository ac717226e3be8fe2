/*
 * Shows a clickable bar with the current selection and an arrow, and opens a popup through
 * PopupHelper to pick a new value. Callers first give data with setData for a single list or
 * setDoubleData for two linked lists. A click reaches a BarClickListener built with this bar, and
 * showPopup or showDoublePopup switch the arrow to its active image, color the text and hand the
 * data and callback objects to PopupHelper. The inner adapter renders rows of either list and
 * highlights one selected row.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.common.DensityUtil;
import com.hk515.common.PopupHelper;
import com.hk515.entity.TopOptionItem;
import com.hk515.patient.R;

import java.util.ArrayList;
import java.util.List;

public class TopOptionBar extends RelativeLayout {
    public TextView selectedText;
    ImageView arrowImage;
    ImageView arrowActiveImage;
    /**
     * Starts as an empty list; setData replaces it with the caller's list, which may be null.
     */
    List<TopOptionItem> items = new ArrayList<>();
    final List<Integer> selectedPositions = new ArrayList<>();
    TextSelectListener textSelectListener;
    DoubleListItemListener doubleListItemListener;
    private View anchorView;
    /**
     * Set only by setDoubleData, and only once both lists are non-null.
     */
    boolean hasData;

    List<TopOptionItem> firstList;
    List<TopOptionItem> secondList;
    int firstSelectedIndex;
    int secondSelectedIndex;
    PopupHelper popupHelper;

    public interface TextSelectListener {
        void onTextSelected(String text);
    }

    public TopOptionBar(Context context) {
        super(context);
        initView(context);
    }

    public TopOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopOptionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        popupHelper = new PopupHelper(context);
        // Inflates straight into this view, so the layout's children become children of this bar.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_top_option_bar_layout, this);
        selectedText = (TextView) findViewById(R.id.text_current_selected);
        arrowImage = (ImageView) findViewById(R.id.image_arrow);
        arrowActiveImage = (ImageView) findViewById(R.id.image_arrow_active);
        // The whole bar is the click target; BarClickListener receives this bar and the context.
        setOnClickListener(new BarClickListener(this,context));
    }

    public void setData(ArrayList<TopOptionItem> items, View anchorView, TextSelectListener listener) {
        this.items = items;
        this.anchorView = anchorView;
        this.textSelectListener = listener;
        // The label changes only for a non-empty list, showing its first item's name; a null or
        // empty list leaves the old label.
        if (this.items != null && this.items.size() > 0) {
            selectedText.setText(this.items.get(0).getItemName());
        }
    }

    public void setDoubleData(View anchorView, List<TopOptionItem> firstList, List<TopOptionItem> secondList, String selectText, DoubleListItemListener listener) {
        // If either list is null nothing is stored, not even the listener, and hasData keeps its
        // old value.
        if (firstList == null || secondList == null) return;
        this.doubleListItemListener = listener;
        this.firstList = firstList;
        this.secondList = secondList;
        this.anchorView = anchorView;
        selectedText.setText(selectText);
        hasData = true;
    }

    final void showPopup() {
        // This class never switches the arrows or the text color back.
        arrowImage.setVisibility(GONE);
        arrowActiveImage.setVisibility(VISIBLE);
        selectedText.setTextColor(getResources().getColor(R.color.main_color_blue_click));
        // Hands over the single list with both a first and a second list callback, each built with
        // this bar.
        popupHelper.showListPopup(getContext(), items, anchorView, new FirstListCallback(this), new SecondListCallback(this));
    }

    final void showDoublePopup(final Context context) {
        arrowImage.setVisibility(GONE);
        arrowActiveImage.setVisibility(VISIBLE);
        selectedText.setTextColor(getResources().getColor(R.color.main_color_blue_click));
        // Uses the passed context for both the popup and the callback, not this view's own
        // context.
        popupHelper.showLayoutPopup(context, anchorView, R.layout.popupwindow_double_list, new DoubleListCallback(this,context));
    }


    /**
     * Sets the same field as setDoubleData, so whichever call runs last wins.
     */
    public void setOnListItemClickListener(DoubleListItemListener listener) {
        this.doubleListItemListener = listener;
    }

    public interface DoubleListItemListener {
        void onItemSelected(int firstPosition, int secondPosition, TextView view);

        void onAdapterItemSelected(DoubleListPopAdapter adapter, int position);

        void onAdapterBound(DoubleListPopAdapter adapter);
    }

    /**
     * A non-static inner class, so each adapter belongs to one bar and can reach its resources and
     * secondList.
     */
    public class DoubleListPopAdapter extends BaseAdapter {
        private Context mContext;
        private List<TopOptionItem> dataList;
        private boolean isFirstList;
        /**
         * Starts at 0, so the first row is highlighted until setSelection is called.
         */
        private int SelectIndex = 0;

        public DoubleListPopAdapter(Context context, boolean isFirstList, List<TopOptionItem> dataList) {
            this.mContext = context;
            this.isFirstList = isFirstList;
            this.dataList = dataList;
        }

        public void setData(List<TopOptionItem> dataList) {
            this.dataList = dataList;
            // Also replaces the bar's secondList, even on an adapter made for the first list.
            secondList = dataList;
            this.notifyDataSetChanged();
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
            TextView item = null;
            // Height, text size, gravity and padding are set only on a new view, and recycled
            // views keep them; the first list centers its text, while the second gets 30 px of
            // left padding.
            if (convertView == null) {
                item = new TextView(mContext);
                getResources().getDrawable(R.drawable.shape_city_dep_selected);
                item.setHeight(DensityUtil.dip2px(44));
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                item.setTextColor(getResources().getColor(R.color.text_gray));
                if (isFirstList) {
                    item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setPadding(30, 0, 0, 0);
                }
            } else {
                item = (TextView) convertView;
            }

            if (dataList != null) {
                String itemDate = dataList.get(position).getItemDate();
                if (isFirstList) {
                    item.setText(dataList.get(position).getItemName());
                } else {
                    // Second-list rows add the date in brackets when present; for example, name A
                    // and date B give "A (B)".
                    item.setText(itemDate == null ? dataList.get(position).getItemName() : dataList.get(position).getItemName() + " (" + itemDate + ")");
                }
            }
            // Both branches set the background and either the drawable or the text color each
            // time, because a recycled view may still carry the look of another row.
            if (position == SelectIndex) {
                if (isFirstList) {
                    item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_city_dep_selected, 0, 0, 0);
                    item.setBackgroundResource(R.color.background_gray);
                } else {
                    item.setBackgroundResource(R.color.background_gray_click);
                    item.setTextColor(getResources().getColor(R.color.text_blue));
                }
            } else {
                if (isFirstList) {
                    item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_city_dep_not_selected, 0, 0, 0);
                    item.setBackgroundResource(R.color.background_white);
                } else {
                    item.setBackgroundResource(R.color.background_gray);
                    item.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }

            return item;
        }

        /**
         * Only stores the index; the list is not redrawn until the caller calls
         * notifyDataSetChanged.
         */
        public void setSelection(int position) {
            this.SelectIndex = position;
        }

        public int getSelection() {
            return SelectIndex;
        }
    }
}
