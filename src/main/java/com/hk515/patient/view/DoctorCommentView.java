/*
 * Compound view that shows a single doctor comment: phone, date, score text, content and an
 * optional type label. setData turns the comment's timestamp string into a year/month/day string.
 * If parsing fails it logs and leaves the date blank. An empty type hides the label as INVISIBLE
 * rather than GONE, so its space in the layout is kept.
 */
package com.hk515.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoctorCommentView extends RelativeLayout {
    private TextView scoreText, contentText, dateText, phoneText, typeText;
    /**
     * These formatters are static and shared by every instance, and SimpleDateFormat is not
     * thread-safe, so setData should be called on one thread only.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    public DoctorCommentView(Context context) {
        super(context);
        initView(null, 0);
    }

    public DoctorCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public DoctorCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        View view = View.inflate(getContext(), R.layout.de, null);
        scoreText = (TextView) view.findViewById(R.id.xn);
        contentText = (TextView) view.findViewById(R.id.xp);
        dateText = (TextView) view.findViewById(R.id.xk);
        phoneText = (TextView) view.findViewById(R.id.xj);
        typeText = (TextView) view.findViewById(R.id.xo);

        addView(view);
    }

    public void setData(DoctorComment comment) {
        if (comment == null) {
            return;
        }

        Date date = null;
        try {
            // Expects yyyy-MM-dd HH:mm:ss; the time part is dropped when reformatted below.
            date = dateTimeFormat.parse(comment.getCommentDate());
        } catch (ParseException pe) {
            LogUtils.e("评论日期参数解析出错：" + pe);
        }

        phoneText.setText(comment.getCommentPhone());
        dateText.setText(date == null ? "" : dateFormat.format(date));
        scoreText.setText(comment.getTotalScoreContent());
        contentText.setText(comment.getCommentContent());
        String commentType = comment.getCommentType();
        if (StringUtils.isNotEmpty(commentType)) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(commentType);
        } else {
            // INVISIBLE keeps the label's space so neighbouring views don't shift between
            // comments.
            typeText.setVisibility(INVISIBLE);
        }
        invalidate();
    }

}
