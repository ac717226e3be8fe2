/*
 * Opens app screens from push data and from hospital service entries. navigate maps SwitchInfo's
 * numeric switch type to a private opener. Every opener ends in startWithFlags, which adds task
 * flags for contexts that are not a BaseActivity and adds a transition animation for those that
 * are. navigateHospitalService and navigatePatientService pick a target from the service's enum
 * value, build a Bundle or URL, and start it through ActivityNavigator.
 */
package com.hk515.patient.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.hospital.info.MultiHospitalActivity;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.activity.visit.register.takeNum.TakeNumWebViewActivity;
import com.hk515.patient.smart_hospital.e_case.CaseActivity;
import com.hk515.patient.activity.visit.smartHospital.medicineDelivery.MedicineDeliveryWebViewActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.PatientCardInfo;
import com.hk515.patient.entity.SwitchInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 主要用来根据推送过来的信息来自动跳转到指定页面
 */
public class SwitchNavigator {

	private static SwitchNavigator instance;

	private SwitchNavigator() {
	}

	/**
	 * Returns the held instance when it is set, otherwise a new SwitchNavigator; the class keeps
	 * no per-call state, so the methods behave the same on either.
	 */
	public static SwitchNavigator getInstance() {
		return (instance == null) ? (new SwitchNavigator()) : (instance);
	}

	/**
	 * 
	 * </br>
	 * Description: 根据跳转信息进入相应页面，如 APP 跳转到H5 页面的跳转类型为： 200
	 * 
	 * @param context 跳转的上下文
	 * @param switchInfo 需要跳转的数据
	 */
	public void navigate(Context context, SwitchInfo switchInfo) {
		// 200 and 9999 open the same H5 page. 201, 203, 204 and 205 all open MainActivity with the
		// push data. 214 to 217 open the hospital home with the whole SwitchInfo, while 212 passes
		// only the extra id as HOS_ID. 299 and any unlisted type open nothing.
		switch (switchInfo.getSwitchType()) {
			case 200:
				openH5Page(context, switchInfo);
				break;
			case 201:
				openMainActivity(context, switchInfo);
				break;
			case 203:
				openMainActivityOnPush(context, switchInfo);
				break;
			case 204:
				openMainActivityOnPushAlt(context, switchInfo);
				break;
			case 205:
				openMainActivityOnPushLite(context, switchInfo);
				break;
			case 211:
				openDoctorHome(context, switchInfo);
				break;
			case 212:
				openHospitalHomeById(context, switchInfo);
				break;
			case 213:
				openRegistrationOrder(context);
				break;
			case 214:
				openHospitalHome(context, switchInfo);
				break;
			case 215:
				openHospitalHome(context, switchInfo);
				break;
			case 216:
				openHospitalHome(context, switchInfo);
				break;
			case 217:
				openHospitalHome(context, switchInfo);
				break;
			case 299:
				ignoreSwitch(switchInfo);
				break;
			case 9999:
				openH5Page(context, switchInfo);
				break;
			default:
				break;
		}
	}

	public void navigateHospitalService(Activity activity, HospitalService service,
			HospitalInfo info, String virtualHospitalId) {
		// Hospital id, name and city are put first so every branch inherits them; later branches
		// only add keys or overwrite these.
		Bundle bundle = new Bundle();
		bundle.putString("HOS_ID", info.getHospitalId());
		bundle.putString("HOS_NAME", info.getHospitalName());
		bundle.putInt("CITY_ID", info.getCityId());
		// Cases 3 to 7, 11 and 12 only report and open nothing; values not listed do nothing at
		// all.
		switch (service.getEnumValue()) {
			case 1:
				DataReportManager.getInstance().reportAction("");

				bundle.putInt("DOCTOR_LIST_TYPE", 1);
				bundle.putBoolean("showHosLevel", false);
				ActivityNavigator.startActivity(activity, DoctorListActivity.class, bundle);
				break;
			case 2:
				DataReportManager.getInstance().reportAction("");
				// With a virtual branch hospital, HOS_ID is overwritten with virtualHospitalId and
				// the name also goes under "title". registType 1 marks this path, against 2 in
				// case 8.
				if (info.isHasVirtualBranchHospital()) {
					bundle.putString("HOS_ID", virtualHospitalId);
					bundle.putString("title", info.getHospitalName());
					bundle.putInt("registType", 1);
					ActivityNavigator.startActivity(activity, MultiHospitalActivity.class, bundle);
				} else {
					bundle.putInt("TYPE_KEY", 1);
					bundle.putString("HOS_NAME", info.getHospitalName());
					bundle.putInt("registType", 1);
					ActivityNavigator.startActivity(activity, SecondarySelectionActivity.class, bundle);
				}

				break;
			case 3:
				DataReportManager.getInstance().reportAction("");
				break;
			case 4:
				DataReportManager.getInstance().reportAction("");
				break;
			case 5:
				DataReportManager.getInstance().reportAction("");
				break;
			case 6:
				DataReportManager.getInstance().reportAction("");
				break;
			case 7:
				DataReportManager.getInstance().reportAction("");
				break;
			case 8:
				DataReportManager.getInstance().reportAction("");
				// Same routing as case 2, but with todayReg set and registType 2.
				if (info.isHasVirtualBranchHospital()) {
					bundle.putString("HOS_ID", virtualHospitalId);
					bundle.putString("title", info.getHospitalName());
					bundle.putBoolean("todayReg", true);
					bundle.putInt("registType", 2);
					ActivityNavigator.startActivity(activity, MultiHospitalActivity.class, bundle);
				} else {
					bundle.putInt("TYPE_KEY", 1);
					bundle.putString("HOS_NAME", info.getHospitalName());
					bundle.putBoolean("todayReg", true);
					bundle.putInt("registType", 2);
					ActivityNavigator.startActivity(activity, SecondarySelectionActivity.class, bundle);
				}
				break;
			case 11:
				DataReportManager.getInstance().reportAction("");
				break;
			case 12:
				DataReportManager.getInstance().reportAction("");
				break;
		}
	}


