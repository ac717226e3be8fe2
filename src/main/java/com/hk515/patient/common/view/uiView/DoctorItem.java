/*
 * Builds one doctor row whose layout and filled fields depend on an integer item type. Types 0 and
 * 1 share one layout and reveal different optional views, type 2 uses its own layout, and type 3
 * and above use a rating layout that types 4 and 5 trim. The type comes from a constructor
 * argument, from the styled XML attribute while it is still -1, or from setType, which discards
 * the current children and inflates again. setData writes into the view fields that inflation
 * cached and switches on the same type, so inflation must happen first. The search keyword must be
 * set before setData for highlighting to apply.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.attrs.StyleableAttrs;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表 item view
 */

public class DoctorItem extends RelativeLayout {

    private SimpleDraweeView iconView;
    private TextView nameView, hospitalView, jobView, departmentView, goodAtView, scoreView,
            levelView, numberStatusView, dateView, numberLabelView, codeView, recommendScoreView, serviceScoreView, professionScoreView;
    private RelativeLayout numberLayout;
    /**
     * -1 means no type chosen yet; inflateLayout then reads it from the styled attributes, falling
     * back to 0.
     */
    private int itemType = -1;
    private String searchKeyWord;
    private View hkBadgeView;
    /**
     * Read only by type 1, which shows the hospital level label only while this is true.
     */
    private boolean showLevel = true;
    /**
     * Last doctor bound by setData; nothing else in this class reads it.
     */
    private DoctorInfo doctorInfo;

    /**
     * No type is given, so itemType stays -1 and inflateLayout takes it from the attribute lookup,
     * which yields 0 unless a theme supplies the attribute.
     */
    public DoctorItem(Context context) {
        super(context);
        inflateLayout(null, 0, false);
    }

    public DoctorItem(Context context, int type) {
        super(context);
        itemType = type;
        inflateLayout(null, 0, false);
    }

    /**
     * Passing false for showLevel keeps the type 1 level label hidden for every doctor.
     */
    public DoctorItem(Context context, int type, boolean showLevel) {
        super(context);
        itemType = type;
        this.showLevel = showLevel;
        inflateLayout(null, 0, false);
    }

