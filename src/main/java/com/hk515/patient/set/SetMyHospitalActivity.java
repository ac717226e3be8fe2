/*
 * Lists the current user's hospitals in an MListView with pull-to-refresh disabled. onCreate
 * configures the list and adds a divider header, then loadHospitals shows loading indicators,
 * installs a fresh hospitals list and asks HospitalService to fill it, passing HospitalListHandler
 * for the reply. HospitalAdapter reads the activity's hospitals field on every call, so it works
 * on whichever list loadHospitals last installed.
 */
package com.hk515.patient.set;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.service.HospitalService;
import com.hk515.util.UserManager;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.List;

public class SetMyHospitalActivity extends BaseActivity {

	@Override
	protected void initView() {
	}

	MListView hospitalListView;

	String dataKey = "DATA";
	List<HospitalInfo> hospitals;
	/**
	 * Created during field initialisation, before onCreate runs, and given this activity so
	 * service replies can reach it.
	 */
	private Handler handler = new HospitalListHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_has_top);
		setViewText(R.id.topMenuTitle, "我的医院");

		hospitalListView = (MListView) findViewById(R.id.lv);
		hospitalListView.setVerticalScrollBarEnabled(false);
		hospitalListView.setBackgroundResource(R.color.setmain_gray);
		hospitalListView.setPullRefreshEnable(false);
		hospitalListView.setNoMoreData();
		hospitalListView.addHeaderView(getInflater().inflate(
				R.layout.set_divider, null));
		loadHospitals();
		hospitalListView.setOnItemClickListener(new HospitalItemClickListener(this));

		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new BackClickListener(this));

	}

	class HospitalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hospitals.size();
		}

		@Override
		public Object getItem(int arg0) {
			return hospitals.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The hospital id string is parsed as a long, so it must be numeric text or
			// Long.parseLong throws NumberFormatException.
			return Long.parseLong(hospitals.get(arg0).getHospitalId());
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			View view = arg1;
			final HospitalInfo hospital = hospitals.get(arg0);
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getBaseContext(),
						R.layout.set_my_hospital_item, null);
				holder.nameText = (TextView) view
						.findViewById(R.id.txt_my_hospital_name);
				holder.dividerView = view
						.findViewById(R.id.my_hospital_item_head_divider);
				view.setBackgroundResource(R.drawable.bg_pressed_new_background);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Reset to invisible on every bind because a recycled row may previously have been
			// position 0; only the row at position 0 shows the divider.
			holder.dividerView.setVisibility(View.INVISIBLE);
			holder.nameText.setText(hospital.getHospitalName());
			if (arg0 == 0) {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	private class ViewHolder {
		TextView nameText;
		View dividerView;
	}

	final void loadHospitals() {
		StatusViewUtils.showDefaultLoading(this);
		// userId is an inherited field, refreshed from the logged-in user on each load.
		userId = UserManager.getInstance(this).getUser()
				.getUserID();
		hospitalListView.showLoadingFooter();
		// hospitals is replaced before the service call, so the adapter stops seeing the previous
		// list; a second, separate empty list is passed alongside it.
		hospitals = new ArrayList<HospitalInfo>();
		List<HospitalInfo> hospitalInfos = new ArrayList<HospitalInfo>();
		HospitalService.loadHospitals(this, userId, handler, hospitals,
				hospitalInfos, 2, "");
	}
}
