/*
 * Supplies hospital rows for a list: each row shows a name, visit count, level and label buttons
 * and a strip of colored service tags, and opens the hospital home page when clicked. The
 * ListBaseAdapter base creates a HospitalHolder per new row; createView inflates and looks up the
 * child views once, and bindView refills them for each item handed over. Tag views are built once
 * per list position and kept in mTagArray across rebinds, so a row shown again reuses its tags
 * until releaseTags drops the cache.
 */
package com.hk515.patient.activity.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.ColorTagView;
import com.hk515.patient.common.view.uiView.SearchHotView;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// 医院列表适配器
public class BaseHospitalListAdapter extends ListBaseAdapter {

    public static final int VISIT_RECOMMEND_HOS = 1;
    /**
     * Bundle key under which the clicked hospital's id is passed to HospitalHomeActivity.
     */
    public static final String HOS_ID = "HOS_ID";
    //按列表位置缓存的标签控件
    private SparseArray<List<ColorTagView>> mTagArray = new SparseArray<>();
    private Context context;
    private String mSearchKeyword;

    /// 是否需要点击分析
    private boolean needClickAnalytics;

    /**
     * Empties the tag cache so the next bind of a position builds fresh tags from its hospital's
     * services; views already on screen are not detached here.
     */
    public void releaseTags() {
        mTagArray.clear();
    }

    public BaseHospitalListAdapter(List list) {
        super(list);
    }

    public BaseHospitalListAdapter(List list, Context context, boolean needClickAnalytics) {
        super(list);
        this.context = context;
        this.needClickAnalytics = needClickAnalytics;
    }

    public BaseHospitalListAdapter(List list, Context context, String keyword) {
        super(list);
        this.context = context;
        this.mSearchKeyword = keyword;
    }

