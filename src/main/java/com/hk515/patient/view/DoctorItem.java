/*
 * Shows one doctor's details in a layout picked by an int type: types up to 2 inflate R.layout.di,
 * and types 3 and above inflate R.layout.dd, hiding parts of it for 4 and 5. initView inflates the
 * layout, keeps the child views it needs in fields, and adds it as the only child. setData then
 * fills those fields from a DoctorInfo according to the same type, and setType swaps the layout by
 * rebuilding. Fields are assigned only in the branch for the current type, and setData reads only
 * the fields that branch set.
 */
package com.hk515.patient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorItem extends RelativeLayout {
    // type = 0 表示默认样式（显示评分），type = 1 表示挂号样式（显示号源），type = 2 无额外内容，
    // type >= 3 使用另一种布局（4 隐藏部分控件，5 隐藏编号和分隔线）
    private TextView scoreText, levelText, nameText, goodAtText, hospitalText, departmentText, jobText, numberLabelText, numberDateText, numberStatusText, recommendScoreText, professionScoreText, serviceScoreText;
    private SimpleDraweeView iconView;
    private RelativeLayout numberLayout;
    private TextView codeText;
    private View divider;
    /**
     * -1 means no type was given, so initView reads it from the DoctorItem styleable attribute at
     * index 0, defaulting to 0 when it is absent or when attrs is null.
     */
    private int type = -1;
    /**
     * Only type 1 reads this: it decides whether levelText may show the hospital level.
     */
    private boolean showLevel = true;
    private DoctorInfo doctorInfo;

    public DoctorItem(Context context) {
        super(context);
        initView(null, 0, false);
    }

    public DoctorItem(Context context, int type) {
        super(context);
        this.type = type;
        initView(null, 0, false);
    }

    public DoctorItem(Context context, int type, boolean showLevel) {
        super(context);
        this.type = type;
        this.showLevel = showLevel;
        initView(null, 0, false);
    }

    public DoctorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0, false);
    }

    public DoctorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle, false);
    }

    private void rebuild() {
        // attrs is null here because type is already set; only setType(-1) would reach the
        // attribute read, which then yields 0.
        initView(null, 0, true);
    }

    private void initView(AttributeSet attrs, int defStyle, boolean rebuild) {
        if (type == -1) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, com.hk515.patient.ViewAttributes.Styleable.DoctorItem);
            type = a.getInt(0, 0);
            a.recycle();
        }

        View conver = null;
        if (type <= 2) {
            // Views made VISIBLE for the current type: type 0 shows R.id.xz, type 1 the level,
            // status and number views, and type 2 none.
            List<View> dynamicViews = new ArrayList<>();
            View view = View.inflate(getContext(), R.layout.di, null);
            if (type == 0) { // 默认
                dynamicViews.add(view.findViewById(R.id.xz));
                scoreText = (TextView) view.findViewById(R.id.w8);// 评分
            } else if (type == 1) { // 挂号
                levelText = (TextView) view.findViewById(R.id.y4);
                numberStatusText = (TextView) view.findViewById(R.id.y2);
                numberDateText = (TextView) view.findViewById(R.id.xy);
                numberLabelText = (TextView) view.findViewById(R.id.xx);
                numberLayout = (RelativeLayout) view.findViewById(R.id.xw);
                dynamicViews.add(levelText);
                dynamicViews.add(numberStatusText);
                dynamicViews.add(numberLayout);
            } else if (type == 2) {

            }
            if (dynamicViews != null) {
                for (View item : dynamicViews) {
                    item.setVisibility(View.VISIBLE);
                }
            }
            conver = view;
        } else if (type >= 3) {
            View view = View.inflate(getContext(), R.layout.dd, null);
            professionScoreText = (TextView) view.findViewById(R.id.xi);
            recommendScoreText = (TextView) view.findViewById(R.id.xf);
            serviceScoreText = (TextView) view.findViewById(R.id.xh);
            codeText = (TextView) view.findViewById(R.id.xd);
            divider = view.findViewById(R.id.x_);


            // Type 3 keeps the full layout. Type 4 removes R.id.cs and R.id.xa; type 5 removes
            // R.id.xc and the code text and leaves the divider INVISIBLE, so it still takes space.
            if (type == 4) {
                View bar = view.findViewById(R.id.cs);
                View barText = view.findViewById(R.id.xa);
                bar.setVisibility(View.GONE);
                barText.setVisibility(View.GONE);
            }
            if (type == 5) {
                View mt = view.findViewById(R.id.xc);
                mt.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
            }

            conver = view;
        }

        // Only rebuild replaces an earlier child; constructors add to an empty layout, and without
        // this removal two layouts would stack.
        if (rebuild) {
            removeAllViews();
        }

        // The two branches cover every int, so conver is always set, and these shared ids are
        // found in either layout.
        if (conver != null) {
            addView(conver);
            nameText = (TextView) conver.findViewById(R.id.w2);// 姓名
            goodAtText = (TextView) conver.findViewById(R.id.w7);// 擅长疾病
            hospitalText = (TextView) conver.findViewById(R.id.w5);// 医院名
            departmentText = (TextView) conver.findViewById(R.id.w4);// 科室
            jobText = (TextView) conver.findViewById(R.id.w3);// 职称
            iconView = (SimpleDraweeView) conver.findViewById(R.id.w0);// 头像
        }
    }

    public void setData(DoctorInfo info) {
        // A null info is ignored and the item keeps what it showed before.
        if (info == null) {
            return;
        }

        doctorInfo = info;
        iconView.setImageURI(Uri.parse(info.getIconUrl()));
        String doctorName = info.getDoctorName();
        nameText.setText(StringUtils.toDisplayText(doctorName));
        hospitalText.setText(StringUtils.toDisplayText(info.getHospitalName()));
        departmentText.setText(StringUtils.toDisplayText(info.getDepartment()));
        jobText.setText(StringUtils.toDisplayText(info.getJob()));

        // Missing expertise falls back to string R.string.d_. Types 3 and 5 prefix it with a
        // label, while types 2, 4 and those above 5 leave goodAtText untouched.
        String goodAt = StringUtils.isEmpty(info.getGoodAt()) ? getResources().getString(R.string.d_) : info.getGoodAt();
        switch (type) {
            case 0:
                scoreText.setText(info.getRecommendScore());
                goodAtText.setText(goodAt);
                break;
            // 挂号样式
            case 1:
                goodAtText.setText(goodAt);
                String label, number_date, status;
                // With a number available the nearest date is shown, otherwise the next release
                // time. Each '-' becomes '/', and the number row shows only when the result is
                // non-empty.
                if (info.isHasNumber()) {
                    label = "最近有号：";
                    number_date = info.getNearestNumberDate().replace("-", "/");
                    status = "有号";
                } else {
                    label = "下轮放号：";
                    number_date = info.getNextRegNumReleaseTime().replace("-", "/");
                    status = "无号";
                }
                if (StringUtils.isNotEmpty(number_date)) {
                    numberLayout.setVisibility(View.VISIBLE);
                } else {
                    numberLayout.setVisibility(View.GONE);
                }
                numberLabelText.setText(label);
                numberDateText.setText(number_date);
                numberStatusText.setText(status);
                numberStatusText.setEnabled(info.isHasNumber());
                // The level shows only when showLevel is true and the level text is non-empty;
                // otherwise it is GONE, so a reused item drops an old value.
                if (showLevel && StringUtils.isNotEmpty(info.getHospitalLevel())) {
                    levelText.setVisibility(View.VISIBLE);
                    levelText.setText(info.getHospitalLevel());
                } else {
                    levelText.setVisibility(View.GONE);
                }
                break;
            case 2:
                break;
            // No break: type 3 falls through to case 4, so after the code text it also sets the
            // divider and the three scores.
            case 3:
                String goodAts = "擅长疾病：" + goodAt;
                goodAtText.setText(goodAts);
                codeText.setText(info.getDoctorCode());
            case 4:
                // Doctors for whom isHKDoctor returns false lose the divider in types 3 and 4; HK
                // doctors get it back on a reused item.
                if (!info.isHKDoctor()) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                recommendScoreText.setText(info.getRecommendScore());
                professionScoreText.setText(info.getProfessionScore());
                serviceScoreText.setText(info.getDoctorServiceScore());
                break;
            // Type 5 sets no code text, since initView hid it, and always hides the divider,
            // overriding the INVISIBLE set in initView.
            case 5:
                goodAts = "擅长疾病：" + goodAt;
                recommendScoreText.setText(info.getRecommendScore());
                professionScoreText.setText(info.getProfessionScore());
                serviceScoreText.setText(info.getDoctorServiceScore());

                goodAtText.setText(goodAts);
                divider.setVisibility(View.GONE);
                break;
            default:
        }
    }

    public void setType(int type) {
        // Rebuilding inflates fresh views without applying the stored doctorInfo, so call setData
        // again to fill them.
        this.type = type;
        rebuild();
    }
}
