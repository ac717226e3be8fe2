/*
 * Shows a list of certificate types and marks the one saved earlier. The list is first read from
 * the cache key HK_YY_BASIS_CERTIFICATE. If that yields nothing, it is fetched from
 * BasicData/GetCardName, and handleFetchResponse parses the reply, re-caches it and displays it.
 * Pull-to-refresh clears the cache and fetches again through the same path. The saved id and name
 * come from a SharedPreferences file chosen by the certifiteFlag extra. The adapter checks the row
 * whose id matches, and separate listener classes handle confirm, item click and retry.
 */
package com.hk515.patient.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.util.CacheUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.net.ApiClient;
import com.hk515.entity.CertificateInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
public class ChoiceCertificateActivity extends BaseActivity implements MListView.OnXListViewListener {

    // 0 selects the hk_yy_register.txt preferences file and 1 selects hk_zhyy_report.txt; any
    // other value leaves the file name empty.
    int certificateFlag = 0;
    // Read from preferences with a default of 0. The row whose id equals it is checked.
    long selectedCertificateId;
    String selectedCertificateName;
    String savedCertificateName;
    private SharedPreferences preferences;
    private Button confirmButton;
    MListView listView;
    CertificateAdapter adapter;
    // The list the adapter holds by reference; changes to it show once notifyDataSetChanged is
    // called.
    List<CertificateInfo> certificates;
    // The parsed items from cache or server, copied into certificates whenever the display is
    // (re)filled.
    private List<CertificateInfo> cachedCertificates;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_bottom);
        initViews();
        bindListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    // Cleared only in handleFetchResponse when the reply has items. After an empty reply or a
    // parse error it stays true, and later pulls are ignored.
    private boolean isRefreshing = false;

    @Override
    public void onRefresh() {
        //拉取更新
        if (isRefreshing) {
        } else {
            isRefreshing = true;
            // The cache is dropped before fetching, so a successful reply is the only data written
            // back.
            CacheUtil.clearCache(this, "HK_YY_BASIS_CERTIFICATE");
            fetchCertificates();
        }

    }


    @Override
    public void onLoadMore() {

    }

    private void fetchCertificates() {
        String param = "";
        CertificateFetchListener listener = new CertificateFetchListener(this);
        // Kept in the inherited pendingRequest so onStop can release it through
        // releasePendingRequests.
        pendingRequest = ApiClient.getInstance(this).request("BasicData/GetCardName", param, listener);
    }

    final void retryFetch() {
        ActivityUtils.showLoading(this);
        fetchCertificates();
    }

    final void showNetworkErrorDialog() {
        ActivityUtils.showRetryDialog(this, new RetryClickListener(this));
    }


    // Parses the cached JSON array into cachedCertificates. If the cache is missing, unparseable
    // or yields no items, it shows loading and fetches from the server instead.
    private void loadCachedCertificates() {

        String cacheData = CacheUtil.readCache(this, "HK_YY_BASIS_CERTIFICATE", Context.MODE_PRIVATE);
        if (StringUtils.isNotEmpty(cacheData)) {
            JSONArray cachedItems = CacheUtil.toJsonArray(cacheData);
            if (cachedItems != null) {
                cachedCertificates.addAll(parseCertificates(cachedItems));
            }
        }
        if (cachedCertificates.size() > 0) {
            setupAdapter();
        } else {
            retryFetch();
        }
    }

    private void initViews() {
        setTextById(R.id.topMenuTitle, "选择证件类型");
        setTextById(R.id.btnTopMore, "确定");
        showView(R.id.btnTopMore);
        setClickListener(R.id.btn_back);
        Intent intent = getIntent();
        certificateFlag = intent.getIntExtra("certifiteFlag", 0);
        confirmButton = (Button) findViewById(R.id.btnTopMore);
        listView = (MListView) findViewById(R.id.lv);
        String filename = "";
        switch (certificateFlag) {
            case 0:
                filename = "hk_yy_register.txt";
                break;
            case 1:
                filename = "hk_zhyy_report.txt";
                break;
        }
        preferences = getSharedPreferences(filename, Context.MODE_PRIVATE);
        selectedCertificateId = preferences.getLong("certificateID", 0);
        savedCertificateName = preferences.getString("certificateName", "");
        // Both lists must exist before loadCachedCertificates, which fills cachedCertificates and
        // may call setupAdapter right away.
        certificates = new ArrayList<>();
        cachedCertificates = new ArrayList<>();
        loadCachedCertificates();

    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new CertificateConfirmClickListener(this));
        listView.setOnItemClickListener(new CertificateItemClickListener(this));
    }

    private void setupAdapter() {
        // Appends rather than replaces, so callers make sure certificates is empty first;
        // handleFetchResponse clears it before the first-load path.
        certificates.addAll(cachedCertificates);
        adapter = new CertificateAdapter(certificates, this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // Row checks come from checkedStates in getView, not from the ListView's own choice state.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setXListViewListener(this);
        // There is no paging, which is why onLoadMore is empty.
        listView.setNoMoreData();
    }


    // Ends the pull-to-refresh animation and marks the list complete after a refresh has refilled
    // it.
    final void finishListLoading() {
        listView.finishRefresh();
        listView.showLoadMoreButton();
        listView.setNoMoreData();

    }

    class CertificateAdapter extends BaseAdapter {
        private Context context;
        private List<CertificateInfo> items;
        //用户保存已经选择项的对应的位置的状态   
        public Map<Integer, Boolean> checkedStates;


        /**
         * Keeps the caller's list itself rather than a copy, so later edits to certificates reach
         * this adapter.
         */
        public CertificateAdapter(List<CertificateInfo> items, Context context) {
            this.items = items;
            this.context = context;


            initCheckedStates();
        }

        /**
         * Checked states are keyed by position and built from the items present when this is
         * called. A matching item takes its name from preferences, not from the item.
         */
        private void initCheckedStates() {
            checkedStates = new HashMap<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCertificateID() == selectedCertificateId) {
                    selectedCertificateName = savedCertificateName;
                    checkedStates.put(i, true);
                } else {
                    checkedStates.put(i, false);
                }

            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; the certificate's own id is not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CertificateInfo item = items.get(position);
            View view;
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater _LayoutInflater = LayoutInflater.from(context);
                // Inflated with a null parent, so layout parameters on the item layout's root are
                // not applied.
                view = _LayoutInflater.inflate(R.layout.lv_item_rdo, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.txt_value);
                holder.radioButton = (RadioButton) view.findViewById(R.id.rdo_item);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
                view.setTag(holder);
            }


            holder.nameText.setText(item.getCertificateName());
            // Rows added after the last initCheckedStates have no entry. Their radio button keeps
            // whatever state the recycled view had.
            if (checkedStates.size() > position) {
                holder.radioButton.setChecked(checkedStates.get(position));

            }
            return view;
        }

    }

    class ViewHolder {
        TextView nameText;//显示的证件类型名称   
        RadioButton radioButton;
    }

    // Each element needs a long TypeID and a string Name. A failure on any element discards all of
    // them. For example, three items where the third lacks Name yield an empty list, not two
    // items. An empty array also yields an empty list.
    public static List<CertificateInfo> parseCertificates(JSONArray cardTypes) {
        List<CertificateInfo> certificates = new ArrayList<>();
        int size = cardTypes.length();
        if (size > 0) {
            try {
                JSONObject cardObject;
                for (int i = 0; i < size; ++i) {
                    cardObject = cardTypes.getJSONObject(i);
                    CertificateInfo certificate = new CertificateInfo();
                    certificate.setCertificateID(cardObject.getLong("TypeID"));
                    certificate.setCertificateName(cardObject.getString("Name"));
                    certificates.add(certificate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        return certificates;
    }


    // Called by CertificateFetchListener with the server response.
    final void handleFetchResponse(JSONObject response) {
        try {
            // A missing or non-array ReturnData throws, which hides the loading view and offers a
            // retry.
            JSONArray cardTypes = response.getJSONArray("ReturnData");
            int size = cardTypes.length();
            // Only a non-empty reply replaces the list and the cache; an empty one shows the empty
            // view and leaves both as they were.
            if (size > 0) {
                if (certificates.size() > 0) {
                    certificates.clear();
                }
                // Stores the raw array text, the same form loadCachedCertificates reads back.
                CacheUtil.saveCache(this, cardTypes.toString(), "HK_YY_BASIS_CERTIFICATE");
                cachedCertificates.clear();
                cachedCertificates.addAll(parseCertificates(cardTypes));
                // On refresh, the list is refilled from cachedCertificates. The first load goes
                // through setupAdapter instead. In both cases cachedCertificates holds the parsed
                // server items.
                if (isRefreshing) {
                    isRefreshing = false;
                    if (certificates.size() > 0) {
                        certificates.clear();
                    }
                    certificates.addAll(cachedCertificates);
                    // Rebuilt because positions in the refilled list may now point at different
                    // certificates.
                    adapter.initCheckedStates();
                    adapter.notifyDataSetChanged();
                    finishListLoading();
                } else {
                    setupAdapter();
                }
                // Hides the loading view that retryFetch showed.
                ActivityUtils.hideLoading(this);
            } else {
                ActivityUtils.showEmptyView(this);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            ActivityUtils.hideLoading(this);
            showNetworkErrorDialog();
        }

    }

}
