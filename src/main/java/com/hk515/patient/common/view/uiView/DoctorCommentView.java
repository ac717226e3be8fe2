/*
 * Displays one doctor comment: phone, date, score text, comment text and an optional comment type,
 * in views inflated from a layout. setData reformats the comment date from a date-time string to a
 * date-only string, and hides the type label when the type is empty. The two date formats are
 * static and shared by every instance.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorComment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 展示医生的评论
 */
public class DoctorCommentView extends RelativeLayout {

    /**
     * Parsing expects yyyy-MM-dd HH:mm:ss and display uses yyyy/MM/dd; both use the US locale, so
     * the result does not depend on the device locale.
     */
    private static SimpleDateFormat
            dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private TextView scoreView, contentView, dateView, phoneView, typeView;

    public DoctorCommentView(Context context) {
        super(context);
        initViews(null, 0);
    }

    public DoctorCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public DoctorCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    private void initViews(AttributeSet attrs, int defStyle) {
        View view = View.inflate(getContext(), R.layout.de, null);
        scoreView = (TextView) view.findViewById(R.id.xn);
        contentView = (TextView) view.findViewById(R.id.xp);
        dateView = (TextView) view.findViewById(R.id.xk);
        phoneView = (TextView) view.findViewById(R.id.xj);
        typeView = (TextView) view.findViewById(R.id.xo);
        addView(view);
    }

    public void setData(DoctorComment data) {
        // A null comment leaves every field showing its previous data.
        if (data != null) {
            Date date = null;
            try {
                date = dateTimeFormat.parse(data.getCommentDate());
            } catch (ParseException e) {
                LogUtils.AppLogger.e("评论日期参数解析出错：" + e);
            }
            phoneView.setText(data.getCommentPhone());
            dateView.setText(date == null ? "" : dateFormat.format(date));
            scoreView.setText(data.getTotalScoreContent());
            contentView.setText(data.getCommentContent());
            String commentType = data.getCommentType();
            if (StringUtils.isNotEmpty(commentType)) {
                typeView.setVisibility(VISIBLE);
                typeView.setText(commentType);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the surrounding layout
                // does not shift.
                typeView.setVisibility(INVISIBLE);
            }
            this.invalidate();
        }
    }
}
