/*
 * Builds and shows PopupWindows for OptionItem lists, caller layouts and caller views, either
 * sliding them in or placing them below an anchor view. Every show method first calls the static
 * dismiss. The popup lives in one static field shared by all instances, so a new popup always
 * replaces the previous one. dismiss and dismissDelayed can close it from anywhere without an
 * instance. List popups use the inner PopupAdapter. A tap stores the row in the outer
 * selectedIndex, reports it through IndexCallback and redraws the list so the adapter can mark
 * that row. The layout popups forward creation and dismissal to a PopupCallback.
 */
package com.hk515.patient.common.view.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.entity.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的PopupList对话框
 */
public class ListPopupWindowUtils {
    /**
     * Shared by all instances and replaced by each show method; dismiss sets it to null after
     * closing it.
     */
    public static PopupWindow popupWindow;
    private PopupAdapter listAdapter;
    private PopupAdapter pickerAdapter;
    private ListView listView;
    private ListView pickerListView;
    private Context mContext;
    /**
     * Read by PopupAdapter.getView to mark the selected row; it starts at 0, so the first row
     * looks selected until a tap or setSelectedIndex changes it.
     */
    private int selectedIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public ListPopupWindowUtils(Context mContext) {
        this.mContext = mContext;
    }

    /** Height of the list popup (showListPopup); -1 (the default) fills the screen. */
    private int maxHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    // 显示从底部弹出PopuList
    public void showListPopupWithTick(View v, List<?> list, final IndexCallback indexCallback,boolean showTick) {
        // Closes any popup already showing, even one opened by another instance, before this one
        // is built.
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) layoutInflater.inflate(R.layout.f1, null);
        // The popup fills the screen, and the translucent background set below covers the area
        // around the list.
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A touch that reaches the root view itself, rather than being consumed by a child such as
        // the list, closes the popup; returning false lets the event continue.
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        listView = (ListView) layoutView.findViewById(R.id.a3w);
        // With ticks on, the aey view in the layout is recolored to c1.
        if (showTick)
        ((TextView) layoutView.findViewById(R.id.aey)).setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.c1));
        // A null list leaves the ListView without an adapter, so an empty popup is shown.
        if (list != null) {
            listAdapter = new PopupAdapter(list,true,showTick);
            listView.setAdapter(listAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // X stays at 0; Y starts one own height below its place (1.0 of self) and slides up to 0
        // over 300 ms.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        ta.setDuration(300);
        layoutView.startAnimation(ta);
        // Placed at the bottom of the window that holds v; v is used only to find that window.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // selectedIndex is set before notifyDataSetChanged so the redraw marks the new
                // row; the popup stays open after a tap.
                selectedIndex = position;
                indexCallback.onIndexChanged(position);
                listAdapter.notifyDataSetChanged();
            }
        });
    }
    // 显示从底部弹出PopuList
    public void showListPopup(View v, List<?> list, final IndexCallback indexCallback) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) layoutInflater.inflate(R.layout.f1, null);
        // Unlike the tick variant, the height is maxHeight; set to 600 px, the popup is 600 px
        // tall and anchored at the bottom.
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                maxHeight);
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        listView = (ListView) layoutView.findViewById(R.id.a3w);
        if (list != null) {
            // No tick here, so the adapter marks the selected row by text color alone.
            listAdapter = new PopupAdapter(list,true);
            listView.setAdapter(listAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        ta.setDuration(300);
        layoutView.startAnimation(ta);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedIndex = position;
                indexCallback.onIndexChanged(position);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /** The list with one more row, action, at its end; the callback gets list.size() for it. */
    public void showWithAction(View v, List<? extends OptionItem> list, String action, IndexCallback indexCallback) {
        // Copying into a new list leaves the caller's list unchanged; for three items, the action
        // row gets index 3.
        List<OptionItem> rows = new ArrayList<OptionItem>(list);
        rows.add(new OptionItem("", action));
        showListPopup(v, rows, indexCallback);
    }

    /** A view of the caller's own (a picker) sliding up from the bottom. */
    public void showContent(View parent, View contentView) {
        dismiss();
        // The caller's view is used as given, and no touch listener is added to it here.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        ta.setDuration(300);
        contentView.startAnimation(ta);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The mContext parameter shadows the field; on API 24 and above it is cast to Activity, so it
     * must be one there.
     */
    public void showPickerPopup(Context mContext, List<?> list, View parent, final IndexCallback indexCallback,
                                final PopupCallback popupCallback) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) layoutInflater.inflate(R.layout.f3, null);
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        pickerListView = (ListView) layoutView.findViewById(R.id.a3w);
        // More than five rows fixes the list height at 220 dp, converted by UiUtil.dpToPx; five or
        // fewer keep the layout's own height.
        if (list.size()>5) {
            RelativeLayout.LayoutParams param =  new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,UiUtil.dpToPx(220));
            pickerListView.setLayoutParams(param);
        }
        if (list != null) {
            // isBottom is false, so labels keep their layout gravity and selection is marked
            // through the outer selectedIndex.
            pickerAdapter = new PopupAdapter(list, false);
            pickerListView.setAdapter(pickerAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Slides down from one own height above (-1.0 of self) over 500 ms.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        ta.setDuration(500);
        layoutView.startAnimation(ta);
        // Forwarded every time the popup closes, including through the static dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupCallback.onDismiss();
            }
        });
        // On API 24 and above the popup is placed at y = anchor top in window + anchor height; an
        // anchor at y 200 with height 48 puts it at 248. Older versions use showAsDropDown
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


            int[] pos = new int[2];
            parent.getLocationInWindow(pos); //获取在当前窗体内的绝对坐标
            popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.NO_GRAVITY, 0, pos[1] + parent.getHeight());


        } else {
            popupWindow.showAsDropDown(parent);
        }

        pickerAdapter.getSelectIndex();
        pickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {


                pickerAdapter.setSelectIndex(postion);


                    // The outer index drives row marking in getView; the popup stays open after a
                    // pick.
                    selectedIndex = postion;
                    indexCallback.onIndexChanged(postion);
                    pickerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inflates the caller's layout full screen, slides it down over 500 ms, and positions it below
     * parent the same way as showPickerPopup.
     */
    public void showLayoutPopup(Context mContext,View parent, int layoutId, final PopupCallback popupCallback) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) layoutInflater.inflate(layoutId, null);
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // Called before the popup is shown, so the caller can bind views in the inflated layout
        // first.
        popupCallback.onViewCreated(layoutView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        ta.setDuration(500);
        layoutView.startAnimation(ta);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupCallback.onDismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


            int[] pos = new int[2];
            parent.getLocationInWindow(pos); //获取在当前窗体内的绝对坐标
            popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.NO_GRAVITY, 0, pos[1] + parent.getHeight());

        } else {
            popupWindow.showAsDropDown(parent);
        }
    }

    /**
     * Same as showLayoutPopup but with no slide animation.
     */
    public void showLayoutPopupNoAnimation(Context mContext, View parent, int layoutId, final PopupCallback popupCallback) {
        dismiss();
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) layoutInflater.inflate(layoutId, null);
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        popupCallback.onViewCreated(layoutView);
        popupWindow.setFocusable(true);
        // Style 0 turns off the window's enter and exit animation.
        popupWindow.setAnimationStyle(0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupCallback.onDismiss();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


            int[] pos = new int[2];
            parent.getLocationInWindow(pos); //获取在当前窗体内的绝对坐标
            popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.NO_GRAVITY, 0, pos[1] + parent.getHeight());

        } else {
            popupWindow.showAsDropDown(parent);
        }

    }

    /**
     * Acts only when a popup is showing; a popup that is not showing is left in the field, and any
     * exception thrown while closing is ignored.
     */
    public static void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
                popupWindow = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Built with the no-argument constructor when the class is initialized, so it binds to that
     * thread's Looper; any message simply calls dismiss.
     */
    private static Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismiss();
        }
    };


    /**
     * The check happens now, but delivery calls dismiss on whatever popup is current then; after
     * dismissDelayed(300), a new popup shown at 100 ms is closed at 300 ms.
     */
    public static void dismissDelayed(long delay) {
        if (popupWindow != null && popupWindow.isShowing()) {
            Message message = Message.obtain();

            dismissHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Caches a row's label and tick views on the recycled row view.
     */
    class ViewHolder {
        public TextView label;
        public ImageView tickIcon;
    }

    /**
     * Accepts any List, but getView casts each element to OptionItem.
     */
    public class PopupAdapter extends BaseAdapter {
        private List mDatas;
        private int selectIndex;
        /**
         * True centers labels on new row views and enables the special handling of row 0.
         */
        private boolean isBottom;
        private boolean showTick;
        /**
         * Set only by the three-argument constructor; value 1 makes row 0 show the highlighted
         * text, and any other value shows the plain name.
         */
        private int listType;

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        public PopupAdapter(List datas, boolean isBottom) {
            mDatas = datas;
            this.isBottom = isBottom;
        }

        public PopupAdapter(List datas, boolean isBottom, int listType) {
            mDatas = datas;
            this.isBottom = isBottom;
            this.listType = listType;
        }

        public PopupAdapter(List list, boolean b, boolean showTick) {
            mDatas = list;
            isBottom = b;
            this.showTick = showTick;
        }


        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are inflated only when there is none to recycle; the centered gravity is
            // applied at creation and kept on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.e6, null);
                holder.label = (TextView) convertView.findViewById(R.id.a0v);
                if (isBottom) {
                    holder.label.setGravity(Gravity.CENTER);
                }
                holder.tickIcon = (ImageView) convertView.findViewById(R.id.a0w);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every element must be an OptionItem, or the cast throws.
            OptionItem item = (OptionItem) getItem(position);
            holder.label.setText((item).getItemName());
            if (showTick)
                holder.label.setGravity(Gravity.CENTER);
            // Non-bottom lists: the selected row gets the tick when ticks are on, otherwise color
            // av; the other rows hide the tick or take color state list cl.
            if (!isBottom) {

                if (selectedIndex ==  position) {
                    if (showTick) {
                        holder.tickIcon.setVisibility(View.VISIBLE);}
                    else
                        holder.label.setTextColor(mContext.getResources().getColor(R.color.av));
                } else
                {if (showTick)
                    holder.tickIcon.setVisibility(View.GONE);
                else holder.label.setTextColor(mContext.getResources().getColorStateList
                        (R.color.cl));}
            } else {
                // Row 0 of a bottom list formats string b9 with its name and passes highlight the
                // span from the name length to the full length; a 3-char name in a 10-char result
                // gives 3 to 10. The selection block below runs afterward and sets the text color
                // again.
                if (position == 0){
                    String searchresult = ((OptionItem) getItem(position)).getItemName();
                    String String = mContext.getResources().getString(R.string.b9);
                    String formatString = String.format(String, searchresult);
                    CharSequence charSequence = StringUtils.highlight(formatString,
                            mContext.getResources().getColor(R.color.av), searchresult.length(),
                            formatString.length());
                    holder.label.setTextColor(mContext.getResources().getColor(R.color.bz));

                    holder.label.setText(listType==1?charSequence:searchresult);
                }
                if(selectedIndex == position) {
                    if (showTick)
                        holder.tickIcon.setVisibility(View.VISIBLE);
                    else
                        holder.label.setTextColor(mContext.getResources().getColor(R.color.av));
                }
               else {
                    if (showTick)
                        holder.tickIcon.setVisibility(View.GONE);
                    else
                    holder.label.setTextColor
                            (mContext.getResources().getColorStateList(R.color.cl));}
                    // With ticks on, every bottom row ends up with color c1, and only the tick
                    // icon shows the selection.
                    if (showTick)
                        holder.label.setTextColor
                                (BaseApplication.getInstance().getResources().getColor(R.color.c1));
                }

            return convertView;
        }

    }
}
