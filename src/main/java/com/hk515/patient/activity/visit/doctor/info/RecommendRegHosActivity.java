/*
 * Lists advertised hospital departments for the department and city passed in the intent, inside
 * the paging framework of BaseListActivity. loadPage sends one advert query made from a
 * resource-defined advert pid, the city id, the passed hospital id and the app channel. parseList
 * then returns the entries of the response group whose pid matches. Each row shows the hospital,
 * the department, an optional address and colored tags, and tag views are built per row position
 * and kept in tagViewCache until a top refresh clears it. Tapping a row opens DoctorListActivity
 * for that hospital and department.
 */
package com.hk515.patient.activity.visit.doctor.info;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseListActivity;
import com.hk515.patient.activity.base.adapter.BaseFragmentListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.ColorTagView;
import com.hk515.patient.common.view.uiView.InnerListView;
import com.hk515.patient.common.view.uiView.SearchHotView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.GetEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRegHosActivity extends BaseListActivity<AdvertList> {
    /**
     * Filled from the intent extra recommend_hospital_id and sent in loadPage under the key
     * professionalDepartmentId.
     */
    private String hospitalId;
    private String cityId;
    /**
     * Used both as a request field in loadPage and as the key that selects the matching group in
     * parseList.
     */
    private String advertPid;
    /**
     * Tag views keyed by adapter position; they are built on first bind, reused on later binds,
     * and cleared by a top refresh so reloaded items rebuild them.
     */
    private SparseArray<List<ColorTagView>> tagViewCache = new SparseArray<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fn;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        advertPid = StringArrayUtil.getStringArrayItem(getApplicationContext(), 18);
        //获取传递数据
        Bundle bundle = getIntent().getExtras();
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        // Without extras, hospitalId and cityId stay null, so the request carries null ids and the
        // title keeps its layout text.
        if (bundle != null) {
            String depName = bundle.getString("recommend_dep_name");
            hospitalId = bundle.getString("recommend_hospital_id");
            cityId = bundle.getString("recommend_hospital_cityid");
            titleBar.setTextTitle(depName + "推荐");
        }

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        // Pull-to-refresh starts disabled here, though onRefresh still handles a top pull if one
        // arrives.
        refreshLayout.setEnabled(false);
        listView = (InnerListView) findViewById(R.id.gb);
        listView.setDividerHeight(1);
    }

    @Override
    protected BaseFragmentListAdapter<AdvertList> createAdapter() {
        return new BaseFragmentListAdapter(this, R.layout.gj) {
            @Override
            public void refreshView(CommonViewHolder holder, int pos, Object obj) {
                bindItem(holder, pos, (AdvertList) obj);
            }

            public void bindItem(final CommonViewHolder holder, final int pos, AdvertList info) {
                if (info != null) {
                    holder.setText(R.id.aa4, StringUtils.nullToEmpty(info.getHospitalName()));
                    holder.setText(R.id.aa5, StringUtils.nullToEmpty(info.getDepartmentName()));

                    //可能没有地址
                    String address = info.getHospitalAdress();
                    TextView hosAddressView = (TextView) holder.findView(R.id.aa6);
                    // Rows without an address hide the view instead of leaving a blank line.
                    if (StringUtils.isEmpty(address)) {
                        hosAddressView.setVisibility(View.GONE);
                    } else {
                        hosAddressView.setVisibility(View.VISIBLE);
                        hosAddressView.setText(address);
                    }

                    SearchHotView tagLayout = (SearchHotView) holder.findView(R.id.a_u);
                    tagLayout.setMaxLines(2);

                    List<String> tagNames = info.getTagNames();
                    List<ColorTagView> tagViews = null;
                    if (tagNames != null && !tagNames.isEmpty()) {
                        tagLayout.setVisibility(View.VISIBLE);
                        // The lookup compares the position with the cache size, not with its keys,
                        // so any position below the size counts as cached. Before reuse, the
                        // parent of the first attached cached view is emptied with removeAllViews,
                        // which frees the cached views to be added to this layout because a view
                        // can have only one parent.
                        if (tagViewCache.size() > pos) {
                            tagViews = tagViewCache.get(pos);
                            if (tagViews != null && !tagViews.isEmpty()) {
                                for (ColorTagView tagView : tagViews) {
                                    if (tagView != null) {
                                        ViewGroup tagParent = (ViewGroup) tagView.getParent();
                                        if (tagParent != null) {
                                            tagParent.removeAllViews();
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // A position at or beyond the cache size builds fresh views; an empty
                            // result is not cached, and the layout is hidden below.
                            tagViews = createTagViews(tagNames);
                            if (tagViews != null && !tagViews.isEmpty()) {
                                tagViewCache.put(pos, tagViews);
                            }
                        }

                        if (tagViews != null && !tagViews.isEmpty()) {
                            tagLayout.addViews(tagViews);
                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A recycled row may still hold another item's tags, so they are removed
                        // before hiding.
                        tagLayout.removeAllViews();
                        tagLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * 根据不同的tag信息,构造不同的tagview
     */
    private List<ColorTagView> createTagViews(List<String> tagNames) {
        List<ColorTagView> tagViews = new ArrayList<>();
        // Empty tag names are skipped, so the result can be shorter than tagNames or empty.
        for (int i = 0; i < tagNames.size(); i++) {
            String tag = tagNames.get(i);
            if (!StringUtils.isEmpty(tag)) {
                ColorTagView tagView = ColorTagView.createTagView(RecommendRegHosActivity.this,
                        1, 2.5f, 2.5f, StringUtils.nullToEmpty(tag), tag);
                // Every tag gets the same fixed styling: 4 by 2 dp padding, 10sp text, color
                // #0099FF and radius 4.
                tagView.setPaddingDp(4, 2);
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tagView.setColor("#0099FF");
                tagView.setRadius(4);
                tagViews.add(tagView);
            }
        }

        return tagViews;
    }

    @Override
    protected void loadPage(int startIndex, int pageCount, JsonCallback callback) {
        // The request body is an array holding one query object; if building it throws, the
        // exception is logged and the array is sent empty.
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            object.put("advertPid", advertPid);
            object.put("cityId", cityId);
            object.put("professionalDepartmentId", hospitalId);
            object.put("sourceType", ChannelUtil.getChannel(getApplicationContext()));
            jsonArray.put(object);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("advert", jsonArray);

        RequestConfig config = new RequestConfig();
        config.setTag(mTag)
                .setParams(params)
                .setView(findViewById(R.id.a2c))
                .setActivity(RecommendRegHosActivity.this)
                .setCallback(callback);
        HttpManager.getInstance(this).getAdvertList(config);
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent,
                                 View v, int position, long id, AdvertList obj) {
        // A null row item is ignored, and nothing is opened.
        if (obj != null) {
            Intent inte = new Intent(getBaseContext(), DoctorListActivity.class);
            inte.putExtra("HOS_ID", obj.getHospitalId());
            // HOS_NAME carries the department name, not the hospital name.
            inte.putExtra("HOS_NAME", obj.getDepartmentName());
            inte.putExtra("SECOND_LEVEL_DEP_ID", obj.getDepartmentId());
            inte.putExtra("DOCTOR_LIST_TYPE", 2);
            inte.putExtra("CITY_ID", cityId);
            inte.putExtra("TYPE_KEY", 1);
            startActivity(inte);
            activityLeftIn();
        }
    }

    @Override
    protected List<AdvertList> parseList(JSONObject response) {
        // Returns the entries of the first advert group whose pid equals advertPid. For groups
        // with pids A and B and advertPid B, it returns B's list; it returns null when there are
        // no groups or none match.
        List<AdverInfo> advertInfos = GetEntity.getAdvert(response);

        if (advertInfos != null && !advertInfos.isEmpty()) {
            for (int i = 0; i < advertInfos.size(); i++) {
                AdverInfo advertInfo = advertInfos.get(i);
                if (advertInfo != null) {
                    if (!StringUtils.isEmpty(advertInfo.getAdvertPid())
                            && advertInfo.getAdvertPid().equals(advertPid)) {
                        return advertInfo.getAdvertList();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a top pull is handled: the tag cache is cleared before the base reload, so rebuilt
        // rows do not reuse tags bound to old items at the same positions.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            tagViewCache.clear();
            super.onRefresh(direction);
        }
    }
}
