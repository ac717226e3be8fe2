/*
 * Shows a pick list of provinces. It fills the list first from a cached JSON array and falls back
 * to a network request, behind a loading indicator, when the cache yields nothing. A successful
 * response is parsed into ProvinceInfo items, written back to the cache and shown. Pull-to-refresh
 * requests again and swaps the list contents in place. The list shown, the parsed copy and the
 * loading flag are shared by all these paths, and the adapter must exist before any refresh
 * response is handled.
 */
package com.hk515.patient.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.util.CacheUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.net.ApiClient;
import com.hk515.entity.ProvinceInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceProvinceActivity extends BaseActivity implements MListView.OnXListViewListener {
	private MListView listView;
	private ProvinceAdapter adapter;
	List<ProvinceInfo> provinces;
	/**
	 * Holds the CityFlags intent extra, or -1 when the intent lacks it.
	 */
	int cityFlags=-1;
	private List<ProvinceInfo> cachedProvinces;
	/**
	 * Set only by onRefresh and cleared when a response or a failure arrives, so a second pull
	 * while a request is in flight is ignored.
	 */
	private boolean loading=false;
	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		// initViews must run first because it assigns listView, which initListeners uses.
		initViews();
		initListeners();
	}
	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}
	@Override
	public void onRefresh() {
		// A failed or empty response clears this flag as well, so a later refresh can start again.
		if(!loading){
			loading=true;
			requestProvinces();
		}
	}

	@Override
	public void onLoadMore() {
		
	}
	/**
	 * 请求省份
	 */
	private void requestProvinces() {
		CacheUtil.clearCache(ChoiceProvinceActivity.this, "HK_YY_BASIS_CITY_", "HK_YY_BASIS_PROVINCE");
		// The response is handed to a ProvinceRequestCallback bound to this activity, and the
		// returned request is kept in pendingRequest.
		pendingRequest=ApiClient.getInstance(this).request("BasicData/GetProvince","", new ProvinceRequestCallback(this));
	}
	final void retryRequest() {
		ActivityUtils.showLoading(this);
		requestProvinces();
	}
	final void showRetryDialog() {
		// Resetting loading here lets a later pull start a new request after a failure.
		loading=false;
		ActivityUtils.showLoadFailed(this,new ProvinceRetryListener(this));
	}
	/**
	 * 加載緩存省份
	 */
	private void loadCachedProvinces() {
		String json = CacheUtil.readCache(ChoiceProvinceActivity.this, "HK_YY_BASIS_PROVINCE", 2);
		if (StringUtils.isNotEmpty(json)) {
				// An empty or unparsable cache entry leaves cachedProvinces as it was.
				JSONArray array=CacheUtil.toJsonArray(json);
				if (array!=null) {
					cachedProvinces.addAll(parseProvinces(array));
				}
		}
		if (cachedProvinces.size() > 0) {
			showProvinces();
		} else {
			// With nothing cached, loading is still false, so the response later takes the
			// first-display branch and calls showProvinces.
			retryRequest();
		}
	}
	
	private void initViews() {
		cityFlags=getIntent().getIntExtra("CityFlags", -1);
		setTextById(R.id.topMenuTitle, "选择省");
		setClickListener(R.id.btn_back);

		listView=(MListView) findViewById(R.id.lv);
		provinces=new ArrayList<ProvinceInfo>();
		cachedProvinces=new ArrayList<ProvinceInfo>();
		loadCachedProvinces();
	}

	private void initListeners() {
		listView.setOnItemClickListener(new ProvinceItemClickListener(this));
	}

	//展示数据
	private void showProvinces() {
		// The adapter wraps the provinces list itself, so later clear and addAll calls followed by
		// notifyDataSetChanged update the rows in place. The refresh listener is registered only
		// here, so a pull can happen only after a first list is shown.
		listView.setNoMoreData();
		provinces.addAll(cachedProvinces);
		adapter = new ProvinceAdapter(provinces);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
	}
	final void stopLoadingUi() {
		listView.finishRefresh();
		listView.showLoadMoreButton();
		listView.setNoMoreData();
	}
	/**
	 * Each element needs a long "Id" and a string "Name". Any JSONException discards every item
	 * parsed so far. For example, three elements where the second lacks "Name" give an empty list,
	 * not one item. An empty array also returns an empty list.
	 */
	public static List<ProvinceInfo> parseProvinces(JSONArray array) {
		List<ProvinceInfo> provinces = new ArrayList<ProvinceInfo>();
		int number = array.length();
		if (number > 0) {
			try {
				for (int i = 0; i < number; i++) {
					JSONObject obj = array.getJSONObject(i);
					ProvinceInfo provinceInfo = new ProvinceInfo();
					provinceInfo.setProvinceID(obj.getLong("Id"));
					provinceInfo.setProvinceName(obj.getString("Name"));
					provinces.add(provinceInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				provinces = new ArrayList<ProvinceInfo>();
			}
		}
		return provinces;
	}
	protected void handleProvinceResponse(JSONObject json) {
		try {
			// A missing "ReturnData" throws and is caught below, where only the loading flag is
			// reset.
			JSONArray array = json.getJSONArray("ReturnData");
			// An empty array leaves the cache and the shown list untouched.
			if (array.length() > 0) {
				if (provinces.size()>0) {
					provinces.clear();
				}
				// The raw array is saved under the key loadCachedProvinces reads, so a later
				// launch can show it without a request.
				CacheUtil.saveCache(ChoiceProvinceActivity.this,array.toString(), "HK_YY_BASIS_PROVINCE");
				cachedProvinces.clear();
				cachedProvinces.addAll(parseProvinces(array));
				// On a refresh the list is reset to the cached provinces, which now hold the fresh
				// ones.
				if (loading) {
					loading = false;
					if (provinces.size() > 0) {
						provinces.clear();
					}
					provinces.addAll(cachedProvinces);
					// The adapter exists here because loading is set only by onRefresh, which is
					// reachable only after showProvinces has created the adapter.
					adapter.notifyDataSetChanged();
					stopLoadingUi();
				} else {
					showProvinces();
				}
				ActivityUtils.hideLoading(this);
				
			} else {
				loading = false;
				ActivityUtils.showNoData(this);
			}
		} catch (JSONException e) {
			loading = false;
			e.printStackTrace();
		}
	}
	//展示数据
	private class ProvinceAdapter extends BaseAdapter {
		private List<ProvinceInfo> provinces;
		public ProvinceAdapter(List<ProvinceInfo> provinces) {
			this.provinces = provinces;
		}
		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceInfo info = provinces.get(position);
			ViewHolder holder=null;
			// Rows are inflated once and their TextView is kept in the tag, so reused views skip
			// the lookup.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = LayoutInflater.from(ChoiceProvinceActivity.this).inflate(R.layout.lv_item_txt,null);
				holder.valueText=(TextView) convertView.findViewById(R.id.txt_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.valueText.setText(info.getProvinceName());
			return convertView;
		}
	}
	private class ViewHolder{
		private TextView valueText;
	}
}
