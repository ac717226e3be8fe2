/*
 * Checks the one Checkable descendant whose id matches, at any nesting depth, and unchecks every
 * other Checkable. The group keeps no record of the checked id and does not listen for clicks, so
 * callers must call checkTab themselves.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 单选组：其中的可选中控件（RadioButton等）可以嵌套在别的布局里，
 * checkTab选中指定id的一个，其余取消选中
 */
public class MyRadioGroup extends LinearLayout {

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkTab(int id) {
        checkIn(this, id);
    }

    private void checkIn(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A Checkable is not searched further even if it is also a ViewGroup.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                checkIn((ViewGroup) child, id);
            }
        }
    }
}