	public void navigatePatientService(Activity activity, PatientCardInfo info, HospitalInfo hospitalInfo,
			HospitalService service) {
		// The shared bundle carries the patient list, HOS_ID and source 3, but only cases 4 and 6
		// pass it on. The URL cases build a fresh bundle holding just "url", so their targets
		// receive none of these keys.
		Bundle bundle = new Bundle();
		// The patient list is cast to Serializable, so a list type that does not implement it
		// fails here with ClassCastException.
		bundle.putSerializable(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY,
				(Serializable) info.getPatientInfoList());
		bundle.putString("HOS_ID", hospitalInfo.getHospitalId());
		bundle.putInt(SmartHospitalBaseActivity.SOURCE_KEY, 3);
		switch (service.getEnumValue()) {
			case 3:
				// Each H5 case appends the hospital id as a hospitalId query parameter to the page
				// address built by H5Consts.
				String queueUrl = H5Consts.getH5URL("page/wd-queue-info.html")
						+ "?hospitalId=" + hospitalInfo.getHospitalId();
				Bundle bundleqeue = new Bundle();
				bundleqeue.putString("url", queueUrl);
				ActivityNavigator.startActivity(activity, H5WebViewAcitivty.class, bundleqeue);
				break;
			case 4:
				if (hospitalInfo != null) {
					bundle.putString("hospitalName", hospitalInfo.getHospitalName());
					ActivityNavigator.startActivity(activity, OutpatientPaymentActivity.class, bundle);
				}
				break;
			case 5:
				String url = H5Consts.getH5URL("page/wd-examine-check.html")
						+ "?hospitalId=" + hospitalInfo.getHospitalId();
				Bundle urlBundle = new Bundle();
				urlBundle.putString("url", url);
				ActivityNavigator.startActivity(activity, H5WebViewAcitivty.class, urlBundle);
				break;
			case 6:
				ActivityNavigator.startActivity(activity, CaseActivity.class, bundle);
				break;
			case 7:
				String hosUrl = H5Consts.getH5URL("page/wd-hosp-pay.html")
						+ "?hospitalId=" + hospitalInfo.getHospitalId();
				Bundle cUrlBundle = new Bundle();
				cUrlBundle.putString("url", hosUrl);
				ActivityNavigator.startActivity(activity, PayWebViewActivity.class, cUrlBundle);
				break;
			case 11:
				String queueTakeUrl = H5Consts.getH5URL("page/take-numlist.html")
						+ "?hospitalId=" + hospitalInfo.getHospitalId();
				Bundle bundqeueTake = new Bundle();
				bundqeueTake.putString("url", queueTakeUrl);
				ActivityNavigator.startActivity(activity, TakeNumWebViewActivity.class, bundqeueTake);
				break;
			case 12:
				// Unlike the other URL cases, this one passes the address as an Intent extra
				// rather than in a Bundle.
				Intent intent = new Intent();
				String h5Url = H5Consts.getH5URL("page/drag-delivery.html#/") + "?"
						+ "hospitalId=" + hospitalInfo.getHospitalId();
				intent.putExtra("url", h5Url);
				ActivityNavigator.startActivityWithIntent(intent, activity, MedicineDeliveryWebViewActivity.class);
				break;
		}
	}

	/**
	 * 
	 * </br>
	 * Description: 打开 h5 的网页页面，页面地址为 switchInfo.getSwitchUrl()
	 * </p>
	 * 
	 * @param context 上下文
	 * @param switchInfo 跳转的数据信息详细，理论上面只需要关注其中的 switchUrl
	 */
	private void openH5Page(Context context, SwitchInfo switchInfo) {
		// Nothing opens when StringUtils reports the URL empty; the share fields are passed along
		// unchecked.
		if (!StringUtils.isEmpty(switchInfo.getSwitchUrl())) {
			Intent intent = new Intent(context, DynamicH5WebViewActivity.class);
			intent.putExtra("url", switchInfo.getSwitchUrl());
			intent.putExtra("sharTitle", switchInfo.getShareTitle());
			intent.putExtra("shareSummary", switchInfo.getShareSummary());
			intent.putExtra("shareImageUrl", switchInfo.getShareImage());
			intent.putExtra("showSharIcon", switchInfo.isShowShareIcon());

			startWithFlags(context, intent);
		}
	}

