/*
 * Shows popups over a dimmed background: a bottom list, a list dropped below an anchor view, or
 * any layout dropped the same way, each with a slide-in animation. All instances share one static
 * popupWindow. showBottomList, showDropDownList and showCustomPopup first dismiss whatever popup
 * is stored there, and the static dismiss or dismissDelayed can close it from anywhere. The inner
 * PopupAdapter draws OptionItem rows and marks the row whose position equals the outer
 * selectedIndex; item clicks update that index and then ask the adapter to redraw.
 */
package com.hk515.patient.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.entity.OptionItem;

import java.util.List;

public class ListPopupWindowUtils {

    /**
     * Static, so a popup opened by one instance can be closed by another instance or by the static
     * methods; only the most recently stored popup is reachable.
     */
    public static PopupWindow popupWindow;

    private Context context;
    private PopupAdapter bottomAdapter;
    private PopupAdapter dropDownAdapter;

    /**
     * Read by getView of every adapter this instance creates; set it before showing a list to
     * preselect a row, and clicks overwrite it.
     */
    private int selectedIndex;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Caches the row's title and tick views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView title;
        public ImageView tickIcon;
    }

    public ListPopupWindowUtils(Context context) {
        this.context = context;
    }

    /**
     * Wraps a caller-built view in a full-screen popup at the bottom of the parent's window;
     * unlike the other show methods, it does not dismiss an earlier popup first.
     */
    public void showAtBottom(View parentView, View contentView) {
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // ARGB translucent black fills the full-screen popup and dims the screen behind the
        // content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        // Y moves from one own height below to 0, so the content slides up into place over 300 ms;
        // X stays at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        contentView.startAnimation(translateAnimation);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private ListView listView;

    /**
     * Inflates layout f1 full-screen and fills its list with a bottom-style PopupAdapter. A
     * selection is reported through the listener, and the popup stays open after a click.
     */
    public void showBottomList(View parentView, List<?> dataList, final ItemSelectListener itemSelectListener) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.f1, null);

        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A touch listener on the root fires for touches no child consumes, such as on the dimmed
        // area around the list, and closes the popup; returning false leaves the event unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });
        listView = (ListView) rootView.findViewById(R.id.a3w);
        // A null list leaves the ListView without an adapter.
        if (dataList != null) {
            bottomAdapter = new PopupAdapter(dataList, true);
            listView.setAdapter(bottomAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        rootView.startAnimation(translateAnimation);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // selectedIndex is set before notifyDataSetChanged so that the redraw highlights
                // the clicked row.
                selectedIndex = position;
                itemSelectListener.onItemSelected(position);
                bottomAdapter.notifyDataSetChanged();
            }
        });
    }

    private ListView dropDownListView;

    /**
     * The context argument inflates the layout, while adapter rows inflate with the constructor's
     * context. The popup wraps its content height, opens below parentView, and runs
     * callback.onDismiss whenever it closes.
     */
    public void showDropDownList(Context context, List<?> dataList, View parentView, final ItemSelectListener listener, final PopupCallback callback) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.f3, null);

        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });
        dropDownListView = (ListView) rootView.findViewById(R.id.a3w);
        // More than five options caps the list at 220dp so it scrolls. A null list skips this.
        if (dataList != null && dataList.size() > 5) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(220));
            dropDownListView.setLayoutParams(layoutParams);
        }
        if (dataList != null) {
            dropDownAdapter = new PopupAdapter(dataList, false);
            dropDownListView.setAdapter(dropDownAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        // Y starts at minus one own height, so the list slides down from above over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        rootView.startAnimation(translateAnimation);

        // Runs on every close, including one caused by the static dismiss inside a later show
        // call.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onDismiss();
            }
        });
        popupWindow.showAsDropDown(parentView);
        if (dropDownAdapter != null) {
            dropDownAdapter.getSelectIndex();
        }

        // The adapter's own selectIndex is kept in step, but getView highlights rows by the outer
        // selectedIndex.
        dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dropDownAdapter.setSelectIndex(position);
                selectedIndex = position;
                listener.onItemSelected(position);
                dropDownAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Inflates any layout and lets the caller bind its views through onViewInflated before showing
     * it. It then drops the layout below parentView, with the popup requested at full width and
     * height.
     */
    public void showCustomPopup(Context context, View parentView, int layoutId, final PopupCallback callback) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(layoutId, null);

        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });

        callback.onViewInflated(rootView);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        rootView.startAnimation(translateAnimation);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onDismiss();
            }
        });
        popupWindow.showAsDropDown(parentView);
    }


    /**
     * Does nothing when no popup is stored or it is already hidden; the field is cleared only
     * after a visible popup is dismissed.
     */
    public static void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Handler() binds to the Looper of the thread that first loads this class, so that thread must
     * have a Looper, normally the main thread.
     */
    private static Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    /**
     * Schedules a close only if a popup is showing now. When the message arrives, dismiss closes
     * whatever popup is stored at that moment, which may be a newer one.
     */
    public static void dismissDelayed(long delayMillis) {
        if (popupWindow != null && popupWindow.isShowing()) {
            Message message = Message.obtain();
            dismissHandler.sendMessageDelayed(message, delayMillis);
        }
    }


    /**
     * Inner class, so it reads the outer context for inflation and colors and the outer
     * selectedIndex for highlighting. isBottom picks bottom-list styling, showTick swaps color
     * highlighting for a tick icon, and listType 1 changes the first bottom row's label. Each
     * constructor leaves the options it does not take at false or 0.
     */
    public class PopupAdapter extends BaseAdapter {

        private List mDatas;
        private int selectIndex;
        private boolean isBottom;

        private boolean showTick;

        private int listType;

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        public PopupAdapter(List mDatas, boolean isBottom) {
            this.mDatas = mDatas;
            this.isBottom = isBottom;
        }

        public PopupAdapter(List mDatas, boolean isBottom, int listType) {
            this.mDatas = mDatas;
            this.isBottom = isBottom;
            this.listType = listType;
        }

        public PopupAdapter(List mDatas,boolean isBottom,boolean showTick) {
            this.mDatas = mDatas;
            this.isBottom=isBottom;
            this.showTick = showTick;
        }

        @Override
        public int getCount() {
            // The show methods create an adapter only for a non-null list.
            return mDatas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDatas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Every item must be an OptionItem, because getItem's result is cast. Gravity is centered
         * when a row is created for bottom lists, and on every bind when showTick is set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.e6, null);
                holder.title = (TextView) convertView.findViewById(R.id.a0v);
                if (isBottom) {
                    holder.title.setGravity(Gravity.CENTER);
                }
                holder.tickIcon = (ImageView) convertView.findViewById(R.id.a0w);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OptionItem item = (OptionItem) getItem(position);
            holder.title.setText(item.getItemName());
            if(showTick) {
                holder.title.setGravity(Gravity.CENTER);
            }
            // Both branches set the tick or the color explicitly, because a recycled row may still
            // carry the previous row's highlight.
            if (!isBottom) {
                if (selectedIndex == position) {
                    if(showTick) {
                        holder.tickIcon.setVisibility(View.VISIBLE);
                    }else {
                        holder.title.setTextColor(context.getResources().getColor(R.color.av));
                    }
                } else {
                    if(showTick)
                        holder.tickIcon.setVisibility(View.GONE);
                    else
                        holder.title.setTextColor(context.getResources().getColorStateList(R.color.cl));
                }
            } else {
                // The first bottom row gets text color bz. When listType is 1, it shows string b9
                // formatted with the item name and passed to StringUtils.colorText with the name's
                // length and the text's length; otherwise it shows the plain name.
                if (position == 0) {

                    String hospital = ((OptionItem) getItem(position)).getItemName();
                    String allName = String.format(context.getResources().getString(R.string.b9), hospital);
                    CharSequence spannableStringBuilder = StringUtils.colorText(allName, context.getResources().getColor(R.color.av), hospital.length(), allName.length());
                    holder.title.setTextColor(context.getResources().getColor(R.color.bz));
                    holder.title.setText(listType != 1 ? hospital : spannableStringBuilder);
                }
                // Runs after the position 0 block, so a selected first row without ticks ends up
                // with color av instead of bz.
                if (selectedIndex == position) {
                    if(showTick){
                        holder.tickIcon.setVisibility(View.VISIBLE);
                    }else{
                        holder.title.setTextColor(context.getResources().getColor(R.color.av));
                    }

                } else {
                    if(showTick){
                        holder.tickIcon.setVisibility(View.GONE);
                    }else{
                        holder.title.setTextColor(context.getResources().getColorStateList(R.color.cl));
                    }
                }
            }
            return convertView;
        }
    }

}
