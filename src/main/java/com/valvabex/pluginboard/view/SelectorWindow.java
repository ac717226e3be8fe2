/*
 * Shows a full-screen, dimmed overlay window with a white panel pinned to its bottom edge. The
 * panel holds an optional title row and a single-choice list of strings. Callers build it in
 * steps: construct it, optionally call setCurrentSelected and showTitle, choose a body with
 * setLayoutType, then call showWindow to add the container through WindowManager. Both body types
 * share two fields: mCurrentSelected is the index marked when rows are bound, and
 * mCurrentSelectedView is the row now drawn as selected. A tap on a row moves the selection,
 * reports the zero-based position to the OnSelectedChangedListener and removes the window. A click
 * that reaches the container, or a released back key, also removes it.
 */
package com.valvabex.pluginboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvabex.spileboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局选择器window，可以单选
 */

public class SelectorWindow {

    /**
     * 子布局为list
     */
    public static final int LAYOUT_LIST_SINGLE = 0;
    /**
     * 子布局为linear
     */
    public static final int LAYOUT_LINEAR_SINGLE = 1;

    private WindowManager mWindowManager;
    private Context mContext;
    private FrameLayout mWindowContainer;
    private LinearLayout mContentLayout;
    private TextView mTitleView;
    private OnSelectedChangedListener mOnSelectedChangedListener;
    private LinearLayout mTitleLayout;
    /**
     * The row now drawn as selected. bindItemView sets it when it binds the marked index, and each
     * tap replaces it, so the next tap can clear the old row first. It is null until a row is
     * bound at that index or tapped.
     */
    private View mCurrentSelectedView;
    /**
     * The index marked as selected when rows are bound. It defaults to 0, so the first row starts
     * selected unless setCurrentSelected changes it. An index outside the list marks no row.
     */
    private int mCurrentSelected = 0;

