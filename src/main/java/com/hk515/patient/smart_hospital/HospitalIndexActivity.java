/*
 * Shows one hospital's home screen: a banner and a name taken from the HospitalInfo passed in the
 * launching intent under "DATA", and a two-column grid with one tile for each of five services.
 * onCreate must look up the views before it builds the data, because loading the intent writes the
 * name view and the banner image. The service ids the hospital lists as open become colored,
 * clickable tiles placed first, and the rest of ids 1 to 5 follow as grey tiles with a state
 * badge. Tapping an open tile opens that service's screen with the hospital's name and ids, but
 * only after a login check. Tapping the banner opens the hospital's detail screen.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.smart_hospital.e_case.CaseActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.quick_register.HosDetailsActivity;
import com.hk515.patient.visit.inspection.InspectionActivity;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HospitalIndexActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Entity read from the intent; it stays null if the extra is missing or reading it fails, and
	 * the banner click checks for that.
	 */
	private HospitalInfo hospitalInfo;
	private HospitalAdapter adapter;
	private ImageView hospitalImage;
	private ImageView headerImage;
	private MyGridView gridView;
	private TextView hospitalNameView;
	/**
	 * Open tiles come first in this list, then the disabled ones; the adapter keeps this same list
	 * object.
	 */
	private List<HospitalInfo> hospitalInfos;// 宫格中的item

	private List<Integer> openServices;// 开通的服务
	/**
	 * Ids from 1 to 5 that are not listed as open; after initServiceLists it is the same list
	 * object as allServices.
	 */
	private List<Integer> remainingServices;

	/**
	 * Parsed from the entity's string id; it stays 0 if loading fails before the parse.
	 */
	long hospitalId;
	/**
	 * A 0 from the entity is replaced by -1 before this value is passed to the service screens.
	 */
	long guahaoHospitalId;
	private String iconUrl;
	private String hospitalName;
	private List<Integer> allServices;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_index);
		initViews();
		initScreenData();
	}

	// ****************************************************
	// 初始化
	// ****************************************************
	private void initViews() {
		setTextById(R.id.topMenuTitle, "医院首页");
		setClickListener(R.id.btn_back);
		hospitalImage = (ImageView) findViewById(R.id.img_hospital);
		hospitalImage.setOnClickListener(this);
		headerImage = (ImageView) findViewById(R.id.img_src);
		// -1 is MATCH_PARENT, and the height is set to getScreenWidth's value, so the header is as
		// tall as it is wide.
		headerImage.setLayoutParams(new RelativeLayout.LayoutParams(
				-1, getScreenWidth(this)));
		gridView = (MyGridView) findViewById(R.id.gv_index);
		hospitalNameView = (TextView) findViewById(R.id.tv_hos);
		gridView.setNumColumns(2);
	}

	// ****************************************************
	// 数据出来
	// ****************************************************
	private void initScreenData() {
		// Both add methods read the lists filled here, and calling them in this order puts open
		// tiles ahead of disabled ones.
		initServiceLists();
		addNormalItems();
		addDisabledItems();
		adapter = new HospitalAdapter(hospitalInfos);
		gridView.setAdapter(adapter);
	}

	/**
	 * 整理开通与未开通的服务
	 */
	private void initServiceLists() {
		// Starts with every service id from 1 to 5; the open ids are removed from it below.
		allServices = new ArrayList<Integer>();
		allServices.add(1);
		allServices.add(2);
		allServices.add(3);
		allServices.add(4);
		allServices.add(5);
		openServices = new ArrayList<Integer>();
		// Replaces the empty openServices with the entity's list; if reading the intent throws
		// before that, the list stays empty and every tile is built as disabled.
		loadHospitalInfo();
		hospitalInfos = new ArrayList<HospitalInfo>();
		remainingServices = new ArrayList<Integer>();
		// Example: open [2, 4] leaves [1, 3, 5]. get returns an Integer, so remove works by value,
		// not by index.
		for (int i = 0; i < openServices.size(); i++) {
			if (allServices.contains(openServices.get(i))) {
				allServices.remove(openServices.get(i));
			}
		}
		// remainingServices中就是要手动设置的
		remainingServices = allServices;
	}

	/**
	 * 需要手动设置
	 */
	private void addDisabledItems() {
		// Each disabled tile gets the grey text color, a disabled icon and show=true, which the
		// adapter reads as not open. An id outside 1 to 5 still adds an unfilled HospitalInfo,
		// because the add sits after the switch.
		for (int i = 0; i < remainingServices.size(); i++) {
			HospitalInfo info = new HospitalInfo();
			switch (remainingServices.get(i)) {
			case 1:
				fillItem(info, getString(R.string.hos_ask),
						getString(R.string.hos_ask_tip),
						R.drawable.ico1_disable, R.color.txt_no_date, true, 1);
				break;
			case 2:
				fillItem(info, getString(R.string.hos_reg),
						getString(R.string.hos_reg_tip),
						R.drawable.ico2_disable, R.color.txt_no_date, true, 2);
				break;
			case 3:
				fillItem(info, getString(R.string.hos_get),
						getString(R.string.hos_get_tip),
						R.drawable.ico3_disable, R.color.txt_no_date, true, 3);
				break;
			case 4:
				fillItem(info, getString(R.string.hos_pay),
						getString(R.string.hos_pay_tip),
						R.drawable.ico4_disable, R.color.txt_no_date, true, 4);
				break;
			case 5:
				fillItem(info, getString(R.string.hos_ele),
						getString(R.string.hos_ele_tip),
						R.drawable.ico5_disable, R.color.txt_no_date, true, 5);
				break;
			default:
				break;
			}
			hospitalInfos.add(info);
		}
	}

	/**
	 * Copies one tile's display values into info: title, hint, icon and title-color resource ids,
	 * the show flag (true for a service that is not open) and the service id the click handler
	 * switches on.
	 */
	private void fillItem(HospitalInfo info, String type, String tip, int img,
			int color, boolean show, int flag) {
		info.setOpenType(type);
		info.setOpenHint(tip);
		info.setOpenImg(img);
		info.setOpenType_color(color);
		info.setShow(show);
		info.setFalg(flag);
	}

	/**
	 * 加载开通的item
	 */
	private void addNormalItems() {
		// Builds one colored, clickable tile per open id, in the order the entity lists them; an
		// id outside 1 to 5 adds an unfilled entry, as in addDisabledItems.
		for (int i = 0; i < openServices.size(); i++) {
			HospitalInfo info = new HospitalInfo();
			switch (openServices.get(i)) {
			case 1:
				fillItem(info, getString(R.string.hos_ask),
						getString(R.string.hos_ask_tip),
						R.drawable.ico1_normal, R.color.orange, false, 1);
				break;
			case 2:
				fillItem(info, getString(R.string.hos_reg),
						getString(R.string.hos_reg_tip),
						R.drawable.ico2_normal, R.color.blue, false, 2);
				break;
			case 3:
				fillItem(info, getString(R.string.hos_get),
						getString(R.string.hos_get_tip),
						R.drawable.ico3_normal, R.color.light_green, false, 3);
				break;
			case 4:
				fillItem(info, getString(R.string.hos_pay),
						getString(R.string.hos_pay_tip),
						R.drawable.ico4_normal, R.color.yellow, false, 4);
				break;
			case 5:
				fillItem(info, getString(R.string.hos_ele),
						getString(R.string.hos_ele_tip),
						R.drawable.ico5_normal, R.color.blue, false, 5);
				break;
			default:
				break;
			}
			hospitalInfos.add(info);
		}
	}

	/**
	 * 在intent中加载医院信息
	 */
	private void loadHospitalInfo() {
		// Any exception here, such as a missing extra (null entity) or a non-numeric hospital id,
		// is only printed; fields assigned before it keep their values and the rest keep their
		// defaults.
		try {
			Intent in = getIntent();
			if (!in.equals("") && in != null) {
				hospitalInfo = (HospitalInfo) in.getSerializableExtra("DATA");
				hospitalId = Long.parseLong(hospitalInfo.getHospitalId());
				guahaoHospitalId = hospitalInfo.getGuahaoHospitalId();
				if (guahaoHospitalId == 0) {
					guahaoHospitalId = -1;
				}
				iconUrl = hospitalInfo.getLargeHospitalIcon();
				hospitalName = hospitalInfo.getHospitalName();
				openServices = hospitalInfo.getOpenServices();
				// Relies on initViews having run, since hospitalNameView is looked up there.
				hospitalNameView.setText(hospitalName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed load; with no icon URL the bundled default banner is shown.
		if (StringUtils.isNotEmpty(iconUrl)) {
			DisplayImageOptions options = createRgb565Options();
			ImageLoader.getInstance().displayImage(iconUrl, hospitalImage,
					options);
		} else {
			hospitalImage.setImageResource(R.drawable.hospital_banner_default);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_hospital:
			Intent in = new Intent(HospitalIndexActivity.this,
					HosDetailsActivity.class);
			// Without an entity the detail screen opens with no extras.
			if (hospitalInfo != null && !hospitalInfo.equals("")) {
				in.putExtra("hospitalId", hospitalId);
				in.putExtra("isRegister", false);

			}
			startActivity(in);
			applyEnterAnimation();
			break;
		default:
			break;
		}

	}

	/**
	 * The services need a login: when logged in, true; otherwise the login page opens and false.
	 */
	private boolean isRemindLogin(int userType, String pageName) {
		if (isLogin) {
			return true;
		}
		startActivity(new Intent(this, LoginActivity.class));
		applyEnterAnimation();
		return false;
	}

	/**
	 * Binds the grid to the activity's hospitalInfos list, holding the same reference that was
	 * passed in.
	 */
	class HospitalAdapter extends BaseAdapter {
		private List<HospitalInfo> items = new ArrayList<HospitalInfo>();

		public HospitalAdapter(List<HospitalInfo> datas) {
			items = datas;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Tiles are inflated once and reused through the ItemViewHolder kept in the view's
			// tag.
			final HospitalInfo info = items.get(position);
			ItemViewHolder holder = null;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(HospitalIndexActivity.this)
						.inflate(R.layout.gv_hos_index_item, parent, false);
				holder.openTypeView = (TextView) convertView
						.findViewById(R.id.open_type);
				holder.openHintView = (TextView) convertView
						.findViewById(R.id.open_hint);
				holder.openImageView = (ImageView) convertView
						.findViewById(R.id.img_open);
				holder.stateImageView = (ImageView) convertView
						.findViewById(R.id.img_open_state);
				holder.itemView = convertView.findViewById(R.id.item);
				holder.remindImageView = (ImageView) convertView
						.findViewById(R.id.img_remind);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// show true marks a service that is not open, and for it the state badge is visible.
			if (info.isShow()) {
				holder.stateImageView.setVisibility(View.VISIBLE);
			} else {
				holder.stateImageView.setVisibility(View.GONE);
			}
			holder.openTypeView.setText(info.getOpenType());
			holder.openTypeView.setTextColor(getResources().getColor(
					info.getOpenType_color()));
			holder.openHintView.setText(info.getOpenHint());
			holder.openImageView.setImageDrawable(getResources().getDrawable(
					info.getOpenImg()));
			// Only open tiles get a click listener.
			if (!info.isShow()) {
				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = null;
						String pageName = "";
						int uType = 1;
						// The flag stored by fillItem picks the destination. Every case passes the
						// hospital name, hospitalId and guahaoHospitalId, and cases 3 and 5 also
						// pass the icon URL.
						switch (info.getFalg()) {
						case 1:
							uType = UserLoginInfo.userType_phFsti;
							intent = new Intent(HospitalIndexActivity.this,
									DoctorListActivity.class);
							intent.putExtra("Hospital_Name", hospitalName);
							intent.putExtra("Hospital_Id", hospitalId);
							intent.putExtra("guahaoHospitalId", guahaoHospitalId);
							pageName = "ZHAPP1600";
							break;
						case 2:
							uType = UserLoginInfo.userType_reg_application;
							intent = new Intent(HospitalIndexActivity.this,
									SecondarySelectionActivity.class);
							intent.putExtra("Hospital_Name", hospitalName);
							intent.putExtra("Hospital_Id", hospitalId);
							intent.putExtra("guahaoHospitalId", guahaoHospitalId);
							pageName = "ZHAPP1500";
							break;
						case 3:
							uType = UserLoginInfo.userType_reg;
							intent = new Intent(HospitalIndexActivity.this,
									InspectionActivity.class);
							intent.putExtra("Hospital_Icon", iconUrl);
							intent.putExtra("Hospital_Name", hospitalName);
							intent.putExtra("Hospital_Id", hospitalId);
							intent.putExtra("guahaoHospitalId", guahaoHospitalId);
							pageName = "ZHYY1200";
							break;
						case 4:
							uType = UserLoginInfo.userType_pay;
							intent = new Intent(HospitalIndexActivity.this,
									OutpatientPaymentActivity.class);
							intent.putExtra("Hospital_Id", hospitalId);
							intent.putExtra("Hospital_Name", hospitalName);
							intent.putExtra("guahaoHospitalId", guahaoHospitalId);
							pageName = "ZHYY1360";
							break;
						case 5:
							uType = UserLoginInfo.userType_consultation_application;
							intent = new Intent(HospitalIndexActivity.this,
									CaseActivity.class);
							intent.putExtra("Hospital_Icon", iconUrl);
							intent.putExtra("Hospital_Name", hospitalName);
							intent.putExtra("Hospital_Id", hospitalId);
							intent.putExtra("guahaoHospitalId", guahaoHospitalId);
							pageName = "ZHAPP1000";
							break;
						}
						// When the user is not logged in, isRemindLogin opens the login screen
						// instead and this intent is dropped.
						if (isRemindLogin(uType, pageName)) {
							startActivity(intent);
							applyEnterAnimation();
						}

					}
				});
			} else {
				// For a tile that is not open, the whole grid is set non-clickable and
				// non-focusable, and the tile gets the not-open background color.
				gridView.setClickable(false);
				gridView.setFocusable(false);
				holder.itemView.setBackgroundResource(R.color.txt_no_open);
			}
			return convertView;
		}

	}

	/**
	 * Child views found once per inflated tile and stored as that tile's tag.
	 */
	static class ItemViewHolder {
		TextView openTypeView;
		TextView openHintView;
		ImageView openImageView;
		ImageView stateImageView;
		ImageView remindImageView;
		View itemView;

	}
}