    public DoctorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs, 0, false);
    }

    public DoctorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(attrs, defStyleAttr, false);
    }

    /**
     * 触发重新构造
     */
    private void reinflate() {
        // Null attributes are enough because itemType is already set, and true makes the old root
        // go before the new one is added.
        inflateLayout(null, 0, true);
    }

    /**
     * Picks and inflates a layout for itemType, reveals or hides its type-specific parts, then
     * caches the views that every layout shares.
     */
    private void inflateLayout(AttributeSet attrs, int defStyleAttr, boolean needRemoveAll) {

        View rootView = null;

        if (itemType == -1) {

            TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.DoctorItem);
            // Reads index 0 of the styleable array, defaulting to 0 when the attribute is absent.
            itemType = array.getInt(0, 0);
            array.recycle();
        }

        // Any type below 2 uses the shared layout, but only 0 and 1 reveal extra views, so other
        // values here show the base row.
        if (itemType < 2) {

            List<View> showViews = new ArrayList<>();
            rootView = inflate(getContext(), R.layout.di, null);

            if (itemType == 0) {// 推荐医生

                showViews.add(rootView.findViewById(R.id.xz));
                scoreView = (TextView) rootView.findViewById(R.id.w8);
            } else if (itemType == 1) {// 排号医生

                levelView = (TextView) rootView.findViewById(R.id.y4);
                numberStatusView = (TextView) rootView.findViewById(R.id.y2);
                dateView = (TextView) rootView.findViewById(R.id.xy);
                numberLabelView = (TextView) rootView.findViewById(R.id.xx);
                numberLayout = (RelativeLayout) rootView.findViewById(R.id.xw);

                // These three are revealed now; setData may hide the level label and the number
                // block again for each doctor.
                showViews.add(levelView);
                showViews.add(numberStatusView);
                showViews.add(numberLayout);
            }

            if (showViews != null) {

                for (View view : showViews) {
                    view.setVisibility(VISIBLE);
                }
            }
        } else if (itemType == 2) {// 搜索列表

            rootView = inflate(getContext(), R.layout.gk, null);
            numberStatusView = (TextView) rootView.findViewById(R.id.y2);
            numberStatusView.setVisibility(VISIBLE);

        } else if (itemType >= 3) {


            // Type 3 and every higher value use the rating layout; 4 and 5 strip parts of it
            // below, and values above 5 keep it whole.
            rootView = inflate(getContext(), R.layout.dd, null);

            professionScoreView = (TextView) rootView.findViewById(R.id.xi);
            recommendScoreView = (TextView) rootView.findViewById(R.id.xf);
            serviceScoreView = (TextView) rootView.findViewById(R.id.xh);
            codeView = (TextView) rootView.findViewById(R.id.xd);

            hkBadgeView = rootView.findViewById(R.id.x_);

            if (itemType == 4) {

                View scoreLayout = rootView.findViewById(R.id.cs);
                View serviceLayout = rootView.findViewById(R.id.xa);

                // The TextViews inside these sections are still found and filled by setData; only
                // their display is removed.
                scoreLayout.setVisibility(GONE);
                serviceLayout.setVisibility(GONE);
            }
            if (itemType == 5) {

                View divider = rootView.findViewById(R.id.xc);
                divider.setVisibility(GONE);
                codeView.setVisibility(GONE);
                // INVISIBLE keeps the badge's space, unlike GONE, although setData for type 5 sets
                // it GONE later.
                hkBadgeView.setVisibility(INVISIBLE);
            }
        }

        // Removal happens only on reinflate, after the new root is inflated, so constructors add
        // to an empty layout.
        if (needRemoveAll) {
            removeAllViews();
        }

        if (rootView != null) {

            addView(rootView);

            // Every layout must carry these ids, because they are looked up in whichever layout
            // was chosen.
            nameView = (TextView) rootView.findViewById(R.id.w2);
            goodAtView = (TextView) rootView.findViewById(R.id.w7);
            hospitalView = (TextView) rootView.findViewById(R.id.w5);
            iconView = (SimpleDraweeView) rootView.findViewById(R.id.w0);
            jobView = (TextView) rootView.findViewById(R.id.w3);
            departmentView = (TextView) rootView.findViewById(R.id.w4);
        }
    }

    public void setSearchKeyWord(String key) {
        searchKeyWord = key;
    }

    /**
     * A null doctor returns early and leaves the previous content on screen; otherwise the common
     * fields are filled first and then the fields of the current type.
     */
    public void setData(DoctorInfo doctorInfo) {

        if (doctorInfo == null) {

            return;
        }

        this.doctorInfo = doctorInfo;

        iconView.setImageURI(Uri.parse(doctorInfo.getIconUrl()));

        String doctorNameString = doctorInfo.getDoctorName();
        nameView.setText(StringUtils.toDisplayText(doctorNameString));
        hospitalView.setText(StringUtils.toDisplayText(doctorInfo.getHospitalName()));
        jobView.setText(StringUtils.toDisplayText(doctorInfo.getJob()));
        departmentView.setText(StringUtils.toDisplayText(doctorInfo.getDepartment()));

        // An empty specialty falls back to a string resource, shared by every type that shows it.
        String goodAt = StringUtils.isEmpty(doctorInfo.getGoodAt()) ? getResources().getString(R.string.d_) :
                doctorInfo.getGoodAt();

        // Types outside 0 to 5 match no case and show only the common fields.
        switch (itemType) {
            case 0:// 推荐医生

                scoreView.setText(doctorInfo.getRecommendScore());
                goodAtView.setText(goodAt);
                break;
            case 1:// 排号医生

                goodAtView.setText(goodAt);

                String nextText, date, statusText;

                // With a number, the label and date show the nearest available date; without one,
                // the next release time. Each hyphen becomes a slash, so "a-b-c" shows as "a/b/c".
                if (doctorInfo.isHasNumber()) {
                    nextText = "\u6700\u8fd1\u6709\u53f7\uff1a";
                    date = doctorInfo.getNearestNumberDate().replace("-", "/");
                    statusText = "\u6709\u53f7";
                } else {
                    nextText = "\u4e0b\u8f6e\u653e\u53f7\uff1a";
                    date = doctorInfo.getNextRegNumReleaseTime().replace("-", "/");
                    statusText = "\u65e0\u53f7";
                }

                // An empty date hides the whole number block, so the label never appears without a
                // date.
                if (StringUtils.isNotEmpty(date)) {

                    numberLayout.setVisibility(VISIBLE);
                } else {

                    numberLayout.setVisibility(GONE);
                }

                numberLabelView.setText(nextText);
                dateView.setText(date);
                numberStatusView.setText(statusText);
                // The enabled state follows availability, so state-dependent styling can tell the
                // two status texts apart.
                numberStatusView.setEnabled(doctorInfo.isHasNumber());

                // The level shows only when the constructor flag allows it and the value is
                // non-empty; otherwise it is set GONE, which also clears it for a reused row.
                if (showLevel && StringUtils.isNotEmpty(doctorInfo.getHospitalLevel())) {

                    levelView.setVisibility(VISIBLE);
                    levelView.setText(doctorInfo.getHospitalLevel());
                } else {

                    levelView.setVisibility(GONE);
                }
                break;
            case 2:// 搜索列表

                goodAtView.setText(goodAt);

                String numberStatus = doctorInfo.isHasNumber() ? "\u6709\u53f7" : "\u65e0\u53f7";
                numberStatusView.setText(numberStatus);
                numberStatusView.setEnabled(doctorInfo.isHasNumber());

                // Highlighting needs both a keyword and a name; otherwise the plain name set above
                // stays.
                if (!StringUtils.isEmpty(searchKeyWord) && !StringUtils.isEmpty(doctorNameString)) {

                    CharSequence result = StringUtils.highlight(
                            doctorNameString, searchKeyWord.split(""), Color.parseColor("#0099FF"));
                    nameView.setText(result);
                }
                break;

            case 3:

                // Type 3 prefixes the specialty with a fixed label and shows the doctor code
                // before falling through to the badge and scores.
                String goodAt2 = "\u64c5\u957f\u75be\u75c5\uff1a" + goodAt;
                goodAtView.setText(goodAt2);
                codeView.setText(doctorInfo.getDoctorCode());
                // 继续执行 case 4 的评分设置
            case 4:

                // The badge is hidden for a non-HK doctor and shown again for an HK doctor, so a
                // reused item follows the doctor it is bound to.
                if (!doctorInfo.isHKDoctor()) {
                    hkBadgeView.setVisibility(GONE);
                } else {
                    hkBadgeView.setVisibility(VISIBLE);
                }

                recommendScoreView.setText(doctorInfo.getRecommendScore());
                professionScoreView.setText(doctorInfo.getProfessionScore());
                serviceScoreView.setText(doctorInfo.getDoctorServiceScore());
                break;

            case 5:

                String goodAt3 = "\u64c5\u957f\u75be\u75c5\uff1a" + goodAt;
                recommendScoreView.setText(doctorInfo.getRecommendScore());
                professionScoreView.setText(doctorInfo.getProfessionScore());
                serviceScoreView.setText(doctorInfo.getDoctorServiceScore());

                goodAtView.setText(goodAt3);
                // Type 5 hides the badge for every doctor and never sets the code view, which its
                // layout already hides.
                hkBadgeView.setVisibility(GONE);
                break;
        }
    }

    public void setType(int type) {

        // The new views start empty, so setData has to be called again after changing the type.
        itemType = type;

        reinflate();
    }
}
