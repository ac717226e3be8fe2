package com.hk515.patient.common.view.widget.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本滚轮适配器基类：item 由布局 itemResourceId 生成，文本放在其中 id 为 itemTextResourceId 的 TextView 上
 * （itemResourceId 为 -1 时生成一个默认 TextView，itemTextResourceId 为 0 时 item 本身就是 TextView）。
 */
public abstract class BaseWheelTextAdapter extends AbstractWheelTextAdapter {

    /** 默认字号（sp），与 AbstractWheelTextAdapter 的默认值一致 */
    private static final float DEFAULT_TEXT_SIZE = 18f;
    private static final float MIN_TEXT_SIZE = 12f;
    /** 超过这个字数后每多一个字缩小 1sp */
    private static final int FULL_SIZE_LENGTH = 4;

    protected int itemResourceId;
    protected int itemTextResourceId;

    protected BaseWheelTextAdapter(Context context, int itemResourceId, int itemTextResourceId) {
        super(context, itemResourceId, itemTextResourceId);
        this.itemResourceId = itemResourceId;
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 按资源生成 item 视图（-1 为默认 TextView，0 为不生成）
     */
    protected View inflateView(int resource, ViewGroup parent) {
        return createView(resource, parent);
    }

    /**
     * 默认样式之外，根据文本的长度调整字号：长文本（如“新疆维吾尔自治区”）缩小以便在一行里放下
     */
    @Override
    protected void configureTextView(TextView view) {
        // Runs before the resize so that the size chosen below is the one that stays on the view.
        super.configureTextView(view);
        // Null text counts as length 0, so the size set by super is left as is. Text of 4 or fewer
        // characters is not resized here either.
        int length = view.getText() == null ? 0 : view.getText().length();
        if (length > FULL_SIZE_LENGTH) {
            // Example: 8 characters gives 18 - (8 - 4) = 14sp. At 10 or more characters the result
            // reaches the 12sp floor and stays there.
            float size = Math.max(MIN_TEXT_SIZE, DEFAULT_TEXT_SIZE - (length - FULL_SIZE_LENGTH));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