	/**
	 * 
	 * </br>
	 * Description: 打开首页
	 * </p>
	 * 
	 * @param context 上下文
	 * @param switchInfo 跳转的数据
	 */
	private void openMainActivity(Context context, SwitchInfo switchInfo) {
		// Passes the whole SwitchInfo as EXTRA_DATA with EXTRA_FROM_PUSH set; the OnPush,
		// OnPushAlt and OnPushLite variants build the identical intent.
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("EXTRA_FROM_PUSH", true);
		intent.putExtra("EXTRA_DATA", switchInfo);
		startWithFlags(context, intent);
	}

	private void openMainActivityOnPush(Context context, SwitchInfo switchInfo) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("EXTRA_FROM_PUSH", true);
		intent.putExtra("EXTRA_DATA", switchInfo);
		startWithFlags(context, intent);
	}

	private void openMainActivityOnPushAlt(Context context, SwitchInfo switchInfo) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("EXTRA_FROM_PUSH", true);
		intent.putExtra("EXTRA_DATA", switchInfo);
		startWithFlags(context, intent);
	}

	/**
	 * Unlike openHospitalHomeById, this sends the full SwitchInfo rather than only HOS_ID.
	 */
	private void openHospitalHome(Context context, SwitchInfo switchInfo) {
		Intent intent = new Intent(context, HospitalHomeActivity.class);
		intent.putExtra("EXTRA_FROM_PUSH", true);
		intent.putExtra("EXTRA_DATA", switchInfo);
		startWithFlags(context, intent);
	}

	private void openMainActivityOnPushLite(Context context, SwitchInfo switchInfo) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("EXTRA_FROM_PUSH", true);
		intent.putExtra("EXTRA_DATA", switchInfo);
		startWithFlags(context, intent);
	}

	private void openDoctorHome(Context context, SwitchInfo switchInfo) {
		Intent intent = new Intent(context, DoctorHomePageActivity.class);;
		//医生ID
		intent.putExtra("DoctorId", switchInfo.getSwitchExtraId());
		//医生类型
		String doctorType = switchInfo.getExtraData();

		// extraData is parsed as JSON, and a missing doctorType gives 0 through optInt. Invalid
		// JSON prints a stack trace, and the page still opens without Doctor_Type.
		try {
			JSONObject jsonObject = new JSONObject(doctorType);
			if (jsonObject != null) {
				intent.putExtra("Doctor_Type",jsonObject.optInt("doctorType"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		startWithFlags(context, intent);
	}

	private void openHospitalHomeById(Context context, SwitchInfo switchInfo) {
		Intent intent = new Intent(context, HospitalHomeActivity.class);
		intent.putExtra("HOS_ID", switchInfo.getSwitchExtraId());
		startWithFlags(context, intent);
	}

	private void openRegistrationOrder(Context context) {
		Intent intent = new Intent(context, RegistrationOrderActivity.class);
		startWithFlags(context, intent);
	}

	/**
	 * Type 299 is consumed here without any navigation.
	 */
	private void ignoreSwitch(SwitchInfo switchInfo) {
	}

	/**
	 * 
	 * </br>
	 * Description: 根据活动上下文的类型来决定是否需要传入 FLAG_ACTIVITY_NEW_TASK
	 * </p>
	 * 
	 * @param intent
	 */
	private void startWithFlags(Context context, Intent intent) {
		// The flags must be added before launching, since the intent is handed off at start.
		addNewTaskFlagIfNeeded(context, intent);
		launchIntent(context, intent);

	}

	/**
	 * 
	 * </br>
	 * Description: 根据传入的context 为intent 设置flag
	 * </p>
	 * 
	 * @param context 启动的上下文
	 * @param intent 启动目标页面的intent
	 */
	private void addNewTaskFlagIfNeeded(Context context, Intent intent) {
		// Any context that is not a BaseActivity, including the application context or another
		// Activity subclass, gets NEW_TASK, which Android requires when starting from outside an
		// Activity. It also gets CLEAR_TOP, which finishes the activities above an existing
		// instance of the target in that task.
		if (!(context instanceof BaseActivity)) {
			// 如果上下文不是 baseActivity,表示是用APP 全局的上下文去启动的 Activity，
			// 那么就必须设置 NEW_TASK 这个 flag
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	/**
	 * 
	 * </br>
	 * Description: 根据context 上下文来决定是否需要调用 activity 的 overridePendingTransition 方法， 以便实现
	 * startActivity 时候的动画
	 * </p>
	 * 
	 * @param context
	 * @param intent
	 */
	private void launchIntent(Context context, Intent intent) {
		// overridePendingTransition must follow startActivity to apply to this launch; it runs
		// only for BaseActivity contexts, the same ones that skipped NEW_TASK.
		context.startActivity(intent);
		if (context instanceof BaseActivity) {
			((Activity) context).overridePendingTransition(R.anim.m, R.anim.q);
		}
	}

}
