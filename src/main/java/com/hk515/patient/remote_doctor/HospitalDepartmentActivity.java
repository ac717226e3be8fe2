/*
 * Lists a hospital's departments below a header image. The hospital id, name and image come from
 * the intent, and cached department JSON keyed by the hospital id is tried first. Only when the
 * cache gives nothing are items 1 to 20 requested through DoctorListLoader with flag 6007, with
 * the reply going to DepartmentHandler, which holds this activity. The departments list is shared
 * by reference with the loader and the adapter. Pull-to-refresh drops the cache entry and requests
 * again with flag 1, guarded by the loading flag, and load-more does nothing.
 */
package com.hk515.patient.remote_doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.util.CacheUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HospitalDepartmentActivity extends BaseActivity implements MListView.OnXListViewListener {

    /**
     * Set to 1 in initViews and passed unchanged to every request.
     */
    private int                   pageIndex;

    private View                  headerView;
    MListView                     listView;
    private LayoutInflater        inflater;
    private TextView              hospitalNameView;
    private ImageView             hospitalImage;
    private String                hospitalName;
    private String                hospitalIcon;

    List<DepartmentInfo>          departments;
    /**
     * Blocks a second refresh while one is in progress; onRefresh sets it to true.
     */
    boolean                       loading = false;

    private DepartmentListAdapter adapter;
    long                          hospitalId;

    private Handler               handler  = new DepartmentHandler(this);

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_has_header);
        initViews();
        bindListeners();
        // Must come after initViews, which reads hospitalId from the intent and creates the
        // departments list that this fills.
        loadDepartments();
    }

    private void loadDepartments() {
        // Cache key is the prefix plus the id, so hospital 12 uses the prefix followed by 12.
        String json = CacheUtil.read(this,
                "HK_YY_REMOTE_HOSPITAL_DEPARTMENT" + hospitalId, 2);
        if (StringUtils.isNotEmpty(json)) {
            JSONArray cachedDoctors = CacheUtil.parseArray(json);
            // Unparsable cache yields null and adds nothing, so the screen falls through to a
            // network request.
            if (cachedDoctors != null) {
                departments.addAll(DoctorListLoader.parseDepartments(cachedDoctors));
            }
        }
        // Cached data builds the adapter at once without a request; an empty result shows the
        // loading dialog and asks the server.
        if (departments.size() > 0) {
            setupAdapter();
        } else {
            ActivityUtils.showLoading(this);
            requestDepartments(1, 20, 6007);
        }
    }

    private void initViews() {
        readIntent();
        hideView(R.id.btnTopMore);
        setClickListener(R.id.btn_back);
        departments = new ArrayList<DepartmentInfo>();
        pageIndex = 1;
        listView = (MListView) findViewById(R.id.lv);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent because the list attaches it as a header below.
        headerView = inflater.inflate(R.layout.hospital_add_remote, null);
        hospitalNameView = (TextView) headerView.findViewById(R.id.tv_hos);
        // The name label in the header stays hidden; the name is shown in the title bar instead.
        hospitalNameView.setVisibility(View.GONE);
        hospitalImage = (ImageView) headerView.findViewById(R.id.img_hospital);
        if (StringUtils.isNotEmpty(hospitalIcon)) {
            DisplayImageOptions options = createRgb565Options();
            ImageLoader.getInstance().displayImage(hospitalIcon, hospitalImage, options);
        } else {
            hospitalImage.setImageResource(R.drawable.banner_s);
        }
        // The header is added here, before setupAdapter sets the adapter.
        listView.addHeaderView(headerView);
        if (StringUtils.isNotEmpty(hospitalName)) {
            setTextById(R.id.topMenuTitle, hospitalName);
        } else {
            // A single space is used as the title when no name was passed.
            setTextById(R.id.topMenuTitle, " ");
        }
    }

    private void
            readIntent() {
        Intent intent = getIntent();
        // A missing id gives 0, which also becomes part of the cache key.
        hospitalId = intent.getLongExtra("HosId", 0);
        hospitalName = intent.getStringExtra("hosName");// 获取医院名称
        hospitalIcon = intent.getStringExtra("largeHospitalIcon");// 获取医院图片
    }

    private void bindListeners() {
        hospitalImage.setOnClickListener(new HospitalImageClickListener(this));
        listView.setOnItemClickListener(new DepartmentItemClickListener(this));

    }

    @Override
    public void onRefresh() {
        if (!StringUtils.isNetworkUnavailable(this)) {
            // Removing the cache entry means the next screen opening also goes to the server
            // instead of showing old data.
            if (!loading) {
                loading = true;
                CacheUtil.remove(this, "HK_YY_REMOTE_HOSPITAL_DEPARTMENT" + hospitalId);
                requestDepartments(1, 20, 1);
            }
        } else {
            // With no network the refresh state is stopped, the footer removed, the load-more
            // button hidden and the base line view shown.
            showToast(getString(R.string.not_network));
            stopListLoading();
            listView.removeFooter();
            listView.hideLoadMoreButton();
            showView(R.id.line_base);
        }
    }

    /**
     * Does nothing, so scrolling past the end makes no request.
     */
    @Override
    public void onLoadMore() {

    }

    final void stopListLoading() {
        listView.finishRefresh();
        listView.showLoadMoreButton();
    }

    /**
     * Load department data from server.
     */

    private void requestDepartments(final int startIndex, final int endIndex, final int what) {
        // Passes null as the second list and the fixed page code YCYS1500 with the hospital id and
        // page index.
        pendingRequest = DoctorListLoader.requestDepartments(this, departments, null,
                startIndex,
                endIndex, what, handler, pageIndex, hospitalId, "YCYS1500");
    }

    final void showLoginPrompt() {
        ActivityUtils.showConfirmDialog(this, new DepartmentConfirmListener(this));
    }

    /**
     * The list listener is attached only here, so pull-to-refresh becomes active once the adapter
     * is set from cache or from the reply.
     */
    final void setupAdapter() {
        adapter = new DepartmentListAdapter(this, departments);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // An empty list shows the no-data view and removes the footer.
        if (departments.size() <= 0) {
            ActivityUtils.showNoData(this);
            listView.removeFooter();
        }
    }

    /**
     * @description 科室列表适配器
     */
    private class DepartmentListAdapter extends BaseAdapter {
        private Context                    context;
        private List<DepartmentInfo>       mDepartments;

        public DepartmentListAdapter(final Context context, final List<DepartmentInfo> treeItems) {
            this.context = context;
            this.mDepartments = treeItems;
        }

        @Override
        public int getCount() {
            return mDepartments.size();
        }

        @Override
        public Object getItem(final int position) {
            return mDepartments.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            DepartmentInfo info = mDepartments.get(position);
            DepartmentViewHolder holder = null;
            if (convertView == null) {
                holder = new DepartmentViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_txt, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_value);
                convertView.setTag(holder);
            } else {
                holder = (DepartmentViewHolder) convertView.getTag();
            }

            holder.nameView.setText(info.getDepartmentName());

            return convertView;
        }
    }

    /**
     * Caches the single text view of a row.
     */
    private class DepartmentViewHolder {
        TextView nameView;
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }
}