    public BaseHospitalListAdapter(List list, Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public ViewHolder getHolder() {
        return new HospitalHolder();
    }

    public class HospitalHolder extends ViewHolder<HospitalInfo> implements AdapterView.OnItemClickListener {
        private HospitalInfo hospital;
        private Button levelButton;
        private Button labelButton;
        private TextView nameView;
        private TextView countView;
        private SearchHotView tagsView;

        private View rootView;

        @Override
        public void bindView() {
            hospital = getData();

            List<HospitalService> hotServices = hospital.getHospitalServices();
            if (hotServices == null || hotServices.isEmpty()) {
                tagsView.removeAllViews();
                tagsView.setVisibility(View.GONE);
            } else {
                tagsView.setVisibility(View.VISIBLE);
                List<ColorTagView> taglist = null;
                int position = getPosition();
                // Worked example: with lists cached for positions 0 to 4 the array's size is 5, so
                // position 3 takes its cached list and position 5 builds and caches a new one.
                if (mTagArray.size() > position) {
                    taglist = mTagArray.get(position);
                    if (taglist != null && !taglist.isEmpty()) {
                        for (ColorTagView view : taglist) {
                            // An Android view can have only one parent, so the cached tags are
                            // detached by clearing the parent of the first attached tag before
                            // addViews attaches them again.
                            if (view != null && view.getParent() != null) {
                                ViewGroup group = (ViewGroup) view.getParent();
                                if (group != null) {
                                    group.removeAllViews();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    taglist = createTags(hotServices);
                    if (taglist != null && !taglist.isEmpty()) {
                        mTagArray.put(position, taglist);
                    }
                }
                // Also hidden when every service had an empty tag name, since createTags then
                // returns an empty list that is not cached.
                if (taglist != null && !taglist.isEmpty()) {
                    tagsView.setVisibility(View.VISIBLE);
                    tagsView.addViews(taglist);
                } else {
                    tagsView.setVisibility(View.GONE);
                }
            }

            if (!StringUtils.isEmpty(mSearchKeyword)) {
                // Splitting on the empty string gives one entry per character, so "ab" becomes
                // {"a", "b"} and the highlight receives single characters rather than the whole
                // keyword.
                String[] keys = mSearchKeyword.split("");
                CharSequence sequence = StringUtils.highlight(hospital.getHospitalName(), keys, Color.parseColor("#0099FF"));
                nameView.setText(sequence);
                countView.setText("就诊人数" + hospital.getAppointmentCount());
            } else {
                nameView.setText(hospital.getHospitalName());
                countView.setText("就诊人数" + hospital.getAppointmentCount());
            }

            if (!StringUtils.isEmpty(hospital.getHospitalLevel())) {
                levelButton.setText(hospital.getHospitalLevel());
                levelButton.setVisibility(View.VISIBLE);
            } else {
                levelButton.setVisibility(View.GONE);
            }

            if (StringUtils.isEmpty(hospital.getLabel())) {
                labelButton.setVisibility(View.GONE);
            } else {
                labelButton.setText(hospital.getLabel());
                labelButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds one styled ColorTagView per non-null service whose cleaned tag name is not empty,
         * in list order; other services are skipped, so the result can be shorter than the input
         * or empty.
         */
        private List<ColorTagView> createTags(List<HospitalService> hotServices) {
            List<ColorTagView> tagList = new ArrayList<>();
            for (int i = 0; i < hotServices.size(); i++) {
                HospitalService service = hotServices.get(i);
                if (service != null) {
                    String name = StringUtils.clean(service.getTagName());
                    if (!StringUtils.isEmpty(name)) {
                        ColorTagView tag = ColorTagView.createTagView(context, 1, 2.5F, 2.5F, name, service);
                        tag.setPaddingDp(4, 2);
                        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        // The color arrives as comma-separated decimal parts with spaces removed
                        // first, so "255, 0, 0" yields rgb(255, 0, 0).
                        String color = service.getColor().replace(" ", "");
                        String[] rgb = color.split(",");
                        // Black remains when the string does not split into three or four parts,
                        // or when any part fails to parse, because the exception is caught and
                        // ignored.
                        int myColor = Color.rgb(0, 0, 0);
                        try {
                            if (rgb.length == 3) {
                                myColor = Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
                            } else if (rgb.length == 4) {
                                // With four parts the fourth is multiplied by 255 for alpha, so
                                // "255,0,0,1" gives opaque red.
                                myColor = Color.argb(255 * Integer.parseInt(rgb[3]), Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
                            }
                        } catch (Exception e) {
                        }

                        tag.setColor(myColor);
                        tag.setRadius(4);
                        tagList.add(tag);
                    }
                }
            }
            return tagList;
        }

        @Override
        public View createView() {
            // Runs from the ViewHolder constructor before this class's field initializers, so the
            // fields set here must stay without initializers; bindView relies on them being set.
            rootView  =View.inflate(context, R.layout.dq, null);
            nameView = (TextView) rootView.findViewById(R.id.a_h);
            countView = (TextView) rootView.findViewById(R.id.z5);
            levelButton = (Button) rootView.findViewById(R.id.z6);
            labelButton = (Button) rootView.findViewById(R.id.z4);
            tagsView = (SearchHotView) rootView.findViewById(R.id.a_u);
            tagsView.setMaxLines(2);
            return rootView;
        }

        /***
         * 点击打开详情
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Reports the click with the city id, hospital id and the hospital's sort value before
            // navigating.
            if (needClickAnalytics) {/* 需要点击分析 */
                ConcurrentHashMap<String, Object> param = new ConcurrentHashMap<>();
                param.put("CITY_ID", LocationUtil.getLocationCityId(UiUtil.getContext()));
                param.put("HOSPITAL_ID", hospital.getHospitalId());
                param.put("SEQUENCE", hospital.getSort());
                DataReportManager.getInstance().reportActionWithParams("JZ110042", param);
            }

            Bundle bundle = new Bundle();
            bundle.putString(HOS_ID, hospital.getHospitalId());
            // hospital is the item from the latest bindView, so the click opens the row currently
            // shown; the context must be an Activity for this cast.
            ActivityNavigator.startActivity((Activity) context, HospitalHomeActivity.class, bundle);
        }

    }

}