    /**
     * Builds the view tree once; nothing appears on screen until showWindow adds mWindowContainer.
     */
    public SelectorWindow(Context context){
        this.mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Subclassed only to catch the back key. computeFlags leaves the window focusable, so key
        // events reach this container.
        mWindowContainer = new FrameLayout(mContext){
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                boolean handled = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Without dispatcher state the key cannot be tracked, so it gets default
                    // handling and does not hide the window.
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state == null) {
                        handled = super.dispatchKeyEvent(event);
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        // Track the back key on down; the window is hidden
                        // once the matching up event arrives.
                        state.startTracking(event, this);
                        handled = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && state.isTracking(event) && !event.isCanceled()) {
                        hideWindow();
                        handled = true;
                    } else {
                        handled = super.dispatchKeyEvent(event);
                    }
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
                return handled;
            }
        };
        // The dim layer behind the panel is an ARGB colour with partial alpha, so the screen below
        // shows through.
        mWindowContainer.setBackgroundColor(0x903D3D3D);
        // Any click that reaches the container hides the window. The panel, the title row and the
        // close icon have no click listeners, so clicks on them bubble up here too.
        mWindowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWindow();
            }
        });
        mContentLayout = new LinearLayout(mContext);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity.BOTTOM pins the panel to the bottom edge, and WRAP_CONTENT lets its height
        // follow the title and body added later.
        lp.gravity = Gravity.BOTTOM;
        // The animation is attached rather than started, so it runs when the panel is first drawn
        // after showWindow.
        Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.paf_input_method_enter);
        mContentLayout.setAnimation(ani);
        mWindowContainer.addView(mContentLayout,lp);
    }

    /**
     * Appends a body below any title already added; calling it twice shows two bodies.
     * LAYOUT_LINEAR_SINGLE builds every row at once. Any other value, including
     * LAYOUT_LIST_SINGLE, uses the adapter-backed ListView.
     */
    public void setLayoutType(int layoutType, List<String> list){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the left margin is set, 10dp converted by screen density and truncated by the int
        // cast; at density 2.0 that gives 20 px.
        lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()),0,0,0);
        switch (layoutType){
            case LAYOUT_LINEAR_SINGLE:
                mContentLayout.addView(createLinearView(list),lp);
                break;
            case LAYOUT_LIST_SINGLE:
            default:
                mContentLayout.addView(createListView(list),lp);
                break;
        }
    }

    /**
     * Builds the title row on the first call and reuses it afterwards; later calls only change the
     * text.
     */
    public void showTitle(String title){
        if (mTitleLayout == null){
            mTitleLayout = new LinearLayout(mContext);
            mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
            mTitleView = new TextView(mContext);
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mTitleView.setTextAppearance(mContext, android.R.style.TextAppearance_Holo_Widget_ActionBar_Title);
            }
            mTitleView.setTextColor(Color.BLACK);
            ImageView closeImage = new ImageView(mContext);
            closeImage.setImageResource(R.drawable.paf_ic_close);
            closeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Zero width with weight 1 gives the title all the space the close icon leaves, and
            // the single-line END ellipsis trims any text that still does not fit.
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            tlp.weight = 1;
            mTitleLayout.addView(mTitleView, tlp);

            tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            tlp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,mContext.getResources().getDisplayMetrics());
            mTitleLayout.addView(closeImage,tlp);
        }
        // Inserts the row and its separator only while the row is detached, so repeated calls do
        // not stack titles. Indices 0 and 1 place them above a body that setLayoutType may already
        // have added.
        if(mTitleLayout.getParent() == null){
            // A fixed height of 48dp; at density 3.0 this is 144 px.
            int titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,48,mContext.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,titleHeight);
            mContentLayout.addView(mTitleLayout,0,tlp);

            View lineView = new View(mContext);
            lineView.setBackgroundColor(Color.LTGRAY);
            // The height is a literal 1 px, not dp, so the line stays one pixel thick at every
            // density.
            tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            mContentLayout.addView(lineView,1,tlp);
        }
        mTitleView.setText(title);
    }

    /**
     * Adds the container as a full-screen window with a null token. Unlike hideWindow, nothing
     * here checks whether the container is already attached.
     */
    public void showWindow(){
        WindowManager.LayoutParams wlp = createPopupLayout(null);
        mWindowManager.addView(mWindowContainer,wlp);
    }

    private void hideWindow(){
        // Removes the container at once, with no exit animation. Does nothing once it is already removed.
        if (mWindowContainer.getParent() == null) {
            return;
        }
        mWindowManager.removeViewImmediate(mWindowContainer);
    }

    /**
     * Full-screen translucent params anchored top-left with zero offsets, so the container covers
     * the screen and its own layout positions the panel. softInputMode asks for the keyboard to
     * stay hidden when the window gains focus.
     */
    private WindowManager.LayoutParams createPopupLayout(IBinder token) {
        android.view.WindowManager.LayoutParams p = new android.view.WindowManager.LayoutParams();
        p.gravity = Gravity.START | Gravity.TOP;
        p.x = 0;
        p.y = 0;
        p.format = PixelFormat.TRANSLUCENT;// 支持透明
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        p.flags = computeFlags(p.flags);
        p.token = token;
        // Labels the window with this object's hash code in hex.
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));
        return p;
    }

    /**
     * Clears every flag in the mask, then sets ALT_FOCUSABLE_IM and WATCH_OUTSIDE_TOUCH. With
     * FLAG_NOT_FOCUSABLE cleared, the window takes focus and key events, which the back-key
     * handling needs. ALT_FOCUSABLE_IM on a focusable window keeps it from working with the input
     * method. createPopupLayout starts from 0, so the result is exactly those two flags.
     */
    private int computeFlags(int curFlags) {
        curFlags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return curFlags;
    }

    /**
     * Adapter-backed body. SelectorAdapter.getView creates and binds rows lazily, so the marked
     * row is found when it is first bound, not here.
     */
    private View createListView(List<String> data){
        ListView listView = new ListView(mContext);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new SelectorAdapter(data));
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        // Shades a row while it is pressed and is transparent otherwise; the row's icon shows the
        // selection.
        listView.setSelector(buildSelectorDrawable());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dispatchSetSelected passes the state only to the row's children. The icon
                // changes, but the row view itself is not marked selected.
                if(mCurrentSelectedView != null){
                    ((ViewGroup)mCurrentSelectedView).dispatchSetSelected(false);
                }
                mCurrentSelectedView = view;
                ((ViewGroup)mCurrentSelectedView).dispatchSetSelected(true);
                if (mOnSelectedChangedListener != null){
                    mOnSelectedChangedListener.onSelectedChanged(position);
                }
                // The list hides at once, unlike the linear body, which waits briefly.
                hideWindow();
            }
        });
        return listView;
    }

    /**
     * Eager body: every row is created and bound here, so setCurrentSelected must be called before
     * setLayoutType for the marked row to appear. RadioGroup serves only as a vertical layout with
     * middle dividers; its radio checking does not apply to these plain layout rows.
     */
    private View createLinearView(List<String> data){
        RadioGroup linearView = new RadioGroup(mContext);
        linearView.setDividerDrawable(buildLineDrawable());
        linearView.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
        linearView.setOrientation(LinearLayout.VERTICAL);
        final int size = data.size();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < size; i++) {
            //创建
            View view = createItemView();
            //绑定数据
            bindItemView((ViewGroup) view,data.get(i),i);
            //选中事件
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCurrentSelectedView != null){
                        // setSelected on a row also selects its children, so the icon switches
                        // state.
                        mCurrentSelectedView.setSelected(false);
                    }
                    mCurrentSelectedView = v;
                    mCurrentSelectedView.setSelected(true);
                    if (mOnSelectedChangedListener != null){
                        mOnSelectedChangedListener.onSelectedChanged(position);
                    }
                    // The 120 ms delay keeps the new selection on screen briefly before the window
                    // closes. If another tap already closed it, hideWindow's parent check makes
                    // this call do nothing.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideWindow();
                        }
                    },120);
                }
            });
            linearView.addView(view,lp);
        }
        return linearView;
    }

    /**
     * Divider for the linear body: a filled rectangle 1 px tall. The 100 px width is only
     * intrinsic; the group sets the divider's width when it draws it.
     */
    private Drawable buildLineDrawable(){
        Shape line = new RectShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(line);
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.setIntrinsicWidth(100);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(0x7FE2E2E2);
        return shapeDrawable;
    }

    /**
     * Replaces any earlier listener. Passing null stops reporting, because both bodies check for
     * null before calling it.
     */
    public void listenSelectedChanged(OnSelectedChangedListener listener){
        this.mOnSelectedChangedListener = listener;
    }

    /**
     * Only sets the index that bindItemView reads; rows already bound keep their state.
     */
    public void setCurrentSelected(int currentSelected){
        this.mCurrentSelected = currentSelected;
    }

    /**
     * Both states share the 54dp intrinsic size. The ListView sets the selector's bounds to the
     * row it covers.
     */
    private Drawable buildSelectorDrawable() {

        //选中态的尺寸
        final int insetSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, mContext.getResources().getDisplayMetrics());


        StateListDrawable stateListDrawable = new StateListDrawable();
        //按下态
        Shape insetShape = (new RectShape());
        insetShape.resize(insetSize, insetSize);
        ShapeDrawable insetRect = new ShapeDrawable(insetShape);
        insetRect.setIntrinsicHeight(insetSize);
        insetRect.setIntrinsicWidth(insetSize);
        insetRect.getPaint().setStyle(Paint.Style.FILL);
        insetRect.getPaint().setColor(0x7FE2E2E2);

        // Added before the empty default below, because StateListDrawable uses the first matching
        // entry and an empty state set matches every state; in the other order, the pressed shade
        // would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, insetRect);

        //透明
        Shape shape = (new RectShape());
        shape.resize(insetSize, insetSize);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.setIntrinsicHeight(insetSize);
        shapeDrawable.setIntrinsicWidth(insetSize);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(0x00000000);
        //默认态
        stateListDrawable.addState(new int[]{}, shapeDrawable);
        return stateListDrawable;
    }

    /**
     * Builds a row with the title at child 0, which bindItemView reads, and the icon at child 1,
     * both centred vertically.
     */
    private View createItemView(){
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(mContext);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.weight = 1;
        linearLayout.addView(title,tlp);
        ImageView select = new ImageView(mContext);
        // The icon takes the row's selected state, which setSelected and dispatchSetSelected pass
        // down to it.
        select.setImageResource(R.drawable.paf_selector_card_type);
        tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,mContext.getResources().getDisplayMetrics());
        tlp.setMargins(margin,margin,margin,margin);
        linearLayout.addView(select,tlp);
        return linearLayout;
    }

    /**
     * Marks the row selected only when its position equals mCurrentSelected, and records it in
     * mCurrentSelectedView so the first tap can clear it. Rows at other positions are set
     * unselected, which also resets a recycled list row.
     */
    private void bindItemView(ViewGroup parent,String data,int position){
        if(position == mCurrentSelected){
            mCurrentSelectedView = parent;
        }
        parent.setSelected(position == mCurrentSelected);
        ((TextView)parent.getChildAt(0)).setText(data);
    }

    private class SelectorAdapter extends BaseAdapter{

        /**
         * The adapter keeps its own copy, so changes to the caller's list after setLayoutType do
         * not reach the ListView.
         */
        private final List<String> mData = new ArrayList<>();

        public SelectorAdapter(List<String> data) {
            this.mData.addAll(data);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {
            // Positions past the end return null instead of throwing.
            return position < mData.size() ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when the ListView offers one and creates a new row otherwise.
            // Binding runs in both cases, so the text and selected state are always reset.
            if (view == null){
                view = createItemView();
            }
            ViewGroup container = ((ViewGroup)view);
            bindItemView(container,getItem(position),position);
            return view;
        }
    }

    /**
     * Receives the zero-based position of the tapped row before the window is hidden.
     */
    public interface OnSelectedChangedListener{
        void onSelectedChanged(int selected);
    }
}
