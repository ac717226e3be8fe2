/*
 * Converts the favorites server payload into entity lists for doctors and hospitals. Each method
 * reads the "data" array of the given object, skips entries that are not JSON objects and returns
 * a new list. That list is empty rather than null when data is null or the array is missing.
 * Missing fields fall back to the opt defaults of org.json, which are an empty string, 0 or false.
 */
package com.hk515.patient.activity.visit.doctor.favorite;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteJsonParser {

    /**
     * 解析医生收藏数据
     */
    public static List<DoctorInfo> parseDoctors(JSONObject data) {
        List<DoctorInfo> doctors = new ArrayList<>();
        if (data != null) {
            JSONArray array = data.optJSONArray("data");
            if (array != null) {
                for (int i=0; i<array.length(); i++) {
                    JSONObject doctorJson = array.optJSONObject(i);
                    if (doctorJson != null) {
                        DoctorInfo doctorInfo = new DoctorInfo();
                        // Each doctor string goes through nullToEmpty before being stored, unlike
                        // parseHospitals, which stores the optString results as they are.
                        doctorInfo.setCollectedId(StringUtils.nullToEmpty(doctorJson.optString("patientUserCollectId")));
                        doctorInfo.setDoctorId(StringUtils.nullToEmpty(doctorJson.optString("doctorUserId")));
                        doctorInfo.setDoctorName(StringUtils.nullToEmpty(doctorJson.optString("doctorName")));
                        doctorInfo.setIconUrl(StringUtils.nullToEmpty(doctorJson.optString("thumbnailUrl")));
                        doctorInfo.setJob(StringUtils.nullToEmpty(doctorJson.optString("professionalTitleName")));//职称
                        doctorInfo.setHospitalName(StringUtils.nullToEmpty(doctorJson.optString("hospitalName")));
                        doctorInfo.setDepartment(StringUtils.nullToEmpty(doctorJson.optString("hospitalDepartmentName")));
                        doctorInfo.setGoodAt(StringUtils.nullToEmpty(doctorJson.optString("expertise")));
                        // The integer percent is stored as text, so 85 becomes "85" and a missing
                        // field becomes "0".
                        doctorInfo.setRecommendScore(doctorJson.optInt("recommendPercent")+"");
                        doctorInfo.setDoctorType(doctorJson.optInt("doctorType"));//设置医生类型
                        doctors.add(doctorInfo);
                    }
                }
            }
        }

        return doctors;
    }

    /**
     * 解析医院收藏数据
     */
    public static List<HospitalInfo> parseHospitals(JSONObject data) {
        List<HospitalInfo> hospitals = new ArrayList<>();
        if (data != null) {
            JSONArray array = data.optJSONArray("data");
            if (array != null) {
                for (int i=0; i<array.length(); i++) {
                    JSONObject hospitalJson = array.optJSONObject(i);
                    if (hospitalJson != null) {
                        HospitalInfo hospitalInfo = new HospitalInfo();
                        // The collect id is what FavoriteHospitalFragment sends to delete the
                        // favorite, while hospitalId is what it passes to open the hospital home
                        // page.
                        hospitalInfo.setPatientUserCollectId(hospitalJson.optString("patientUserCollectId"));
                        hospitalInfo.setHospitalId(hospitalJson.optString("hospitalId"));
                        hospitalInfo.setHospitalName(hospitalJson.optString("hospitalName"));
                        hospitalInfo.setDoctorCount(hospitalJson.optInt("doctorCount"));
                        hospitalInfo.setAppointmentCount(hospitalJson.optInt("appointmentCount"));
                        // The key "hopitalLevel" is read exactly as written and must match the
                        // field name in the server payload.
                        hospitalInfo.setHospitalLevel(hospitalJson.optString("hopitalLevel"));
                        // Services are optional. When the array is absent setHospitalServices is
                        // not called, while an empty array yields an empty list.
                        JSONArray serviceArray = hospitalJson.optJSONArray("hospitalServices");
                        if (serviceArray != null) {
                            ArrayList<HospitalService> services = new ArrayList<>();
                            for (int j=0; j<serviceArray.length(); j++) {
                                JSONObject serviceJson = serviceArray.optJSONObject(j);
                                if (serviceJson != null) {
                                    HospitalService service = new HospitalService();
                                    service.setId(serviceJson.optString("hospitalServiceId"));
                                    service.setServiceName(serviceJson.optString("hospitalServiceName"));
                                    // canServiceCount and sort are read as strings, enumValue as
                                    // an int, and the two flags as booleans that default to false.
                                    service.setCanServiceCount(serviceJson.optString("canServiceCount"));
                                    service.setEnumValue(serviceJson.optInt("enumValue"));
                                    service.setColor(serviceJson.optString("color"));
                                    service.setIcon(serviceJson.optString("icon"));

                                    service.setSelfDefindTag(serviceJson.optBoolean("isSelfDefindTag"));
                                    service.setShow(serviceJson.optBoolean("isShow"));
                                    service.setLink(serviceJson.optString("link"));
                                    service.setServiceDescription(serviceJson.optString("serviceDescription"));
                                    service.setSort(serviceJson.optString("sort"));
                                    service.setTagName(serviceJson.optString("tagName"));
                                    services.add(service);
                                }
                            }
                            hospitalInfo.setHospitalServices(services);

                        }
                        hospitals.add(hospitalInfo);
                    }
                }
            }
        }

        return hospitals;
    }

}
