/*
 * Turns an incoming deep-link intent into an intent for the matching app screen. The URI scheme
 * must equal the string resource R.string.ah, or null is returned. The full URI text is then
 * matched by prefix against known platformapi paths. Each path picks a target activity and copies
 * its query parameters into extras under the keys that screen reads. A matching scheme with an
 * unknown path still yields an intent for MainActivity with no extras.
 */
package com.hk515.patient.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.hk515.patient.R;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.advice.FindDoctorActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.utils.CityUtil;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.LogUtil;
import com.hk515.patient.visit.DoctorListActivity;
import com.hk515.patient.visit.HospitalHomePageActivity;

/**
 * H5跳转 用
 * 
 */

public class H5SchemeJumpToActivity {

	public static Intent getWebJumpIntent(Intent intent) {
		// Stays null, and is returned as null, when the intent has no data URI or its scheme does
		// not match.
		Intent intentGo = null;
		Uri data = intent.getData();
		LogUtil.debug("webJump");
		if (data != null) {
			String uriStr = data.toString();
			LogUtil.debug("uri:" + data.toString());
			LogUtil.debug("host:" + data.getHost());
			if (DimenUtils.getString(R.string.ah).equals(data.getScheme())) {
				intentGo = new Intent();
				Bundle bundle = new Bundle();
				// Default target, kept for the redirectToHomePage path and for any path not listed
				// below.
				Class<? extends Activity> clazz = MainActivity.class;
				if (uriStr.startsWith("hkjoybao://platformapi/doctorinfo?")) {
					String doctorId = data.getQueryParameter("doctorid");
					int doctorType = 1;
					// parseInt throws on a missing or non-numeric doctortype, so the default 1 is
					// kept; e.g. doctortype=abc gives 1, doctortype=3 gives 3.
					try {
						doctorType = Integer
								.parseInt(data.getQueryParameter("doctortype"));
					} catch (Exception e) {
						LogUtil.warn("doctorType is not a number, use TYPE_HK_DOCTOR");
					}
					LogUtil.debug("doctorId:" + doctorId);
					bundle.putString("DoctorId", doctorId);
					bundle.putInt("Doctor_Type", doctorType);
					clazz = DoctorHomePageActivity.class;
				} else if (uriStr
						.startsWith("hkjoybao://platformapi/hospitalinfo?")) {
					clazz = HospitalHomePageActivity.class;
					// Example: a hospitalinfo URI with hospitalid=12 yields
					// HospitalHomePageActivity with HOS_ID set to "12"; a missing parameter puts
					// null under HOS_ID.
					String hospitalId = data.getQueryParameter("hospitalid");
					bundle.putString("HOS_ID", hospitalId);
					LogUtil.debug("hospitalId:" + hospitalId);
				} else if (uriStr
						.startsWith("hkjoybao://platformapi/redirectToHomePage")) {
					clazz = MainActivity.class;
				} else if (uriStr
						.startsWith("hkjoybao://platformapi/jyb_appoint_doctorList?")) {
					clazz = DoctorListActivity.class;
					String secondLevelDepartmentId = data
							.getQueryParameter("secondLevelDepartmentId");
					String secondLevelDepartmentName = data
							.getQueryParameter("secondLevelDepartmentName");
					bundle.putString("SECOND_LEVEL_DEP_ID",
							secondLevelDepartmentId);
					// Put on the intent directly rather than into the bundle; putExtras later
					// merges the bundle in, so both kinds of values reach the target.
					intentGo.putExtra("HOS_NAME", secondLevelDepartmentName);
					bundle.putInt("DOCTOR_LIST_TYPE", 2);
					bundle.putInt("TYPE_KEY", 2);
					
					// The current city's id is looked up as a string and stored as an int under
					// CITY_ID.
					String cityExchange = CityUtil.getCityId(DimenUtils.getCurrentCity());
					bundle.putInt("CITY_ID", Integer.parseInt(cityExchange));// 本地城市ID
				} else if (uriStr
						.startsWith("hkjoybao://platformapi/jyb_consult_doctorList?")) {
					clazz = FindDoctorActivity.class;
					String firstLevelDepartmentId = data
							.getQueryParameter("firstLevelDepartmentId");
					String firstLevelDepartmentName = data
							.getQueryParameter("firstLevelDepartmentName");
					String secondLevelDepartmentId = data
							.getQueryParameter("secondLevelDepartmentId");
					String secondLevelDepartmentName = data
							.getQueryParameter("secondLevelDepartmentName");
					bundle.putString("FIRST_DEPARTMENT_ID",
							firstLevelDepartmentId);
					bundle.putString("FIRST_DEPARTMENT_NAME",
							firstLevelDepartmentName);
					bundle.putString("SECOND_DEPARTMENT_ID",
							secondLevelDepartmentId);
					bundle.putString("SECOND_DEPARTMENT_NAME",
							secondLevelDepartmentName);
				}
				// The application context only supplies the package for resolving the chosen
				// class; the bundle is attached last so it carries whatever the matched branch put
				// in it.
				intentGo.setClass(BaseApplication.getInstance(), clazz);
				intentGo.putExtras(bundle);
			}
		}
		return intentGo;
	}
}
