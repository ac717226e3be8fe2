/*
 * Runs the doctor search for registration, limited to one city. The city name and id come from
 * private preferences, which loadCity reads at setup and again on each resume. A search starts
 * from the search button, and a resume re-runs it when both a city and a keyword are set.
 * requestDoctors passes the city, keyword, index range and a flag to RegisterSearchLoader together
 * with the shared doctors list and SearchResultHandler. Pull-to-refresh and load-more reuse the
 * same call with different ranges and flags. onStop calls releasePendingRequests.
 */
package com.hk515.patient.quick_register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.RegisterSearchLoader;
import com.hk515.patient.user.ChoiceCityActivity;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 挂号搜索页
 */
public class QuickToRegisterSerachActivity extends BaseActivity implements View.OnClickListener, MListView.OnXListViewListener {

    private TextView        cityView;
    private EditText        searchInput;
    private TextView        searchView;
    private ImageView       searchImage;
    private Button          backButton;
    MListView               listView;

    List<DoctorInfo>        doctors;
    List<DoctorInfo>        pendingDoctors;
    DoctorListAdapter       adapter;

    private SharedPreferences prefs;
    private long            cityId;
    private String          cityName;
    private String          keyword;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_search);
        // Pan mode shifts the window rather than resizing it when the keyboard opens over the
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setPageName("KSGH1100");
        initViews();
        bindListeners();
    }

    private void initViews() {
        setTextById(R.id.topMenuTitle, "\u6302\u53f7\u641c\u7d22");
        backButton = (Button) findViewById(R.id.btn_back);
        cityView = (TextView) findViewById(R.id.tv_city_search);
        searchView = (TextView) findViewById(R.id.tv_search);
        searchInput = (EditText) findViewById(R.id.et_search);
        // The list is created before bindListeners runs, because the item click listener is built
        // around this same list instance.
        doctors = new ArrayList<DoctorInfo>();
        listView = (MListView) findViewById(R.id.lv);
        searchImage = (ImageView) findViewById(R.id.search_img);
        // This must run after cityView is looked up, since loadCity writes into it.
        loadCity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means any change to the stored city values is seen each time the page
        // comes back to the foreground.
        loadCity();
        if(doctors.size()!=0) {
            doctors.clear();
        }
        // Only searches when the stored name is not the default placeholder and not empty.
        // validateKeyword uses the untrimmed text, so a keyword such as " ab" gets past the
        // trimmed check here but then shows the space toast and sends nothing.
        if(!cityName.equals("\u57ce\u5e02") && StringUtils.isNotEmpty(cityName)) {
            if(StringUtils.isNotEmpty(searchInput.getText().toString().trim()) && validateKeyword())
                requestDoctors(1, 20, 5000); // 加载医生数据
        }
    }

    /**
     * 恢复已选择的城市
     */
    private void loadCity() {
        // The city is read from a private preferences file under the keys cityName and cityID.
        // When the keys are missing, the name falls back to the placeholder string and the id to
        // 0.
        prefs = getSharedPreferences("hk_yy_rearch.txt", MODE_PRIVATE);
        cityName = prefs.getString("cityName", "\u57ce\u5e02");
        cityId = prefs.getLong("cityID", 0);
        if (StringUtils.isNotEmpty(cityName)) {
            // A trailing space is appended to the label in both branches.
            cityView.setText(cityName + " ");
        } else {
            cityView.setText("\u57ce\u5e02 ");
        }
    }

    private void bindListeners() {
        cityView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new DoctorItemClickListener(this, listView, doctors));
    }

    boolean loading = true;
    private Handler handler = new SearchResultHandler(this);

    /**
     * 加载医生列表数据
     */
    private void requestDoctors(final int startIndex, final int endIndex, final int flag) {
        // Each caller passes a different flag (5000 for a new search, 1 for refresh, 2 for
        // load-more) along with the handler, so the handler can tell which request a result
        // belongs to.
        loading = true;
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.setCityID(cityId);
        reqInfo.setHandler_flag(flag);
        reqInfo.setViewUICode("KSGH1100");
        reqInfo.setStartIndex(startIndex);
        reqInfo.setEndIndex(endIndex);
        // The loader gets both the main list and pendingDoctors. The handle it returns is kept in
        // pendingRequest, which is what the onStop path passes to releasePendingRequests.
        pendingRequest = RegisterSearchLoader.searchDoctors(this, doctors, pendingDoctors, reqInfo, handler, keyword);
    }

    final void checkLogin() {
        ActivityUtils.showConfirmDialog(this, new SearchConfirmListener(this));
    }

    @Override
    public void onClick(final View v) {
        // The keyboard is hidden before every click, whichever view was tapped.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                applyExitAnimation();
                break;
            case R.id.tv_city_search:
                Intent intentToCity = new Intent(QuickToRegisterSerachActivity.this, ChoiceCityActivity.class);
                // The CityFlags extra value 4 is passed to ChoiceCityActivity to tell it which
                // screen opened it.
                intentToCity.putExtra("CityFlags", 4);
                startActivity(intentToCity);
                overridePendingTransition(R.anim.activity_down_in, R.anim.enter);
                break;
            case R.id.search_img:
                searchInput.setText("");
                // The clear button always empties the input. The list is cleared and hidden only
                // when it held results.
                if (doctors.size() != 0) {
                    doctors.clear();
                    listView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_search:
                if (validateKeyword()) {
                    // The old results are dropped before the loading dialog shows and rows 1 to 20
                    // are requested.
                    doctors.clear();
                    ActivityUtils.showLoading(this);
                    requestDoctors(1, 20, 5000); // 加载医生数据
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validate search keyword and check if it is empty.
     */
    private boolean validateKeyword() {
        // validateKeyword also stores the raw text in keyword, and that is what requestDoctors
        // sends.
        keyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            showToast(ErrorMessages.KEYWORD_EMPTY);
            return false;
        }  else if(keyword.contains(" ")) {
            showToast(ErrorMessages.KEYWORD_HAS_SPACE);
            return false;
        }
        return true;
    }

    /**
     * Ends the pull-to-refresh state and brings the load-more button back. It is called here when
     * a refresh is skipped for lack of network.
     */
    final void stopListLoading() {
        listView.finishRefresh();
        listView.showLoadMoreButton();
    }

    @Override
    public void onRefresh() {
        if(!StringUtils.isNetworkUnavailable(this)) {
            // A refresh asks again for rows 1 to 20, the same window as a new search.
            requestDoctors(1, 20, 1);
        } else {
            showToast(getString(R.string.not_network));
            stopListLoading();
        }
    }

    @Override
    public void onLoadMore() {
        if(!StringUtils.isNetworkUnavailable(this)) {
            listView.showLoadingFooter();
            // A fresh pendingDoctors list is made for each page and handed to the loader next to
            // the main list.
            pendingDoctors = new ArrayList<DoctorInfo>();
            // The range is 1-based and inclusive. With 20 doctors loaded, start is 21 and end is
            // 40, which asks for the next 20.
            int start = doctors.size() + 1;
            int end = start + 20 - 1;
            requestDoctors(start, end, 2);
        } else {
            showToast(getString(R.string.not_network));
        }
    }


    /**
     * Both count and item lookup use the list passed to the constructor, while getView reads the
     * activity's doctors field. Positions only line up if the two are the same list.
     */
    class DoctorListAdapter extends BaseAdapter {
        private Context           context;
        List<DoctorInfo>          doctors;

        public DoctorListAdapter(final Context context, final List<DoctorInfo> doctors) {
            this.context = context;
            this.doctors = doctors;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public Object getItem(final int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are read from the outer activity's list, not from this adapter's own field.
            DoctorInfo info = QuickToRegisterSerachActivity.this.doctors.get(position);
            DoctorViewHolder holder = null;
            // Rows are inflated only when no recycled view is given. Recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new DoctorViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_doc_big_icon, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_docname);
                holder.levelView = (TextView) convertView.findViewById(R.id.tv_doclevel);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_doccount);
                holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_hosname);
                holder.departmentView = (TextView) convertView.findViewById(R.id.tv_dpt);
                holder.avatar = (ImageView) convertView.findViewById(R.id.img_docicon_big);
                convertView.setTag(holder);
            } else {
                holder = (DoctorViewHolder) convertView.getTag();
            }
            holder.levelView.setText(info.getDoctorTitleName());
            holder.nameView.setText(info.getDoctorName());
            holder.departmentView.setText(info.getDoctorDepartment());
            holder.hospitalView.setText(info.getDoctorHospital());

            //医生可预约号源数
            if(info.getSourceCount() == 0) {
                holder.countView.setText("\u5df2\u7ea6\u6ee1");
            } else {
                holder.countView.setText("\u53ef\u9884\u7ea6\u53f7\uff1a" + info.getSourceCount());
            }

            // The tag is set to the URL and the placeholder image is shown first, so a recycled
            // row never keeps the previous doctor's avatar. Right after this, the tag equals the
            // URL whenever the URL is non-null, so a null URL leaves the placeholder and starts no
            // load.
            holder.avatar.setTag(info.getDoctorIconUrl());
            holder.avatar.setImageResource(R.drawable.doctor_avatar_l);
            if (holder.avatar.getTag() != null && holder.avatar.getTag().equals(info.getDoctorIconUrl())) {
                ImageLoader.getInstance().displayImage(info.getDoctorIconUrl(), holder.avatar,
                        createDoctorAvatarOptions());
            }
            return convertView;
        }
    }

    static class DoctorViewHolder {
        ImageView                                   avatar;
        TextView                                    nameView;
        TextView                                    levelView;
        TextView                                    countView;
        TextView                                    hospitalView;
        TextView                                    departmentView;
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }
}
