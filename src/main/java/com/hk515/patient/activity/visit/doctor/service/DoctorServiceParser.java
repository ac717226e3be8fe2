/*
 * Turns a JSON response whose "data" field holds an array of records into a list of DoctorService
 * objects, each paired with a new OrderDoctor filled from the same record. There are two static
 * parsers, each reading different fields. One reads the doctor service list, where a charge mode
 * decides the relation status. The other reads services the patient has ordered. Both return an
 * empty list, not null, when the response or its array is missing, and they keep no state between
 * calls.
 */
package com.hk515.patient.activity.visit.doctor.service;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorService;
import com.hk515.patient.entity.OrderDoctor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorServiceParser {

    /**
     * Builds one DoctorService per object in response.data, in array order. Entries that are not
     * objects are skipped, so the result can be shorter than the array. Missing keys do not stop
     * parsing, because optString gives an empty string, optInt gives 0 and optBoolean gives false.
     */
    public static List<DoctorService> parseServiceList(JSONObject response) {
        List<DoctorService> services = new ArrayList<>();
        if (response != null) {
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        DoctorService service = new DoctorService();
                        OrderDoctor doctor = new OrderDoctor();
                        //基本信息
                        doctor.setDoctorType(item.optInt("doctorType"));
                        doctor.setIconUrl(item.optString("doctorFaceUrl"));
                        doctor.setDoctorName(item.optString("doctorName"));
                        doctor.setDoctorId(item.optString("doctorUserId"));
                        doctor.setHospitalName(item.optString("hospitalName"));
                        doctor.setDepartment(item.optString("hospitalDepartmentName"));
                        doctor.setJob(item.optString("professionalTitleName"));
                        // The recommend index is stored as text, so a record without it gives "0".
                        doctor.setRecommendScore(item.optInt("doctorRecommendIndex") + "");
                        doctor.setChatId(item.optString("accid"));
                        // The record's orderStatus text is kept in the doctor's relation name.
                        doctor.setRelationName(item.optString("orderStatus"));
                        int serviceChargeMode = item.optInt("serviceChargeMode");
                        boolean isDoctorBindHeart = item.optBoolean("bind");
                        // Charge mode picks the relation status. Mode 1 gives 1 when bind is true
                        // and 3 otherwise, and modes 2 and 3 give 2. Any other mode, including a
                        // missing one read as 0, leaves the status unset. For example, mode 1 with
                        // bind false yields 3.
                        if (serviceChargeMode == 1) {
                            if (isDoctorBindHeart) {
                                doctor.setRelationStatus(1);
                            } else {
                                doctor.setRelationStatus(3);
                            }
                        } else if (serviceChargeMode == 2 || serviceChargeMode == 3) {
                            doctor.setRelationStatus(2);
                            // Only modes 2 and 3 carry an order service id and copy the mode into
                            // the service type.
                            service.setPatientOrderServiceId(item.optString("patientOrderServiceId"));
                            service.setServiceType(serviceChargeMode);
                        }

                        //服务相关
                        service.setLeftTime(item.optString("remainValue"));
                        service.setStartTime(item.optString("createDateTime"));
                        service.setHasCommented(item.optBoolean("appraised"));
                        // The record's serviceStatus text becomes the service name.
                        service.setServiceName(item.optString("serviceStatus"));

                        //医生提供的服务
                        doctor.setOpenServices(item.optJSONObject("doctorOpenServices"));
                        service.setDoctor(doctor);
                        services.add(service);
                    }
                }
            }
        }
        return services;
    }

    /**
     * 解析我已下单的服务
     */
    public static List<DoctorService> parseOrderServiceList(JSONObject response) {
        // Parses orders the patient has placed. Unlike the list parser, it keeps the order record
        // id (which the history screen later sends to hide an order) and the price, and it takes
        // the service type straight from serviceTypeId.
        List<DoctorService> services = new ArrayList<>();
        if (null != response) {
            JSONArray data = response.optJSONArray("data");
            if (null != data) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (null != item) {
                        DoctorService service = new DoctorService();
                        OrderDoctor doctor = new OrderDoctor();

                        service.setOrderId(StringUtils.nullToEmpty(item.optString("patientServiceOrderRecordId")));
                        service.setPatientOrderServiceId(StringUtils.nullToEmpty(item.optString("patientOrderServiceId")));
                        service.setHasCommented(item.optBoolean("hasAppraised"));
                        doctor.setDoctorId(StringUtils.nullToEmpty(item.optString("doctorUserId")));
                        doctor.setDoctorType(item.optInt("doctorType"));
                        doctor.setDoctorName(StringUtils.nullToEmpty(item.optString("doctorName")));
                        doctor.setIconUrl(StringUtils.nullToEmpty(item.optString("doctorThumbnailUrl")));
                        doctor.setJob(StringUtils.nullToEmpty(item.optString("professionalTitleName")));

                        // Types 2 and 3 set the service name to an empty string; other types never
                        // set it here.
                        int type = item.optInt("serviceTypeId");
                        service.setServiceType(type);
                        if (type == 2) {
                            service.setServiceName("");
                        } else if (type == 3) {
                            service.setServiceName("");
                        }
                        // Price is turned into text for display, so 150 gives "150" and a missing
                        // price gives "0".
                        service.setFee(item.optInt("price") + "");
                        service.setStartTime(StringUtils.nullToEmpty(item.optString("createDateTime")));
                        service.setDoctor(doctor);
                        services.add(service);
                    }
                }
            }
        }
        return services;
    }
}
