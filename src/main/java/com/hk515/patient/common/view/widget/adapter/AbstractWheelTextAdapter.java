/*
 * Builds wheel item views that show text. getItem reuses or creates a view, finds its TextView and
 * fills it from the subclass's getItemText, returning null for indexes outside 0 to
 * getItemsCount() - 1. Layout ids also act as switches: -1 makes a bare TextView that
 * configureTextView styles, 0 makes no view, and any other value is inflated. A textViewResourceId
 * of 0 means the item view itself is the TextView; any other value is looked up inside it.
 */
package com.hk515.patient.common.view.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk515.patient.common.utils.log.AppLogger;

/**
 * 文本适配器抽象类，文本就存在与TextView上。
 */
public abstract class AbstractWheelTextAdapter extends BaseWheelAdapter {

    protected Context context;

    /**
     * item的布局id
     */
    protected int itemResource;

    // 显示消息的text view资源id
    protected int textViewResourceId;

    /**
     * 空白项的布局id
     */
    protected int emptyItemResource;

    /**
     * LayoutInflater
     */
    protected LayoutInflater inflater;

    /**
     * ARGB colour with full alpha. Only configureTextView applies it, so only views built for id
     * -1 get it.
     */
    private int textColor;

    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels.
     */
    private int textSize;

    /**
     * Constructor
     *
     * @param context the current context
     * @param itemResource item布局资源id；如果为-1则创建默认TextView，通过getItemText()获取数据
     * @param textViewResourceId item布局里面资源id
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource,int textViewResourceId) {
        textColor = 0xFF585858;
        textSize = 18;
        this.context = context;
        this.itemResource = itemResource;
        this.textViewResourceId = textViewResourceId;
        // Used by createView for every layout id other than the -1 and 0 switches.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // With 5 items, indexes 0 to 4 get a view; -1 or 5 return null instead of throwing.
        if (index >= 0 && index < getItemsCount()) { //对item有限制
            if (convertView == null) {
                // A passed-in convertView is reused as is, so only its text changes.
                convertView = createView(itemResource, parent); //使用固定资源的layout
            }
            TextView textView = getTextView(convertView, textViewResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index); //获取index位的文本
                // Null text is shown as an empty string, so a reused view never keeps the previous
                // item's text.
                textView.setText(text == null ? "" : text);
                // Inflated layouts keep their own styling; only the -1 fallback TextView is styled
                // here.
                if (itemResource == -1) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(emptyItemResource, parent);
        }
        // The instanceof check keeps the cast from failing when a reused convertView is not a
        // TextView.
        if (emptyItemResource == -1 && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }

        return convertView;
    }

    /**
     * 配置文本颜色，样式
     *
     * @param view the text view
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setLines(1);
    }

    /**
     * 从view获取TextView对象
     *
     * @param view TextView对象或者此对象的布局(之下)
     * @param textViewResourceId TextView的资源id
     * @return TextView 获取的视图对象
     */
    protected TextView getTextView(View view, int textViewResourceId) {
        TextView text;
        try {
            // With id 0, a view that is not itself a TextView gives null, and getItem then skips
            // setting text.
            if (textViewResourceId == 0 && view instanceof TextView) {
                text = (TextView) view;
            } else if (textViewResourceId != 0) {
                text = (TextView) view .findViewById(textViewResourceId);
            } else {
                text = null;
            }
        } catch (ClassCastException e) {
            // A view found by id that is not a TextView fails the cast; it is logged and rethrown
            // as IllegalStateException with the cause kept.
            AppLogger.e("You must supply a resource ID for a TextView");
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    /**
     * Creates a view from resource
     *
     * @param itemResource the resource to load
     * @param parent the parent view
     * @return the created view
     */
    protected View createView(int itemResource, ViewGroup parent) {
        View view;
        switch (itemResource) {
            case -1:
                view = new TextView(context);
                break;
            case 0:
                view = null;
                break;
            default:
                // attachToRoot is false, so the parent only supplies layout params and the caller
                // adds the view.
                view = inflater.inflate(itemResource, parent, false);
                break;
        }
        return view;
    }

    /**
     * 从index位获取到的内容文本
     *
     * @param index the item index
     * @return CharSequence 获取到的文本
     */
    protected abstract CharSequence getItemText(int index);
}
