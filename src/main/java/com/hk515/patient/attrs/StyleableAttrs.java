/*
 * Holds the generated R.styleable arrays of eight custom views as public constants. Each constant
 * refers to the same array object as its R.styleable entry, so the R.styleable indexes apply to a
 * TypedArray obtained with it.
 */
package com.hk515.patient.attrs;

import com.hk515.patient.R;

/**
 * 自定义控件的属性数组（res/values/attrs.xml）。控件按下标读取 TypedArray，
 * 下标即 attrs.xml 里各 declare-styleable 中 attr 的顺序。
 */
public final class StyleableAttrs {

    public static final int[] TitleBar = R.styleable.TitleBar;
    public static final int[] DoctorItem = R.styleable.DoctorItem;
    public static final int[] MyListView = R.styleable.MyListView;
    public static final int[] TopCount = R.styleable.TopCount;
    public static final int[] DivideBlock = R.styleable.DivideBlock;
    public static final int[] MineOptionBar = R.styleable.MineOptionBar;
    public static final int[] ImageWithDoubleText = R.styleable.ImageWithDoubleText;
    public static final int[] SmartServiceBar = R.styleable.SmartServiceBar;

    private StyleableAttrs() {
    }
}
