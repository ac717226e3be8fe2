/*
 * Turns server JSON responses into a HospitalInfo, with its service list and notice, or into a
 * list of branch HospitalSummary objects. Both static methods read the response's "data" member,
 * which is an object for the hospital detail and an array for the branches. Every field is read
 * with an org.json opt getter, so a missing key becomes an empty string, 0 or false rather than an
 * exception. Both methods return null when the input is null or "data" is missing or of the wrong
 * type.
 */
package com.hk515.patient.activity.visit.hospital.info;

import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.NotifyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描    述：医院详情json解析
 */
public class HospitalInfoParser {

    /**
     * 解析医院信息
     */
    public static HospitalInfo parseHospitalInfo(JSONObject json) {
        if (json != null) {
            // optJSONObject gives null both when "data" is absent and when it is not an object,
            // and either case ends in the final return null.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                HospitalInfo hospitalInfo = new HospitalInfo();
                hospitalInfo.setHospitalAddress(data.optString("address"));
                hospitalInfo.setAppointmentCount(data.optInt("appointmentCount"));
                hospitalInfo.setCityId(data.optInt("cityId"));
                hospitalInfo.setTrafficGuideUrl(data.optString("trafficGuidance"));
                hospitalInfo.setHospitalName(data.optString("hospitalName"));
                // The coordinates are kept as strings, and optString turns a numeric JSON value
                // into its text form.
                hospitalInfo.setxPoint(data.optString("xpoint"));
                hospitalInfo.setyPoint(data.optString("ypoint"));
                hospitalInfo.setTelephone(data.optString("telephone"));
                hospitalInfo.setHospitalLevel(data.optString("levelName"));
                hospitalInfo.setHospitalId(data.optString("hospitalId"));
                hospitalInfo.setIsCollect(data.optBoolean("isCollect"));
                hospitalInfo.setHasVirtualBranchHospital(data.optBoolean("hasVirtualBranchHospital"));
                hospitalInfo.setPatientUserCollectId(data.optString("patientUserCollectId"));
                hospitalInfo.setSupportThirdTakeNumber(data.optBoolean("isSupportThirdTakeNumber"));

                // The service list is only set when the array has at least one element, so an
                // empty or missing array leaves the HospitalInfo services field unset.
                JSONArray array = data.optJSONArray("hospitalServices");
                if (array != null && array.length() > 0) {
                    List<HospitalService> hospitalServices = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        // Elements that are not objects are skipped, so the list can be shorter
                        // than the array; for example, an array of three with one null element
                        // gives two services.
                        if (object != null) {
                            HospitalService hospitalService = new HospitalService();
                            hospitalService.setCanServiceCount(object.optString("canServiceCount"));
                            hospitalService.setId(object.optString("hospitalServiceId"));
                            hospitalService.setServiceName(object.optString("hospitalServiceName"));
                            hospitalService.setServiceDescription(object.optString("serviceDescription"));
                            // A missing enumValue reads as 0 and a missing isShow reads as false,
                            // so such a service is stored as not open.
                            int enumValue = object.optInt("enumValue");
                            boolean isOpen = object.optBoolean("isShow");
                            hospitalService.setEnumValue(enumValue);
                            hospitalService.setOpen(isOpen);
                            hospitalService.setSelfDefindTag(object.optBoolean("isSelfDefindTag"));
                            hospitalService.setIcon(object.optString("icon"));
                            hospitalService.setLink(object.optString("link"));
                            hospitalServices.add(hospitalService);
                        }
                    }
                    hospitalInfo.setHospitalServices(hospitalServices);
                }
                // The notice is optional, and a NotifyInfo is only attached when the "notice"
                // object is present.
                JSONObject object = data.optJSONObject("notice");
                if (object != null) {
                    NotifyInfo notifyInfo = new NotifyInfo();
                    notifyInfo.setTitle(object.optString("title"));
                    notifyInfo.setLinkUrl(object.optString("linkUrl"));
                    hospitalInfo.setNotifyInfo(notifyInfo);
                }

                return hospitalInfo;
            }
        }
        return null;
    }

    /**
     * 解析分院简要信息
     */
    public static List<HospitalSummary> parseHospitalBranches(JSONObject json) {
        // Stays null when "data" is missing, not an array or empty, while a non-empty array with
        // no object elements gives an empty list, so callers must handle both.
        List<HospitalSummary> hospitalSummaryList = null;
        if (json != null) {
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                hospitalSummaryList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject != null) {
                        HospitalSummary hospitalSummary = new HospitalSummary();
                        hospitalSummary.setName(jsonObject.optString("name"));
                        hospitalSummary.setAddress(jsonObject.optString("address"));
                        hospitalSummary.setTelephone(jsonObject.optString("telephone"));
                        hospitalSummary.setHospitalId(jsonObject.optString("hospitalId"));
                        hospitalSummary.setVirtualBranchHospitalId(jsonObject.optString("virtualBranchHospitalId"));
                        hospitalSummaryList.add(hospitalSummary);
                    }
                }
            }
        }
        return hospitalSummaryList;
    }
}
