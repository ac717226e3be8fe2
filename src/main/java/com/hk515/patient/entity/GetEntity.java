/*
 * Turns JSON response bodies from the server into the app's entity objects, using only static
 * methods and no shared state. Most methods take a parsed body and a collection supplied by the
 * caller. They append to it, or clear it and refill it, one entity per array element, and the
 * others build and return a new object, which can be null. Nearly every read uses the org.json opt
 * getters, so a missing key becomes "", 0, false, NaN or null instead of throwing. A few methods
 * build on the others: getDoctorDetail and updateDoctorDetail both fill schedules through
 * getDoctorScheduleList, and getAdvert passes each entry to getAdverInfoFromJson, then
 * getAdvertListFromJson, then the tag and hospital-service helpers.
 */
package com.hk515.patient.entity;

import android.support.annotation.NonNull;

import com.hk515.patient.common.utils.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 含有获取各种实体的方法以及一些相关方法。(通用实体)
 */
public class GetEntity {

    /**
     * Replaces the contents of professionalDepartments with ProfessionalDepartmentInfo entries
     * read from data.hospitalDepartmentList. Each entry carries the hospital departments added
     * through addHospitalDepartment. Unlike most methods here, it uses the throwing getters
     * getJSONObject and getJSONArray. A wrongly typed "data" object, or a missing or wrongly typed
     * list, therefore raises JSONException, which is caught and printed, and the caller's list
     * stays as it was.
     */
    public static void getQuickRegDepData(JSONObject body, List<IdObject> professionalDepartments) {
        JSONObject data;
        if (body != null) {
            JSONArray hospitalDepList;
            // isNull is true both for an absent key and for an explicit JSON null, so a body with
            // "data": null skips parsing entirely and never reaches getJSONObject.
            if (!body.isNull("data")) {
                try {
                    data = body.getJSONObject("data");
                    if (data != null) {
                        hospitalDepList = data.getJSONArray("hospitalDepartmentList");
                        // An empty hospitalDepartmentList also leaves the caller's list unchanged.
                        // Only a list with at least one entry triggers the replacement below.
                        if (hospitalDepList != null && hospitalDepList.length() > 0) {
                            // Entries are collected in a separate list first, so the caller's list
                            // is cleared and refilled in one step after the loop has finished.
                            List<IdObject> allProDepList = new ArrayList<IdObject>();
                            for (int i = 0; i < hospitalDepList.length(); i++) {
                                JSONObject hosDep = hospitalDepList.optJSONObject(i);
                                ProfessionalDepartmentInfo professionalDepartmentInfo = new ProfessionalDepartmentInfo();
                                professionalDepartmentInfo.setId(hosDep.optString("professionalDepartmentId"));
                                professionalDepartmentInfo.setName(hosDep.optString("professionalDepartmentName"));
                                // hospitalDepartments is optional per entry. When it is absent,
                                // the department simply gets no hospital departments.
                                JSONArray subHosDepArray = hosDep.optJSONArray("hospitalDepartments");
                                if (subHosDepArray != null) {
                                    for (int j = 0; j < subHosDepArray.length(); j++) {
                                        JSONObject hosDepJson = subHosDepArray.optJSONObject(j);
                                        // Each child is registered by its hospitalDepartmentId and
                                        // hospitalDepartmentName. Missing keys become "" through
                                        // optString.
                                        professionalDepartmentInfo.addHospitalDepartment(hosDepJson.optString("hospitalDepartmentId"),
                                                hosDepJson.optString("hospitalDepartmentName"));
                                    }
                                }
                                allProDepList.add(professionalDepartmentInfo);
                            }
                            // clear followed by addAll makes this a replace, not an append. For
                            // example, a list holding 5 old departments and a response with 3 ends
                            // with exactly those 3.
                            professionalDepartments.clear();
                            professionalDepartments.addAll(allProDepList);
                        }
                    }
                } catch (JSONException e) {
                    // Only the JSONException from the two throwing getters can arrive here. It is
                    // printed, and the method returns normally without changing the caller's list.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends one ProfessionalDepartments per element of the top-level "data" array and does not
     * clear what the caller already holds. A department can carry a child list from "children" and
     * a disease list from "diseases". Each list is set only when its array exists, so an absent
     * array leaves that property unset instead of empty.
     */
    public static void getQuickRegDepDiseaseData(JSONObject body, List<IdObject> professionalDepartments) {
        if (body != null) {
            JSONArray array = body.optJSONArray("data");
            JSONObject pDepJson;
            if (array != null) {
                JSONArray childArray, diseaseArray;
                for (int i = 0; i < array.length(); i++) {
                    pDepJson = array.optJSONObject(i);
                    ProfessionalDepartments departments = new ProfessionalDepartments();
                    departments.setId(pDepJson.optString("departmentId"));
                    departments.setName(pDepJson.optString("departmentName"));
                    childArray = pDepJson.optJSONArray("children");
                    if (childArray != null) {
                        List<IdObject> childDepartments = new ArrayList<IdObject>();
                        for (int j = 0; j < childArray.length(); j++) {
                            JSONObject childJson = childArray.optJSONObject(j);
                            ProfessionalDepartments childDep = new ProfessionalDepartments();
                            childDep.setId(childJson.optString("departmentId"));
                            childDep.setName(childJson.optString("departmentName"));
                            // Only child entries record a parentId. The top-level department built
                            // above reads none.
                            childDep.setParentId(childJson.optString("parentId"));
                            childDepartments.add(childDep);
                        }
                        departments.setChildList(childDepartments);
                    }
                    diseaseArray = pDepJson.optJSONArray("diseases");
                    if (diseaseArray != null) {
                        List<ProfessionalDepartmentDisease> diseases = new ArrayList<ProfessionalDepartmentDisease>();
                        for (int j = 0; j < diseaseArray.length(); j++) {
                            JSONObject disease = diseaseArray.optJSONObject(j);
                            ProfessionalDepartmentDisease proDepDisease = new ProfessionalDepartmentDisease();
                            // optLong gives 0 when the key is missing or not numeric. A disease
                            // without an id or department ids therefore gets 0 for each.
                            proDepDisease.setId(disease.optLong("id"));
                            proDepDisease.setDiseaseName(disease.optString("diseaseName"));
                            proDepDisease.setDepartmentFirstId(disease.optLong("departmentFirstId"));
                            proDepDisease.setDepartmentSecondId(disease.optLong("departmentSecondId"));
                            diseases.add(proDepDisease);
                        }
                        departments.setDiseaseList(diseases);
                    }
                    // The parent is added after both nested lists are attached, so every appended
                    // department is complete.
                    professionalDepartments.add(departments);
                }
            }
        }
    }

    /**
     * get hot hospitals and append to a list
     */
    public static void getHotHospitalList(JSONObject body, List<HospitalInfo> hospitals) {
        // Appends one HospitalInfo per element of "data". Numeric fields read with optInt fall
        // back to 0, and booleans fall back to false, when missing.
        JSONArray dataArr;
        if (body != null) {
            dataArr = body.optJSONArray("data");
            if (dataArr != null) {
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject hosData = dataArr.optJSONObject(i);
                    HospitalInfo hospitalInfo = new HospitalInfo();
                    hospitalInfo.setHospitalName(hosData.optString("hospitalName"));
                    hospitalInfo.setDoctorCount(hosData.optInt("doctorCount"));
                    hospitalInfo.setHospitalId(hosData.optString("hospitalId"));
                    hospitalInfo.setAppointmentCount(hosData.optInt("appointmentCount"));
                    hospitalInfo.setHospitalLevel(hosData.optString("levelName"));
                    hospitalInfo.setCityId(hosData.optInt("cityId"));
                    hospitalInfo.setLabel(hosData.optString("labelName"));
                    hospitalInfo.setHasVirtualBranchHospital(hosData.optBoolean("hasVirtualBranchHospital"));
                    hospitalInfo.setSort(hosData.optInt("sort"));
                    JSONArray sevServArray = hosData.optJSONArray("hospitalServices");
                    // The list is created outside the null check. A hospital without
                    // hospitalServices still gets an empty list set below, so readers can iterate
                    // it without testing for null.
                    List<HospitalService> services = new ArrayList<HospitalService>();
                    if (sevServArray != null) {
                        for (int j = 0; j < sevServArray.length(); j++) {
                            JSONObject hosService = sevServArray.optJSONObject(j);
                            HospitalService hospitalService = new HospitalService();
                            hospitalService.setId(hosService.optString("hospitalServiceId"));
                            hospitalService.setServiceName(hosService.optString("hospitalServiceName"));
                            hospitalService.setEnumValue(hosService.optInt("enumValue"));
                            hospitalService.setCanServiceCount(hosService.optString("canServiceCount"));
                            hospitalService.setColor(hosService.optString("color"));
                            hospitalService.setIcon(hosService.optString("icon"));
                            hospitalService.setSelfDefindTag(hosService.optBoolean("isSelfDefindTag"));
                            hospitalService.setShow(hosService.optBoolean("isShow"));
                            hospitalService.setLink(hosService.optString("link"));
                            hospitalService.setServiceDescription(hosService.optString("serviceDescription"));
                            // The service's sort is read as a string here, while the hospital's
                            // own sort above is read with optInt.
                            hospitalService.setSort(hosService.optString("sort"));
                            hospitalService.setTagName(hosService.optString("tagName"));
                            services.add(hospitalService);
                        }
                    }
                    hospitalInfo.setHospitalServices(services);
                    // Hospitals are appended in JSON order after their services list is attached.
                    hospitals.add(hospitalInfo);
                }
            }
        }
    }

    /**
     * Always returns a new HomeRemindInfo. With a null body none of its fields are set, but the
     * result is never null. Keys are read from the top level of the object passed in, not from a
     * nested "data" object, so the caller must pass the object that holds them directly.
     */
    public static HomeRemindInfo getHomeRemindInfo(JSONObject body) {
        HomeRemindInfo homeRemindInfo = new HomeRemindInfo();
        if (body != null) {
            homeRemindInfo.setHospitalName(body.optString("hospitalName"));
            homeRemindInfo.setSmartHos(body.optBoolean("wisdomHospital"));
            // appointmentDate is stored through setTimeEclipse, and it is the only date field read
            // here.
            homeRemindInfo.setTimeEclipse(body.optString("appointmentDate"));
            homeRemindInfo.setDoctorName(body.optString("doctorName"));
            homeRemindInfo.setPatientName(body.optString("patientName"));
            homeRemindInfo.setHospitalId(body.optString("hospitalId"));
            homeRemindInfo.setOrderId(body.optString("appointmentOrderId"));
        }
        return homeRemindInfo;
    }

    /**
     * get district hospitals and replace the contents of a list with them
     */
    public static void getQuickRegCityData(JSONObject body, List<IdObject> cities) {
        // Like getQuickRegDepData this replaces the list instead of appending, but it does so
        // whenever districtInfo is present. An empty districtInfo array clears the caller's list,
        // while a missing one leaves it untouched. All reads use opt getters, so missing keys
        // cannot throw here.
        DistrictHospitalInfo districtHospitalInfo;
        JSONArray districtArr, hosArr;
        JSONObject districtJson, data;
        if (body != null) {
            data = body.optJSONObject("data");
            if (data != null) {
                districtArr = data.optJSONArray("districtInfo");
                if (districtArr != null) {
                    List<IdObject> districtHospitalInfos = new ArrayList<IdObject>();
                    for (int i = 0; i < districtArr.length(); i++) {
                        districtJson = districtArr.optJSONObject(i);
                        districtHospitalInfo = new DistrictHospitalInfo();
                        districtHospitalInfo.setId(districtJson.optString("districtId"));
                        districtHospitalInfo.setName(districtJson.optString("districtName"));
                        hosArr = districtJson.optJSONArray("hospitalInfos");
                        if (hosArr != null) {
                            JSONObject hospital;
                            for (int j = 0; j < hosArr.length(); j++) {
                                hospital = hosArr.optJSONObject(j);
                                // Each hospital is registered on its district through addHospital
                                // with its id and name. A district without hospitalInfos is still
                                // added, with no hospitals.
                                districtHospitalInfo.addHospital(hospital.optString("hospitalId"), hospital.optString("hospitalName"));
                            }
                        }
                        districtHospitalInfos.add(districtHospitalInfo);
                    }
                    // The same replace-in-one-step pattern as getQuickRegDepData: the new list is
                    // fully built before the caller's list is cleared.
                    cities.clear();
                    cities.addAll(districtHospitalInfos);
                }
            }
        }
    }

    /**
     * append hospital services to serviceList and return the one whose enum value equals serviceType
     */
    public static HospitalService getHospitalService(JSONObject dataObj, List<HospitalService> serviceList, int serviceType) {
        // target stays null when no service's enumValue equals serviceType, or when dataObj or its
        // hospitalServices array is missing. optInt defaults to 0, so a serviceType of 0 also
        // matches services that have no enumValue.
        HospitalService target = null;
        JSONArray serviceArr;
        JSONObject serviceJson;
        if (dataObj != null) {
            serviceArr = dataObj.optJSONArray("hospitalServices");
            if (serviceArr != null) {
                for (int i = 0; i < serviceArr.length(); i++) {
                    serviceJson = serviceArr.optJSONObject(i);
                    HospitalService hospitalService = new HospitalService();
                    hospitalService.setId(serviceJson.optString("hospitalServiceId"));
                    hospitalService.setServiceName(serviceJson.optString("hospitalServiceName"));
                    int enumValue = serviceJson.optInt("enumValue");
                    hospitalService.setEnumValue(enumValue);
                    // The loop does not stop at a match. Every service is still appended, and when
                    // several share the value the last one wins. For example, enum values [3, 5,
                    // 3] with serviceType 3 make target the element at index 2.
                    if (serviceType == enumValue) {
                        target = hospitalService;
                    }
                    // position is the index in the JSON array. It equals the index in serviceList
                    // only when the caller passes an empty list.
                    hospitalService.setPosition(i);
                    hospitalService.setCanServiceCount(serviceJson.optString("canServiceCount"));
                    serviceList.add(hospitalService);
                }
            }
        }
        return target;
    }

    /**
     * Appends one DoctorInfo per element of the top-level "data" array. Besides the display
     * fields, it reads city, professional department id and doctor type.
     */
    public static void getDocInfoList(JSONObject body, List<DoctorInfo> dataList) {
        if (body != null) {
            JSONArray array = body.optJSONArray("data");
            if (array != null) {
                JSONObject json;
                for (int i = 0; i < array.length(); i++) {
                    json = array.optJSONObject(i);
                    DoctorInfo doctorInfo = new DoctorInfo();
                    doctorInfo.setCityId(json.optString("cityId"));
                    doctorInfo.setProfessionalDepartmentId(json.optString("professionalDepartmentId"));
                    doctorInfo.setDoctorName(json.optString("doctorName"));
                    doctorInfo.setDepartment(json.optString("professionalDepartmentName"));
                    doctorInfo.setHospitalName(json.optString("hospitalName"));
                    doctorInfo.setIconUrl(json.optString("avatarUrl"));
                    doctorInfo.setGoodAt(json.optString("expertise"));
                    doctorInfo.setJob(json.optString("professionalTitleName"));
                    doctorInfo.setDoctorType(json.optInt("doctorType"));
                    doctorInfo.setDoctorId(json.optString("doctorUserId"));
                    // The score is read as an int and converted to text, so a missing
                    // recommendScort yields "0", not "". The key is read under the spelling
                    // recommendScort.
                    doctorInfo.setRecommendScore(String.valueOf(json.optInt("recommendScort")));
                    dataList.add(doctorInfo);
                }
            }
        }
    }

    /**
     * Appends doctors from data.doctorUserEs. Unlike getDocInfoList, the id comes from userId and
     * the score from recommendExponent, and no city, department id or doctor type is read.
     */
    public static void getDoctorInfoInActivity(JSONObject body, List<DoctorInfo> dataList) {
        if (body != null) {
            JSONObject data = body.optJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("doctorUserEs");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        DoctorInfo doctorInfo = new DoctorInfo();
                        doctorInfo.setDoctorId(json.optString("userId"));
                        doctorInfo.setDoctorName(json.optString("doctorName"));
                        doctorInfo.setDepartment(json.optString("professionalDepartmentName"));
                        doctorInfo.setHospitalName(json.optString("hospitalName"));
                        doctorInfo.setIconUrl(json.optString("avatarUrl"));
                        doctorInfo.setGoodAt(json.optString("expertise"));
                        doctorInfo.setJob(json.optString("professionalTitleName"));
                        // As in getDocInfoList, the int score is turned into a string, so an
                        // absent value becomes "0".
                        doctorInfo.setRecommendScore(String.valueOf(json.optInt("recommendExponent")));
                        dataList.add(doctorInfo);
                    }
                }
            }
        }
    }

    /**
     * Appends a City holding only an id and a name per element of "data". The id key is cityID
     * with a capital D, unlike the areaId key read by getCityEntity and getHotCityEntity.
     */
    public static void getOptionCityList(JSONObject body, List<City> dataList) {
        JSONArray cityArr;
        JSONObject json;
        if (body != null) {
            cityArr = body.optJSONArray("data");
            if (cityArr != null) {
                for (int i = 0; i < cityArr.length(); i++) {
                    json = cityArr.optJSONObject(i);
                    City city = new City();
                    city.setId(json.optString("cityID"));
                    city.setName(json.optString("cityName"));
                    dataList.add(city);
                }
            }
        }
    }

    /**
     * Appends HospitalDepartment entries that hold only a professional department id and name.
     * They are read from the keys departMentId and departMentName, each with an internal capital
     * M, and no child list is built.
     */
    public static void getOptionDepList(JSONObject body, List<HospitalDepartment> departments) {
        JSONArray cityArr;
        JSONObject json;
        if (body != null) {
            cityArr = body.optJSONArray("data");
            if (cityArr != null) {
                for (int i = 0; i < cityArr.length(); i++) {
                    json = cityArr.optJSONObject(i);
                    HospitalDepartment department = new HospitalDepartment();
                    department.setProfessionalDepartmentId(json.optString("departMentId"));
                    department.setProfessionalDepartmentName(json.optString("departMentName"));
                    departments.add(department);
                }
            }
        }
    }

    /**
     * Appends one ProfessionalDepartmentInfo per element of "data". Each childList entry is
     * attached through addHospitalDepartment using its departmentId and departmentName.
     */
    public static void getFindDoctorDepList(JSONObject body, List<IdObject> dataList) {
        JSONArray depArr;
        JSONObject json;
        if (body != null) {
            depArr = body.optJSONArray("data");
            if (depArr != null) {
                for (int i = 0; i < depArr.length(); i++) {
                    json = depArr.optJSONObject(i);
                    ProfessionalDepartmentInfo departmentInfo = new ProfessionalDepartmentInfo();
                    departmentInfo.setId(json.optString("departmentId"));
                    departmentInfo.setName(json.optString("departmentName"));
                    JSONArray arrayChild = json.optJSONArray("childList");
                    List<IdObject> children = new ArrayList<IdObject>();
                    JSONObject jsonChild;
                    // The null test sits in the loop condition, so a missing childList just runs
                    // zero iterations and the department is added with no children.
                    for (int j = 0; arrayChild != null && j < arrayChild.length(); j++) {
                        jsonChild = arrayChild.optJSONObject(j);
                        departmentInfo.addHospitalDepartment(jsonChild.optString("departmentId"),
                                jsonChild.optString("departmentName"));
                    }
                    dataList.add(departmentInfo);
                }
            }
        }
    }

    /**
     * Fills an existing DoctorInfo in place from the "data" object of a detail response. Nothing
     * happens when either argument is null or "data" is missing. Scalar fields are written on
     * every successful call. The services, comments and multi-point department lists are set only
     * when their arrays are present, so an absent array keeps whatever doctorInfo held before. The
     * schedule list is set every time, possibly empty.
     */
    public static void getDoctorDetail(JSONObject json, DoctorInfo doctorInfo) {
        if (json != null && doctorInfo != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                doctorInfo.setDoctorId(data.optString("doctorId"));
                // accid takes precedence, and doctorChatId is read only when accid is absent or
                // JSON null. For example, {"accid":"a1","doctorChatId":"c9"} gives "a1", while
                // {"doctorChatId":"c9"} gives "c9".
                if (!data.isNull("accid")){
                    doctorInfo.setChatId(data.optString("accid"));
                } else {
                    doctorInfo.setChatId(data.optString("doctorChatId"));
                }

                // These fields go through StringUtils.safeString after optString with an explicit
                // "" fallback. The later fields in this block are stored straight from optString.
                doctorInfo.setCityId(StringUtils.safeString(data.optString("cityId", "")));
                doctorInfo.setProfessionalDepartmentId(StringUtils.safeString(data.optString("professionalDepartmentId", "")));
                doctorInfo.setProfessionalDepartmentName(StringUtils.safeString(data.optString("professionalDepartmentName", "")));
                doctorInfo.setDoctorName(StringUtils.safeString(data.optString("doctorName", "")));
                doctorInfo.setIconUrl(data.optString("thumbnail"));
                doctorInfo.setDoctorCode(StringUtils.safeString(data.optString("doctorCode", "")));
                doctorInfo.setJob(StringUtils.safeString(data.optString("jobTitle", "")));
                doctorInfo.setDepartment(StringUtils.safeString(data.optString("departmentName", "")));
                doctorInfo.setHospitalName(StringUtils.safeString(data.optString("hospitalName", "")));
                doctorInfo.setPatientCount(StringUtils.safeString(data.optString("patientCount", "")));
                doctorInfo.setPraiseCount(data.optString("praiseCount", ""));
                doctorInfo.setAvailableRegNum(data.optString("surplusAppointmentCount", ""));
                doctorInfo.setGoodAt(data.optString("goodAt",""));
                // The service and professional scores stay as strings, while the recommendation
                // score below is read as an int and converted, giving "0" when absent.
                doctorInfo.setDoctorServiceScore(data.optString("serviceManner"));
                doctorInfo.setProfessionScore(data.optString("professionalLevel"));
                doctorInfo.setRecommendScore(String.valueOf(data.optInt("recommendExponent")));
                doctorInfo.setBindStatus(data.optInt("isBind"));
                // Inverted flag: canLiked is true when isAppraiseToday is false or missing.
                doctorInfo.setCanLiked(!data.optBoolean("isAppraiseToday"));
                doctorInfo.setIsInCollection(data.optBoolean("isCollect"));
                doctorInfo.setCollectedId(data.optString("patientUserCollectId", ""));
                doctorInfo.setInfoDetail(data.optString("describe"));
                doctorInfo.setEvaluationSum(data.optString("evaluationSum", ""));
                doctorInfo.setIsUnlimitedFreeConsultant(data.optBoolean("isUnlimitedFreeConsultant"));
                doctorInfo.setOpenBind(data.optBoolean("canBindDoctor"));
                doctorInfo.setDoctorType(data.optInt("doctorType"));
                doctorInfo.setAppointmentId(data.optString("appointmentDoctorUserId"));
                doctorInfo.setTicketPoolName(data.optString("ticketPoolName"));
                doctorInfo.setNearestNumberDate(data.optString("nearestNumberDate"));
                doctorInfo.setHasNumber(data.optBoolean("hasNumber"));
                doctorInfo.setHospitalLevel(data.optString("hospitalLevelName"));
                doctorInfo.setNextRegNumReleaseTime(data.optString("releaseTicketTimeEveryday"));
                doctorInfo.setNextHaoYuanDateTime(data.optString("nextHaoYuanDateTime"));
                // These optBoolean calls pass false explicitly, the same default the one-argument
                // form uses, so a missing flag reads as false.
                doctorInfo.setShowNextHaoYuan(data.optBoolean("isShowNextHaoYuan", false));
                doctorInfo.setPriceGoDown(data.optBoolean("isPriceGoDown", false));
                doctorInfo.setHasAppointmentService(data.optBoolean("hasAppointmentService", false));
                // Also inverted: a missing noRecommendation reads as false, so the recommendation
                // is shown.
                doctorInfo.setShowRecommend(!data.optBoolean("noRecommendation", false));
                JSONArray doctorServices = data.optJSONArray("doctorServices");
                JSONArray patientAppraises = data.optJSONArray("patientAppraises");
                List<SchedulingInfo> schedulingInfoList = new ArrayList<SchedulingInfo>();
                // The schedule is parsed by the shared helper from the "schedulingData" key of
                // this same data object. The fresh list is filled first and then stored on
                // doctorInfo.
                getDoctorScheduleList(data, "schedulingData", schedulingInfoList);
                doctorInfo.setSchedulingInfoList(schedulingInfoList);
                JSONArray multPointPractices = data.optJSONArray("doctorMultPointPractices");
                if (doctorServices != null) {
                    List<DoctorInfoService> doctorInfoServices = new ArrayList<DoctorInfoService>();
                    DoctorInfoService service;
                    JSONObject service_json;
                    for (int i = 0; i < doctorServices.length(); i++) {
                        service = new DoctorInfoService();
                        service_json = doctorServices.optJSONObject(i);
                        // optInt and optBoolean fall back to 0 and false, so a service entry
                        // without inService or isOpen counts as neither in service nor provided.
                        service.setServiceType(service_json.optInt("doctorServiceType"));
                        service.setServiceName(service_json.optString("serviceName"));
                        service.setServicePatientCount(service_json.optString("purchasedCounts"));
                        service.setServicePrice(service_json.optString("servicePrice"));
                        service.setIsOnService(service_json.optBoolean("inService"));
                        service.setIsProvide(service_json.optBoolean("isOpen"));
                        doctorInfoServices.add(service);
                    }
                    doctorInfo.setServicesList(doctorInfoServices);
                }
                if (patientAppraises != null) {
                    List<DoctorComment> doctorComments = new ArrayList<DoctorComment>();
                    DoctorComment comment;
                    JSONObject comment_json;
                    for (int i = 0; i < patientAppraises.length(); i++) {
                        comment = new DoctorComment();
                        comment_json = patientAppraises.optJSONObject(i);
                        // Embedded comments take their id from appraiseId and their score from
                        // synthesisAppraise. Comments read by getDoctorServiceCommentList use
                        // other keys.
                        comment.setCommentId(comment_json.optString("appraiseId"));
                        comment.setCommentPhone(comment_json.optString("mobilePhone"));
                        comment.setCommentDate(comment_json.optString("appraiseDate"));
                        comment.setScore(comment_json.optString("synthesisAppraise"));
                        comment.setTotalScoreContent(comment_json.optString("totalScoreContent"));
                        comment.setCommentContent(comment_json.optString("appraiseContent"));
                        comment.setCommentType(comment_json.optString("serviceTypeName"));
                        doctorComments.add(comment);
                    }
                    doctorInfo.setCommentList(doctorComments);
                }
                if (multPointPractices != null) {
                    List<DoctorDepartment> doctorDepartments = new ArrayList<DoctorDepartment>();
                    DoctorDepartment department;
                    JSONObject json_data;
                    for (int i = 0; i < multPointPractices.length(); i++) {
                        json_data = multPointPractices.optJSONObject(i);
                        // Entries that are not JSON objects make optJSONObject return null and are
                        // skipped here, so doctorDepartments can be shorter than the array.
                        if (json_data == null) continue;
                        department = new DoctorDepartment();
                        department.setHospitalName(json_data.optString("hospitalName"));
                        department.setDepartmentName(json_data.optString("departmentName"));
                        department.setAppointDoctorId(json_data.optString("appointmentDoctorId"));
                        // itemName joins department and hospital with a hyphen, department first.
                        // For example, "Cardiology" and "Central" give "Cardiology-Central".
                        department.setItemName(json_data.optString("departmentName") + "-" + json_data.optString("hospitalName"));
                        doctorDepartments.add(department);
                    }
                    doctorInfo.setDepartmentList(doctorDepartments);
                }
            }
        }
    }

    /**
     * get schedulingInfos by name of schedulingObjStr
     */
    public static void getDoctorScheduleList(JSONObject json, String schedulingObjStr, List<SchedulingInfo> schedulingInfos) {
        // json is dereferenced without a null test, so callers must pass a non-null object; both
        // callers here pass a "data" object already checked. A missing array or a null target list
        // changes nothing. Entries are appended, so the target list grows rather than being
        // replaced.
        JSONArray schedulingArr = json.optJSONArray(schedulingObjStr);
        if (schedulingArr != null && schedulingInfos != null) {
            SchedulingInfo schedulingInfo;
            JSONObject schJson;
            for (int i = 0; i < schedulingArr.length(); i++) {
                schJson = schedulingArr.optJSONObject(i);
                schedulingInfo = new SchedulingInfo();
                schedulingInfo.setSchedulingId(schJson.optString("schedulingId"));
                schedulingInfo.setSchedulingDate(schJson.optString("schedulingDate"));
                schedulingInfo.setShowDate(schJson.optString("date"));
                schedulingInfo.setAvailableCount(schJson.optInt("availableCount"));
                // optDouble returns NaN when appointmentPrice is missing or not numeric, so price
                // readers see NaN, not 0, in that case.
                schedulingInfo.setAppointmentPrice(schJson.optDouble("appointmentPrice"));
                schedulingInfo.setToday(schJson.optBoolean("isToday"));
                schedulingInfos.add(schedulingInfo);
            }
        }
    }

    /**
     * Refreshes only the booking-related fields of an existing DoctorInfo: remaining count,
     * release times, number flags and schedule. Identity, services, comments and the other detail
     * fields are left untouched. Both arguments and "data" must be non-null for anything to
     * change.
     */
    public static void updateDoctorDetail(JSONObject json, DoctorInfo doctorInfo) {
        if (json != null && doctorInfo != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                doctorInfo.setAvailableRegNum(data.optString("surplusAppointmentCount", ""));
                doctorInfo.setNextRegNumReleaseTime(data.optString("releaseTicketTimeEveryday"));
                doctorInfo.setNextHaoYuanDateTime(data.optString("nextHaoYuanDateTime"));
                doctorInfo.setNearestNumberDate(data.optString("nearestNumberDate"));
                doctorInfo.setShowNextHaoYuan(data.optBoolean("isShowNextHaoYuan", false));
                doctorInfo.setPriceGoDown(data.optBoolean("isPriceGoDown", false));
                doctorInfo.setHasNumber(data.optBoolean("hasNumber"));
                doctorInfo.setHasAppointmentService(data.optBoolean("hasAppointmentService", false));
                List<SchedulingInfo> schedulingInfoList = new ArrayList<SchedulingInfo>();
                // The new list is handed to setSchedulingInfoList before getDoctorScheduleList
                // fills it, the reverse of the order in getDoctorDetail. When schedulingData is
                // missing, the list passed in stays empty.
                doctorInfo.setSchedulingInfoList(schedulingInfoList);
                getDoctorScheduleList(data, "schedulingData", schedulingInfoList);
            }
        }
    }

    /**
     * get doctor's service comments
     */
    public static void getDoctorServiceCommentList(JSONObject json, List<DoctorComment> comments) {
        // Appends service comments from data.serviceAppraiseList. A null comments list, missing
        // data, or a missing or empty array all leave the target unchanged.
        if (json != null && comments != null) {
            JSONObject dataJson = json.optJSONObject("data");
            JSONArray commentsArr = dataJson != null ? dataJson.optJSONArray("serviceAppraiseList") : null;
            if (commentsArr != null && commentsArr.length() > 0) {
                DoctorComment doctorComment;
                JSONObject comJson;
                for (int i = 0; i < commentsArr.length(); i++) {
                    comJson = commentsArr.optJSONObject(i);
                    doctorComment = new DoctorComment();
                    // The comment id comes from patientServiceId, and date, content and phone come
                    // from commentTime, commentContent and patientPhone. These differ from the
                    // keys getDoctorDetail reads for its embedded appraisals, and no score is read
                    // here.
                    doctorComment.setCommentId(comJson.optString("patientServiceId"));
                    doctorComment.setCommentType(comJson.optString("serviceTypeName"));
                    doctorComment.setCommentDate(comJson.optString("commentTime"));
                    doctorComment.setCommentContent(comJson.optString("commentContent"));
                    doctorComment.setCommentPhone(comJson.optString("patientPhone"));
                    doctorComment.setTotalScoreContent(comJson.optString("totalScoreContent"));
                    comments.add(doctorComment);
                }
            }
        }
    }

    /**
     * Appends HospitalDepartment entries from data.hospitalDepartmentList. Child hospital
     * departments are attached only when hospitalDepartments is non-empty, so an empty or missing
     * child array leaves the child list unset.
     */
    public static void getDepartmentList(JSONObject json, List<HospitalDepartment> departments) {
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject json_dep, hosDepJson;
                JSONArray hosDepArray = data.optJSONArray("hospitalDepartmentList");
                if (hosDepArray != null && hosDepArray.length() > 0) {
                    for (int i = 0; i < hosDepArray.length(); i++) {
                        json_dep = hosDepArray.optJSONObject(i);
                        HospitalDepartment department = new HospitalDepartment();
                        department.setProfessionalDepartmentId(json_dep.optString("professionalDepartmentId"));
                        department.setProfessionalDepartmentName(json_dep.optString("professionalDepartmentName"));
                        JSONArray childArr = json_dep.optJSONArray("hospitalDepartments");
                        if (childArr != null && childArr.length() > 0) {
                            List<HospitalDepartment.ChildHospitalDepartment> childList = new ArrayList<HospitalDepartment.ChildHospitalDepartment>();
                            for (int j = 0; j < childArr.length(); j++) {
                                hosDepJson = childArr.optJSONObject(j);
                                // ChildHospitalDepartment is an inner class, so Java needs an
                                // enclosing HospitalDepartment instance to create one. A separate
                                // new instance is created for that, not the department being built
                                // above.
                                HospitalDepartment.ChildHospitalDepartment childHospitalDepartment = (new HospitalDepartment()).new ChildHospitalDepartment();
                                // The parent link comes from firstProfessionalDepartmentId on the
                                // child itself, not from the enclosing entry's
                                // professionalDepartmentId.
                                childHospitalDepartment.setFatherProfessionalDepartmentId(hosDepJson.optString("firstProfessionalDepartmentId"));
                                childHospitalDepartment.setChildHospitalDepartmentId(hosDepJson.optString("hospitalDepartmentId"));
                                childHospitalDepartment.setChildHospitalDepartmentName(hosDepJson.optString("hospitalDepartmentName"));
                                childList.add(childHospitalDepartment);
                            }
                            department.setChildList(childList);
                        }
                        departments.add(department);
                    }
                }
            }
        }
    }

    /**
     * Same shape as getDepartmentList, but it reads the top-level "data" array with departmentId
     * and departmentName keys. Children come from childList, and their parent id comes from
     * parentId. Entries are appended.
     */
    public static void getAdviceDepList(JSONObject json, List<HospitalDepartment> departments) {
        if (json != null) {
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject departmentJson;
                for (int i = 0; i < array.length(); i++) {
                    departmentJson = array.optJSONObject(i);
                    HospitalDepartment department = new HospitalDepartment();
                    department.setProfessionalDepartmentId(departmentJson.optString("departmentId"));
                    department.setProfessionalDepartmentName(departmentJson.optString("departmentName"));
                    JSONArray arrayChild = departmentJson.optJSONArray("childList");
                    if (arrayChild != null && arrayChild.length() > 0) {
                        List<HospitalDepartment.ChildHospitalDepartment> childList = new ArrayList<HospitalDepartment.ChildHospitalDepartment>();
                        for (int j = 0; j < arrayChild.length(); j++) {
                            JSONObject hosDepJson = arrayChild.optJSONObject(j);
                            HospitalDepartment.ChildHospitalDepartment childHospitalDepartment = (new HospitalDepartment()).new ChildHospitalDepartment();
                            childHospitalDepartment.setFatherProfessionalDepartmentId(hosDepJson.optString("parentId"));
                            childHospitalDepartment.setChildHospitalDepartmentId(hosDepJson.optString("departmentId"));
                            childHospitalDepartment.setChildHospitalDepartmentName(hosDepJson.optString("departmentName"));
                            childList.add(childHospitalDepartment);
                        }
                        department.setChildList(childList);
                    }
                    departments.add(department);
                }
            }
        }
    }

    /**
     * get doctors from json data
     * doctorType 1 reads "doctorUserEs", 2 reads "appointmentDoctorEs"; any other type adds nothing
     */
    public static void getDocList(JSONObject json, List<DoctorInfo> dataList, int doctorType) {
        // The two doctor types keep department, id, expertise and avatar under different keys, and
        // type 2 adds booking fields. The fields read after the branch are shared by both types.
        // Nothing is appended when data is missing, or when the chosen array is missing or empty.
        JSONObject data;
        if (json != null) {
            data = json.optJSONObject("data");
            if (data != null) {
                JSONArray docArr = null;
                if (1 == doctorType) {
                    docArr = data.optJSONArray("doctorUserEs");
                } else if (2 == doctorType) {
                    docArr = data.optJSONArray("appointmentDoctorEs");
                }
                if (docArr != null && docArr.length() > 0) {
                    for (int i = 0; i < docArr.length(); i++) {
                        JSONObject doc_json = docArr.optJSONObject(i);
                        DoctorInfo doctor = new DoctorInfo();
                        if (1 == doctorType) {
                            doctor.setDepartment(doc_json.optString("professionalDepartmentName"));
                            doctor.setDoctorId(doc_json.optString("userId"));
                            doctor.setIconUrl(doc_json.optString("thumbnailUrl"));
                            doctor.setGoodAt(doc_json.optString("expertise"));
                        } else if (2 == doctorType) {
                            doctor.setDepartment(doc_json.optString("departmentName"));
                            doctor.setDoctorId(doc_json.optString("appointmentDoctorId"));
                            doctor.setGoodAt(doc_json.optString("goodAt"));
                            doctor.setHospitalLevel(doc_json.optString("hospitalLevelName"));
                            // For type 2 the ticket pool name is filled from supplierNumber.
                            doctor.setTicketPoolName(doc_json.optString("supplierNumber"));
                            doctor.setHasNumber(doc_json.optBoolean("hasNumber"));
                            doctor.setNearestNumberDate(doc_json.optString("nearestNumberDate"));
                            doctor.setNextRegNumReleaseTime(doc_json.optString("appointmentReleaseTicketTime"));
                            doctor.setIconUrl(doc_json.optString("smallIcon"));
                        }
                        doctor.setDoctorName(doc_json.optString("doctorName"));
                        doctor.setHospitalName(doc_json.optString("hospitalName"));
                        doctor.setJob(doc_json.optString("professionalTitleName"));
                        // The stored doctor type is the argument passed in, not a value read from
                        // the JSON.
                        doctor.setDoctorType(doctorType);
                        doctor.setDepartmentId(doc_json.optString("departmentId"));
                        doctor.setProfessionalDepartmentId(doc_json.optString("professionalDepartmentId"));
                        doctor.setHospitalId(doc_json.optString("hospitalId"));
                        doctor.setCityId(doc_json.optString("cityId"));
                        // Unlike getDocInfoList and getDoctorInfoInActivity, the score is read
                        // with optString, so a missing recommendExponent gives "" instead of "0".
                        doctor.setRecommendScore(doc_json.optString("recommendExponent"));
                        dataList.add(doctor);
                    }
                    
                }
            }
        }
    }

    /**
     * get inspectionLists from json data
     */
    public static void getInspectionList(JSONObject json, List<InspectionInfo> inspectionInfos) {
        // Appends inspection report summaries from the top-level ReturnData array. Responses read
        // from ReturnData use capitalised keys such as ReportId and HospitalName, unlike the
        // lower-camel keys of "data" responses.
        if (json != null) {
            JSONObject inspectionJson;
            JSONArray inspectionArray = json.optJSONArray("ReturnData");
            if (inspectionArray != null) {
                for (int i = 0; i < inspectionArray.length(); i++) {
                    inspectionJson = inspectionArray.optJSONObject(i);
                    InspectionInfo inspectionInfo = new InspectionInfo();
                    inspectionInfo.setReportId(inspectionJson.optString("ReportId"));
                    inspectionInfo.setReportName(inspectionJson.optString("ReportName"));
                    inspectionInfo.setReportTime(inspectionJson.optString("ReportTime"));
                    inspectionInfo.setHospitalName(inspectionJson.optString("HospitalName"));
                    inspectionInfos.add(inspectionInfo);
                }
            }
        }
    }

    public static void getInspectionDetail(JSONObject json, List<InspectionDetail> details) {
        if (json != null) {
            // Appends result rows from InspectionReportDetails. A missing or empty array leaves
            // details unchanged.
            JSONArray detailsArr = json.optJSONArray("InspectionReportDetails");
            if (detailsArr != null && detailsArr.length() > 0) {
                JSONObject detailJson = null;
                InspectionDetail detail = null;
                for (int i = 0; i < detailsArr.length(); i++) {
                    detailJson = detailsArr.optJSONObject(i);
                    detail = new InspectionDetail();
                    detail.setResult(detailJson.optString("Result"));
                    detail.setProjectName(detailJson.optString("ProjectName"));
                    detail.setReferenceRange(detailJson.optString("ReferenceRange"));
                    detail.setResultsSuggest(detailJson.optString("ResultsSuggest"));
                    details.add(detail);
                }
            }
        }

    }

    /**
     * get eCaseInfos from json data
     */
    public static void getCaseList(JSONObject json, List<EcaseInfo> EcaseInfos) {
        // Appends electronic case records from ReturnData. The department name is read from
        // SeeDepartmentName.
        if (json != null) {
            JSONArray caseArr = json.optJSONArray("ReturnData");
            if (caseArr != null && caseArr.length() > 0) {
                JSONObject caseJson = null;
                EcaseInfo caseInfo = null;
                for (int i = 0; i < caseArr.length(); i++) {
                    caseJson = caseArr.optJSONObject(i);
                    caseInfo = new EcaseInfo();
                    caseInfo.setDepartmentName(caseJson.optString("SeeDepartmentName"));
                    caseInfo.setDiagnosisDisease(caseJson.optString("DiagnosisDisease"));
                    caseInfo.setElectronicMedicalRecordsId(caseJson.optString("ElectronicMedicalRecordsId"));
                    caseInfo.setHospitalName(caseJson.optString("HospitalName"));
                    caseInfo.setSeeDoctorDate(caseJson.optString("SeeDoctorDate"));
                    caseInfo.setSymptoms(caseJson.optString("Symptoms"));
                    EcaseInfos.add(caseInfo);
                }
            }
        }
    }

    /**
     * get payments from json data
     */
    public static void getPaymentList(JSONObject json, List<PaymentInfo> infos) {
        // Appends one PaymentInfo per element of "data". Amounts are read with optDouble, so a
        // missing medicalInsuranceAmount, selfPayingAmount or paymentAmount becomes NaN, not 0.
        if (json != null) {
            JSONArray paymentArr = json.optJSONArray("data");
            if (paymentArr != null) {
                JSONObject paymentJson;
                for (int i = 0; i < paymentArr.length(); i++) {
                    paymentJson = paymentArr.optJSONObject(i);
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.setDepartmentName(paymentJson.optString("departmentName"));
                    paymentInfo.setDoctorName(paymentJson.optString("doctorName"));
                    paymentInfo.setHospitalOrderId(paymentJson.optString("hospitalOrderId"));
                    paymentInfo.setHospitalName(paymentJson.optString("hospitalName"));
                    paymentInfo.setMedicalInsuranceAmount(paymentJson.optDouble("medicalInsuranceAmount"));
                    paymentInfo.setSelfPayingAmount(paymentJson.optDouble("selfPayingAmount"));
                    paymentInfo.setCardNumber(paymentJson.optString("medicalCardNumber"));
                    paymentInfo.setCardType(paymentJson.optString("medicalCardType"));
                    paymentInfo.setPaymentStatus(paymentJson.optString("paymentStatus"));
                    paymentInfo.setClinicPaymentId(paymentJson.optString("clinicPaymentId"));
                    paymentInfo.setPaymentAmount(paymentJson.optDouble("paymentAmount"));
                    paymentInfo.setPaymentTime(paymentJson.optString("paymentDate"));
                    paymentInfo.setPaymentOrderStatus(paymentJson.optString("paymentOrderStatusName"));
                    // The invoice number comes from hisReceiptNumber and the treatment guidelines
                    // from clinicGuide.
                    paymentInfo.setInvoiceNumber(paymentJson.optString("hisReceiptNumber"));
                    paymentInfo.setTreatmentGuideLines(paymentJson.optString("clinicGuide"));
                    // Two separate flags are kept: whether this payment can use insurance, and
                    // whether the hospital supports insurance payment at all. Both are false when
                    // missing.
                    paymentInfo.setSupportMedicalInsurancePay(paymentJson.optBoolean("canUseInsurance"));
                    paymentInfo.setHospitalSupportMedicalInsurance(paymentJson.optBoolean("hospitalSupportMedicalInsurancePay"));
                    infos.add(paymentInfo);
                }
            }
        }
    }

    /**
     * Appends payment detail lines from clinicPaymentDetails. amount stays a string, while price
     * and totalAmount are doubles that are NaN when absent.
     */
    public static void getPaymentDetail(JSONObject json, List<PaymentDetailInfo> infos) {
        if (json != null) {
            JSONArray infoArr = json.optJSONArray("clinicPaymentDetails");
            JSONObject infoJson;
            if (infoArr != null) {
                for (int i = 0; i < infoArr.length(); i++) {
                    infoJson = infoArr.optJSONObject(i);
                    PaymentDetailInfo info = new PaymentDetailInfo();
                    info.setAmount(infoJson.optString("amount"));
                    info.setClinicPaymentId(infoJson.optString("clinicPaymentId"));
                    // The listing id is taken from clinicPaymentDetailId.
                    info.setClinicPaymentListingId(infoJson.optString("clinicPaymentDetailId"));
                    info.setPrice(infoJson.optDouble("price"));
                    info.setProjectName(infoJson.optString("projectName"));
                    info.setProjectType(infoJson.optString("projectType"));
                    info.setSpecification(infoJson.optString("specification"));
                    info.setTotalAmount(infoJson.optDouble("totalAmount"));
                    info.setUnit(infoJson.optString("unit"));
                    infos.add(info);
                }
            }
        }
    }

    /**
     * Appends guide entries from clinicPaymentGuides in JSON order.
     */
    public static void getPaymentGuides(JSONObject json, List<PaymentGuides> infos) {
        if (json != null) {
            JSONArray infoArr = json.optJSONArray("clinicPaymentGuides");
            JSONObject infoJson;
            if (infoArr != null) {
                for (int i = 0; i < infoArr.length(); i++) {
                    infoJson = infoArr.optJSONObject(i);
                    PaymentGuides info = new PaymentGuides();
                    info.setDepartmentLocation(infoJson.optString("departmentLocation"));
                    info.setDepartmentName(infoJson.optString("departmentName"));
                    info.setDescription(infoJson.optString("description"));
                    info.setItemTypeName(infoJson.optString("itemTypeName"));
                    // tipItem is 1-based and follows the position in the JSON array: the first
                    // guide gets 1 and the third gets 3. Numbering restarts at 1 on each call even
                    // if infos already held items.
                    info.setTipItem(i + 1);
                    infos.add(info);
                }
            }
        }
    }

    /**
     * get depositInfos from json data
     */
    public static void getDepositList(JSONObject json, List<DepositInfo> depositInfos) {
        // Appends deposit payment records from ReturnData. The deposit amount is a double and is
        // NaN when missing.
        if (json != null) {
            JSONObject depositJson;
            JSONArray depositArray = json.optJSONArray("ReturnData");
            if (depositArray != null) {
                for (int i = 0; i < depositArray.length(); i++) {
                    depositJson = depositArray.optJSONObject(i);
                    DepositInfo depositInfo = new DepositInfo();
                    depositInfo.setHospitalizationDepositPaymentId(depositJson.optString("HospitalizationDepositPaymentId"));
                    depositInfo.setHospitalizationId(depositJson.optString("HospitalizationId"));
                    depositInfo.setMedicalCardNumber(depositJson.optString("MedicalCardNumber"));
                    depositInfo.setCreateDateTime(depositJson.optString("CreateDateTime"));
                    depositInfo.setHospitalizationDepositPaymentAmount(depositJson.optDouble("HospitalizationDepositPaymentAmount"));
                    depositInfo.setHospitalTransactionSerialNumber(depositJson.optString("HospitalTransactionSerialNumber"));
                    depositInfos.add(depositInfo);
                }
            }
        }
    }

    /**
     * get inHosFeeBills from json data
     */
    public static void getFeeBillList(JSONObject json, List<InHosFeeBill> inHosFeeBills) {
        // Appends inpatient fee bills from ReturnData. A bill gets its detail items only when
        // IfContainDetails is true; otherwise the nested array is not read, even if present.
        if (json != null) {
            JSONObject bill_json;
            JSONArray billsArr = json.optJSONArray("ReturnData");
            if (billsArr != null) {
                for (int i = 0; i < billsArr.length(); i++) {
                    bill_json = billsArr.optJSONObject(i);
                    InHosFeeBill hosFeeBill = new InHosFeeBill();
                    hosFeeBill.setCreateDateTime(bill_json.optString("CreateDateTime"));
                    hosFeeBill.setDepartmentName(bill_json.optString("DepartmentName"));
                    hosFeeBill.setHospitalBedNumber(bill_json.optString("HospitalBedNumber"));
                    hosFeeBill.setHospitalName(bill_json.optString("HospitalName"));
                    // HospitalizedDays is read as an int (0 when missing), and TotalFees as a
                    // double (NaN when missing).
                    hosFeeBill.setHospitalizedDays(bill_json.optInt("HospitalizedDays"));
                    hosFeeBill.setHospitalizedExpensesListingId(bill_json.optString("HospitalizedExpensesListingId"));
                    hosFeeBill.setSettlementType(bill_json.optString("SettlementType"));
                    hosFeeBill.setTotalFees(bill_json.optDouble("TotalFees"));
                    hosFeeBill.setIfContainDetails(bill_json.optBoolean("IfContainDetails"));
                    // The test reads isContainDetails() on the bill, so it sees the
                    // IfContainDetails value stored just above.
                    if (hosFeeBill.isContainDetails()) {
                        JSONArray hosFeeDetailsArr = bill_json.optJSONArray("HospitalizedExpensesListingDetail");
                        List<FeeBillDetail> hosFeeBillList = new ArrayList<FeeBillDetail>();
                        if (hosFeeDetailsArr != null) {
                            for (int j = 0; j < hosFeeDetailsArr.length(); j++) {
                                JSONObject bill_detail_json = hosFeeDetailsArr.optJSONObject(j);
                                FeeBillDetail feeBillDetail = new FeeBillDetail();
                                feeBillDetail.setAmount(bill_detail_json.optInt("Amount"));
                                feeBillDetail.setPrice(bill_detail_json.optDouble("Price"));
                                feeBillDetail.setProjectName(bill_detail_json.optString("ProjectName"));
                                feeBillDetail.setProjectTotalAmount(bill_detail_json.optDouble("ProjectTotalAmount"));
                                feeBillDetail.setProjectType(bill_detail_json.optString("ProjectType"));
                                feeBillDetail.setSpecification(bill_detail_json.optString("Specification"));
                                feeBillDetail.setUnit(bill_detail_json.optString("Unit"));
                                hosFeeBillList.add(feeBillDetail);
                            }
                            // The detail list is set only when the nested array exists. A bill
                            // flagged as having details but lacking
                            // HospitalizedExpensesListingDetail gets no list.
                            hosFeeBill.setHosFeeBillList(hosFeeBillList);
                        }
                    }
                    inHosFeeBills.add(hosFeeBill);
                }
            }
        }
    }

    /**
     * Appends detail rows from ReturnData with the same keys as the details nested in
     * getFeeBillList. Amount is an int, while Price and ProjectTotalAmount are doubles.
     */
    public static void getBillDetailList(JSONObject json, List<FeeBillDetail> feeBillDetails) {
        if (json != null) {
            JSONArray detailArr = json.optJSONArray("ReturnData");
            if (detailArr != null) {
                for (int i = 0; i < detailArr.length(); i++) {
                    JSONObject detail_json = detailArr.optJSONObject(i);
                    FeeBillDetail feeBillDetail = new FeeBillDetail();
                    feeBillDetail.setAmount(detail_json.optInt("Amount"));
                    feeBillDetail.setPrice(detail_json.optDouble("Price"));
                    feeBillDetail.setProjectName(detail_json.optString("ProjectName"));
                    feeBillDetail.setProjectTotalAmount(detail_json.optDouble("ProjectTotalAmount"));
                    feeBillDetail.setProjectType(detail_json.optString("ProjectType"));
                    feeBillDetail.setSpecification(detail_json.optString("Specification"));
                    feeBillDetail.setUnit(detail_json.optString("Unit"));
                    feeBillDetails.add(feeBillDetail);
                }
            }
        }
    }

    /**
     * Appends queue entries from three optional arrays into one list, tagged by lineUpType: 0 for
     * CheckLineUp, 1 for SeeDoctorLineUp and 2 for TakeMedicineLineUp. The groups are always
     * appended in that order. For example, 2 check, 1 doctor and 3 medicine entries add positions
     * 0–1 of type 0, position 2 of type 1 and positions 3–5 of type 2.
     */
    public static void getLineupList(JSONObject json, List<LineupInfo> lineupInfos) {
        if (json != null) {
            JSONObject check_json;
            JSONArray check_array = json.optJSONArray("CheckLineUp");
            JSONArray doctor_array = json.optJSONArray("SeeDoctorLineUp");
            JSONArray medicine_array = json.optJSONArray("TakeMedicineLineUp");
            if (check_array != null && check_array.length() > 0) {
                for (int i = 0; i < check_array.length(); i++) {
                    check_json = check_array.optJSONObject(i);
                    LineupInfo info = new LineupInfo();
                    info.setLineUpType(0);
                    // Only check entries get a lineUpName; doctor and pharmacy entries leave it
                    // unset.
                    info.setLineUpName("检查排队");
                    info.setDepartmentName(check_json.optString("CheckDepartmentName"));
                    info.setCheckName(check_json.optString("CheckName"));
                    info.setSerialNumber(check_json.optString("CheckLineUpNumber"));
                    info.setFrontPeopleNumber(check_json.optString("RemainingPeopleNumber"));
                    // The location key is spelled Checklocation, with a lowercase l.
                    info.setLocation(check_json.optString("Checklocation"));
                    lineupInfos.add(info);
                }
            }
            if (doctor_array != null && doctor_array.length() > 0) {
                for (int i = 0; i < doctor_array.length(); i++) {
                    check_json = doctor_array.optJSONObject(i);
                    LineupInfo info = new LineupInfo();
                    info.setLineUpType(1);
                    info.setDepartmentName(check_json.optString("DepartmentName"));
                    info.setLocation(check_json.optString("DepartmentLocation"));
                    info.setDoctorName(check_json.optString("DoctorName"));
                    info.setFrontPeopleNumber(check_json.optString("FrontNumber"));
                    info.setSerialNumber(check_json.optString("SerialNumber"));
                    // Only see-doctor entries carry a doctor name and an expected time.
                    info.setExpectTime(check_json.optString("ExpectTime"));
                    lineupInfos.add(info);
                }
            }
            if (medicine_array != null && medicine_array.length() > 0) {
                for (int i = 0; i < medicine_array.length(); i++) {
                    check_json = medicine_array.optJSONObject(i);
                    LineupInfo info = new LineupInfo();
                    info.setLineUpType(2);
                    info.setLocation(check_json.optString("PharmacyLocation"));
                    info.setFrontPeopleNumber(check_json.optString("RemainingPeopleNumber"));
                    // Pharmacy entries store the pharmacy name and have no department.
                    info.setPharmacyName(check_json.optString("PharmacyName"));
                    info.setSerialNumber(check_json.optString("TakeMedicineLineUpNumber"));
                    lineupInfos.add(info);
                }
            }
        }
    }

    /**
     * Returns a new list of certificate types from ReturnData. It returns null when json is null
     * or ReturnData is missing. An empty ReturnData array gives an empty list, so callers see null
     * and empty as different outcomes.
     */
    public static List<OptionItem> getCertificateTypes(JSONObject json) {
        if (json != null) {
            JSONObject identityJson;
            JSONArray identityAttach = json.optJSONArray("ReturnData");
            if (identityAttach != null) {
                List<OptionItem> certificateTypes = new ArrayList<OptionItem>();
                for (int i = 0; i < identityAttach.length(); i++) {
                    identityJson = identityAttach.optJSONObject(i);
                    OptionItem item = new OptionItem();
                    item.setItemId(identityJson.optString("IdentityCardValue"));
                    item.setItemName(identityJson.optString("IdentityCardName"));
                    certificateTypes.add(item);
                }
                return certificateTypes;
            }
        }
        return null;
    }

    /**
     * Replaces the contents of certificateTypes with the types in "data" and returns the index of
     * the item named 身份证, or -1 when none matches. A null certificateTypes throws
     * IllegalArgumentException before any parsing.
     */
    public static int getIdentityCardIndex(JSONObject json, List<OptionItem> certificateTypes) {
        int position = -1;
        if (certificateTypes == null) {
            throw new IllegalArgumentException("certificateTypes can not be null");
        }
        JSONObject identityJson;
        if (json != null) {
            JSONArray identityAttach = json.optJSONArray("data");
            if (identityAttach != null) {
                // The list is cleared only when "data" is an array. A null json or a missing array
                // leaves it as it was and returns -1.
                certificateTypes.clear();
                OptionItem item;
                for (int i = 0; i < identityAttach.length(); i++) {
                    identityJson = identityAttach.optJSONObject(i);
                    item = new OptionItem();
                    item.setItemId(identityJson.optString("identityCardValue"));
                    item.setItemName(identityJson.optString("identityCardName"));
                    // The loop continues after a match, so a repeated name returns its last index;
                    // for example, names [A, 身份证, B] give 1. This index is also the list index
                    // because the list was cleared first.
                    if ("身份证".equals(item.getItemName())) {
                        position = i;
                    }
                    certificateTypes.add(item);
                }
            }
        }
        return position;
    }



    /**
     * array is iterated without a null test, so callers must pass a non-null array. Keys are
     * capitalised, and unlike getDoctorScheduleList this method also reads DayOfWeek but not
     * isToday. Items are appended.
     */
    public static void getSchedulingList(JSONArray array, List<SchedulingInfo> schedulingInfoArrayList) {
        SchedulingInfo schedulingInfo;
        JSONObject schedulingJson;
        for (int i = 0; i < array.length(); i++) {
            schedulingJson = array.optJSONObject(i);
            schedulingInfo = new SchedulingInfo();
            schedulingInfo.setAvailableCount(schedulingJson.optInt("AvailableCount"));
            schedulingInfo.setDayOfWeek(schedulingJson.optString("DayOfWeek"));
            schedulingInfo.setSchedulingDate(schedulingJson.optString("SchedulingDate"));
            schedulingInfo.setSchedulingId(schedulingJson.optString("SchedulingId"));
            schedulingInfo.setShowDate(schedulingJson.optString("Date"));
            // A missing AppointmentPrice gives NaN through optDouble.
            schedulingInfo.setAppointmentPrice(schedulingJson.optDouble("AppointmentPrice"));
            schedulingInfoArrayList.add(schedulingInfo);
        }
    }

    /**
     * Reads hospitals and their accepted medical card types from ReturnData. Each hospital is
     * appended to options and mapped in card_map to its card types. dataObj is dereferenced
     * without a null test, so it must be non-null.
     */
    public static void getHospitalTreatmentCardList(JSONObject dataObj, List<OptionItem> options,
                                                    Map<OptionItem, List<OptionItem>> card_map) {
        JSONArray hos_card_array = dataObj.optJSONArray("ReturnData");
        if (hos_card_array != null) {
            if (card_map == null) {
                card_map = new HashMap<OptionItem, List<OptionItem>>();
            }
            if (options == null) {
                options = new ArrayList<OptionItem>();
            }
            for (int i = 0; i < hos_card_array.length(); i++) {
                JSONObject hos_card_json = hos_card_array.optJSONObject(i);
                OptionItem optionItem = new OptionItem();
                optionItem.setItemId(hos_card_json.optString("HospitalId"));
                optionItem.setItemName(hos_card_json.optString("HospitalName"));
                options.add(optionItem);
                List<OptionItem> treatmentCards = null;
                JSONArray card_array = hos_card_json.optJSONArray("MedicalCardType");
                if (card_array != null) {
                    treatmentCards = new ArrayList<OptionItem>();
                    for (int j = 0; j < card_array.length(); j++) {
                        JSONObject card_json = card_array.optJSONObject(j);
                        OptionItem treatmentCard = new OptionItem();
                        treatmentCard.setItemId(card_json.optString("CardTypeValue"));
                        treatmentCard.setItemName(card_json.optString("CardTypeName"));
                        treatmentCards.add(treatmentCard);
                    }
                }
                // A hospital without MedicalCardType is still mapped, but to null rather than an
                // empty list, so readers of card_map must handle null values. Lookups by these
                // keys depend on OptionItem's equals and hashCode.
                card_map.put(optionItem, treatmentCards);
            }
        }
    }

    /**
     * Appends card-type options from medicalCardTypeList. Values pass through a MedicalCardInfo
     * and are copied into an OptionItem: the display name becomes the item name, and the card type
     * value is stored as both item type and card type.
     */
    public static void getMedicalCardType(JSONObject json, List<OptionItem> cardTypes) {
        if (json != null) {
            JSONArray medical_array = json.optJSONArray("medicalCardTypeList");
            if (medical_array != null && medical_array.length() > 0) {
                for (int i = 0; i < medical_array.length(); i++) {
                    JSONObject json_medical = medical_array.optJSONObject(i);
                    // MedicalCardInfo is an inner class of PatientInfo, so a separate PatientInfo
                    // instance is created only to construct it.
                    PatientInfo.MedicalCardInfo info = (new PatientInfo()).new MedicalCardInfo();
                    info.setCardName(json_medical.optString("displayName"));
                    info.setCardType(json_medical.optString("medicalCardTypeValue"));
                    OptionItem item = new OptionItem();
                    item.setItemName(info.getCardName());
                    item.setItemType(info.getCardType());
                    item.setCardType(info.getCardType());
                    cardTypes.add(item);
                }
            }
        }
    }

    /**
     * Appends scheduling periods from the capitalised SchedulingPeriods array. Price comes from
     * AppointmentPrice and number category from HaoYuanName. A missing or empty array leaves the
     * list unchanged.
     */
    public static void getSchedulingPeriod(JSONObject json, List<SchedulingPeriodInfo> mOrderInfos) {
        if (json != null) {
            JSONArray schedulingArray = json.optJSONArray("SchedulingPeriods");
            if (schedulingArray != null && schedulingArray.length() > 0) {
                SchedulingPeriodInfo schedulingPeriodInfo;
                JSONObject schedulingJson;
                for (int i = 0; i < schedulingArray.length(); i++) {
                    schedulingJson = schedulingArray.optJSONObject(i);
                    schedulingPeriodInfo = new SchedulingPeriodInfo();
                    schedulingPeriodInfo.setAvailableCount(schedulingJson.optInt("AvailableCount"));
                    schedulingPeriodInfo.setStartTime(schedulingJson.optString("StartTime"));
                    schedulingPeriodInfo.setEndTime(schedulingJson.optString("EndTime"));
                    schedulingPeriodInfo.setSchedulingPeriodId(schedulingJson.optString("SchedulingPeriodId"));
                    schedulingPeriodInfo.setSchedulingId(schedulingJson.optString("SchedulingId"));
                    // Period is read as an int and is 0 when missing.
                    schedulingPeriodInfo.setPeriod(schedulingJson.optInt("Period"));
                    schedulingPeriodInfo.setPrice(schedulingJson.optDouble("AppointmentPrice"));
                    schedulingPeriodInfo.setNumberCategory(schedulingJson.optString("HaoYuanName"));
                    mOrderInfos.add(schedulingPeriodInfo);
                }
            }
        }
    }

    /**
     * Overload for lower-camel responses. It groups periods from schedulingPeriodTimeTypes by
     * timeTypeString into mOrderInfos and extends any group already present. A time type whose
     * schedulingPeriods is missing or empty adds no key.
     */
    public static void getSchedulingPeriod(JSONObject dataObj, Map<String, List<SchedulingPeriodInfo>> mOrderInfos,
                                           boolean isSameDayHaoyuan, double haoyuanPrice) {
        if (dataObj != null) {
            JSONArray array = dataObj.optJSONArray("schedulingPeriodTimeTypes");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject timeTypeJson = array.optJSONObject(i);
                    JSONArray schedulingArray = timeTypeJson.optJSONArray("schedulingPeriods");
                    // A time type without timeTypeString gets "" from optString, so all such
                    // groups share the "" key.
                    String timeType = timeTypeJson.optString("timeTypeString");
                    if (schedulingArray != null && schedulingArray.length() > 0) {
                        SchedulingPeriodInfo schedulingPeriodInfo;
                        JSONObject schedulingJson;
                        List<SchedulingPeriodInfo> periodInfos = new ArrayList<SchedulingPeriodInfo>();
                        for (int j = 0; j < schedulingArray.length(); j++) {
                            schedulingPeriodInfo = new SchedulingPeriodInfo();
                            schedulingJson = schedulingArray.optJSONObject(j);
                            schedulingPeriodInfo.setAvailableCount(schedulingJson.optInt("availableCount"));
                            schedulingPeriodInfo.setStartTime(schedulingJson.optString("startTime"));
                            schedulingPeriodInfo.setEndTime(schedulingJson.optString("endTime"));
                            schedulingPeriodInfo.setSchedulingPeriodId(schedulingJson.optString("schedulingPeriodId"));
                            schedulingPeriodInfo.setSchedulingId(schedulingJson.optString("schedulingId"));
                            schedulingPeriodInfo.setPeriod(schedulingJson.optInt("period"));
                            // For example, with isSameDayHaoyuan true and haoyuanPrice 25.0, a
                            // period whose appointmentPrice is 50 is stored at 25.0. With the flag
                            // false it keeps 50, or NaN when appointmentPrice is missing.
                            if (isSameDayHaoyuan) {
                                schedulingPeriodInfo.setPrice(haoyuanPrice);//是当天号源，则取传入的价格，否则取号源自身的价格
                            } else {
                                schedulingPeriodInfo.setPrice(schedulingJson.optDouble("appointmentPrice"));
                            }
                            schedulingPeriodInfo.setNumberCategory(schedulingJson.optString("haoYuanName"));
                            periodInfos.add(schedulingPeriodInfo);
                        }
                        // Merging by key means two blocks with the same timeTypeString end up in
                        // one list, the second block's periods after the first's. Blocks of 2 and
                        // 3 periods under one key give 5. The list already in the map is extended
                        // in place.
                        if (mOrderInfos.containsKey(timeType)) {//已存在的，追加到后面
                            mOrderInfos.get(timeType).addAll(periodInfos);
                        } else {
                            mOrderInfos.put(timeType, periodInfos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills three parallel lists from patientArray, appending one entry to each per patient.
     * patientInfoList gets the PatientInfo, patientsOption an option built from id and name, and
     * cardsOptions that patient's card options. Index i matches across the lists only if they were
     * equally long on entry. A null or empty array changes nothing.
     */
    public static void getPatientInfo(JSONArray patientArray, List<OptionItem> patientsOption,
                                      List<List<OptionItem>> cardsOptions, List<PatientInfo> patientInfoList) {
        if (patientArray != null && patientArray.length() > 0) {
            JSONObject json, card;
            PatientInfo.MedicalCardInfo info;
            PatientInfo patientInfo;
            OptionItem patientOption;
            JSONArray medicalCards;
            List<OptionItem> options;
            for (int i = 0; i < patientArray.length(); i++) {
                json = patientArray.optJSONObject(i);
                patientInfo = new PatientInfo();
                patientInfo.setPatientName(json.optString("PatientName"));
                patientInfo.setIsCanAddMedicalCard(json.optBoolean("IsCanAddMedicalCard"));
                patientInfo.setPatientId(json.optString("PatientId"));
                patientInfo.setInputTreatmentCardNum(json.optString("InputTreatmentCardNum"));
                patientInfo.setIsCanAddMedicalCard(json.optBoolean("IsCanAddMedicalCard"));
                patientInfo.setAppointmentLocation(json.optString("AppointmentLocation"));
                patientInfo.setIsMasterUser(json.optBoolean("IsMasterUser"));
                patientInfo.setIsBoundYiQianBaoUser(json.optBoolean("IsBoundYiQianBaoUser"));
                patientInfo.setIsBoundSocialSecurityCard(json.optBoolean("IsBoundSocialSecurityCard"));
                patientInfo.setIsCityOfSocialSecurityCardCorrect(json.optBoolean("IsCityOfSocialSecurityCardCorrect"));
                medicalCards = json.optJSONArray("MedicalCards");
                // Every patient gets an options list, empty when MedicalCards is missing or empty,
                // so cardsOptions stays the same length as patientsOption.
                options = new ArrayList<OptionItem>();
                if (medicalCards != null && medicalCards.length() > 0) {
                    for (int j = 0; j < medicalCards.length(); j++) {
                        card = medicalCards.optJSONObject(j);
                        info = (new PatientInfo()).new MedicalCardInfo();
                        info.setCardType(card.optString("CardTypeId"));
                        info.setCardNum(card.optString("CardValue"));
                        // Each card becomes an OptionItem built from its card type and number,
                        // read from CardTypeId and CardValue. Here the MedicalCardInfo only
                        // carries those two values.
                        options.add(new OptionItem(info.getCardType(), info.getCardNum()));
                    }
                }
                cardsOptions.add(options);
                patientInfoList.add(patientInfo);
                // The patient option is built from the id and name just stored on the PatientInfo.
                patientOption = new OptionItem(patientInfo.getPatientId(), patientInfo.getPatientName());
                patientsOption.add(patientOption);
            }
        }
    }

    /**
     * Appends one PatientInfo per element of "data" and returns whether at least one patient has a
     * non-empty treatmentCardList. It returns false when body is null or "data" is missing or
     * empty. The patient id comes from ofPatientRelationId and the name from realName.
     */
    public static boolean getPatientMember(JSONObject body, List<PatientInfo> patientInfos) {
        boolean patientHasCard = false;
        JSONObject json;
        JSONArray dataArr = null;
        if (body != null && (dataArr = body.optJSONArray("data")) != null && dataArr.length() > 0) {
            PatientInfo patientInfo;
            JSONArray treamentArr;
            JSONObject treamentJson;
            for (int i = 0; i < dataArr.length(); i++) {
                json = dataArr.optJSONObject(i);
                patientInfo = new PatientInfo();
                patientInfo.setPatientId(json.optString("ofPatientRelationId"));
                patientInfo.setPatientName(json.optString("realName"));
                treamentArr = json.optJSONArray("treatmentCardList");
                List<PatientInfo.MedicalCardInfo> medicals = new ArrayList<PatientInfo.MedicalCardInfo>();
                PatientInfo.MedicalCardInfo cardInfo = null;
                if (treamentArr != null && treamentArr.length() > 0) {
                    // Set inside the loop over patients, so once any patient has cards the result
                    // stays true for the rest of the loop.
                    patientHasCard = true;
                    for (int j = 0; j < treamentArr.length(); j++) {
                        treamentJson = treamentArr.optJSONObject(j);
                        cardInfo = (new PatientInfo()).new MedicalCardInfo();
                        cardInfo.setCardName(treamentJson.optString("cardTypeName"));
                        cardInfo.setCardNum(treamentJson.optString("cardNum"));
                        cardInfo.setCardType(treamentJson.optString("cardTypeId"));
                        cardInfo.setHospitalId(treamentJson.optString("hospitalId"));
                        cardInfo.setTreamentCardId(treamentJson.optString("treatmentCardId"));
                        cardInfo.setHospitalName(treamentJson.optString("hospitalName"));
                        cardInfo.setBindCardDate(treamentJson.optString("createDateTime"));
                        medicals.add(cardInfo);
                    }

                }
                // Every patient gets a card list, empty when it has no cards, which differs from
                // getOfPatientInfomation below.
                patientInfo.setMedicalCardInfoList(medicals);
                patientInfos.add(patientInfo);
            }
        }
        return patientHasCard;
    }

    /**
     * Builds a PatientCardInfo holding all patients from "data", or returns null when body is null
     * or "data" is missing or empty. Unlike getPatientMember, it skips null patient and card
     * entries, and a patient without cards gets no card list instead of an empty one.
     */
    public static PatientCardInfo getOfPatientInfomation(JSONObject body) {
        PatientCardInfo patientCardInfo = null;
        JSONArray patientArr, treamentArr;
        JSONObject patientJson, treamentJson;
        if (body != null) {
            patientArr = body.optJSONArray("data");
            if (patientArr != null && patientArr.length() > 0) {
                patientCardInfo = new PatientCardInfo();
                List<PatientInfo> patientInfos = new ArrayList<PatientInfo>();
                for (int i = 0; i < patientArr.length(); i++) {
                    patientJson = patientArr.optJSONObject(i);
                    if (patientJson != null) {
                        PatientInfo patientInfo = new PatientInfo();
                        patientInfo.setPatientId(patientJson.optString("ofPatientRelationId"));
                        patientInfo.setPatientName(patientJson.optString("realName"));
                        treamentArr = patientJson.optJSONArray("treatmentCardList");
                        if (treamentArr != null && treamentArr.length() > 0) {
                            // The bind flag is only ever set to true here, once any patient has a
                            // non-empty card list. Otherwise it keeps whatever value
                            // PatientCardInfo starts with.
                            patientCardInfo.setBindMedicalCard(true);
                            List<PatientInfo.MedicalCardInfo> medicalCardInfos = new ArrayList<PatientInfo.MedicalCardInfo>();
                            for (int j = 0; j < treamentArr.length(); j++) {
                                treamentJson = treamentArr.optJSONObject(j);
                                if (treamentJson != null) {
                                    PatientInfo.MedicalCardInfo medicalCardInfo = (new PatientInfo()).new MedicalCardInfo();
                                    medicalCardInfo.setCardName(treamentJson.optString("cardTypeName"));
                                    medicalCardInfo.setCardNum(treamentJson.optString("cardNum"));
                                    medicalCardInfo.setCardType(treamentJson.optString("cardTypeId"));
                                    medicalCardInfo.setHospitalId(treamentJson.optString("hospitalId"));
                                    medicalCardInfo.setTreamentCardId(treamentJson.optString("treatmentCardId"));
                                    medicalCardInfo.setHospitalName(treamentJson.optString("hospitalName"));
                                    medicalCardInfo.setBindCardDate(treamentJson.optString("createDateTime"));
                                    medicalCardInfos.add(medicalCardInfo);
                                }
                            }
                            patientInfo.setMedicalCardInfoList(medicalCardInfos);
                        }
                        patientInfos.add(patientInfo);
                    }
                }
                // The patient list is stored even when every entry was skipped, in which case it
                // is empty.
                patientCardInfo.setPatientInfoList(patientInfos);
            }
        }
        return patientCardInfo;
    }


    /**
     * @param body       http json
     * @param cities     put city to this map, key as index,value as city list
     * @param indexes    index string array ,for example : A,B,C
     * @param isOpenCity read "dictionaryOpenCity" instead of "dictionaryCity"
     *                   get city model and put it into 'cities' that param is formatted like above
     */
    public static void getCityEntity(JSONObject body, Map<String, List<City>> cities, String[] indexes, boolean isOpenCity) {
        // Merges into the existing per-letter lists instead of replacing them. Cities already held
        // for a letter go into a set together with the parsed ones, and the letter's list is
        // refilled from that set. Letters in indexes that have no array in the dictionary are left
        // untouched.
        if (body != null) {
            JSONObject json;
            if (isOpenCity) {
                json = body.optJSONObject("dictionaryOpenCity");
            } else {
                json = body.optJSONObject("dictionaryCity");
            }
            if (json == null || json.length() == 0) {
                // A missing or empty dictionary is signalled by mapping the key "!" to null and
                // returning without touching any letter key.
                cities.put("!", null);
                return;
            }
            for (String index : indexes) {
                JSONArray array = json.optJSONArray(index);
                if (array != null) {
                    List<City> citiArr = cities.get(index);
                    if (citiArr == null) {
                        citiArr = new ArrayList<City>();
                    }
                    // Duplicates collapse according to City's equals and hashCode. A HashSet has
                    // no defined iteration order, so the refilled list need not keep either the
                    // JSON order or the previous order.
                    Set<City> lrs = new HashSet<City>(citiArr);
                    JSONObject temp;
                    for (int m = 0; m < array.length(); m++) {
                        temp = array.optJSONObject(m);
                        City city = new City();
                        city.setId(temp.optString("areaId"));
                        city.setParentId(temp.optString("parentId"));
                        city.setName(temp.optString("areaName"));
                        city.setFullPY(temp.optString("fullSpelling"));
                        String briefPY = temp.optString("briefSpelling");
                        city.setBriefPY(briefPY);
                        // firstPY is the index letter being processed, not something taken from
                        // briefSpelling; only an empty briefSpelling changes it to "#". For
                        // example, a city under "B" with briefSpelling "bj" gets "B", and one with
                        // "" gets "#".
                        if (briefPY.length() > 0) {
                            city.setFirstPY(index);
                        } else {
                            city.setFirstPY("#");
                        }
                        // isServiceOpen mirrors which dictionary was read: cities parsed from
                        // dictionaryOpenCity are marked open, and those from dictionaryCity are
                        // not.
                        city.setIsServiceOpen(isOpenCity);
                        lrs.add(city);
                    }
                    // The list object is cleared and refilled, so a list already in the map is
                    // updated in place. put then stores it, which matters when the list was newly
                    // created above.
                    citiArr.clear();
                    citiArr.addAll(lrs);
                    cities.put(index, citiArr);
                }
            }

        }
    }

    /**
     * Appends at most 12 hot cities from array, which must be non-null because it is iterated
     * without a test. Each city is marked service-open and keeps its sequence, which defaults to
     * 0.
     */
    public static void getHotCityEntity(JSONArray array, List<City> hotCities) {
        JSONObject json;
        // The bound i < 12 caps the count: an array of 20 contributes its first 12 entries, and an
        // array of 5 contributes all 5.
        for (int i = 0; i < array.length() && i < 12; i++) {
            json = array.optJSONObject(i);
            City city = new City();
            city.setId(json.optString("areaId"));
            city.setParentId(json.optString("parentId"));
            city.setName(json.optString("areaName"));
            String briefSpell = json.optString("briefSpelling");
            if (briefSpell.length() > 0) {
                // firstPY is the first character of briefSpelling as given, so its case follows
                // the data. In getCityEntity it comes from the index letter instead.
                city.setFirstPY(briefSpell.substring(0, 1));
            } else {
                city.setFirstPY("#");
            }
            city.setSequence(json.optInt("sequence", 0));
            city.setIsServiceOpen(true);
            hotCities.add(city);
        }
    }

    /**
     * get user addresses and append to a list
     */
    public static void getAddressEntity(JSONArray array, @NonNull List<Address> addresses) {
        // A null or empty array appends nothing. The receiver name comes from consigneeName and
        // the phone from mobilePhone.
        if (array != null && array.length() > 0) {
            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                json = array.optJSONObject(i);
                Address address = new Address();
                address.setAddressId(json.optString("addressId"));
                address.setReceiverName(json.optString("consigneeName"));
                address.setArea(json.optString("areas"));
                address.setDetailAddress(json.optString("detailAddress"));
                address.setDefault(json.optBoolean("isDefault"));
                address.setPhoneNum(json.optString("mobilePhone"));
                addresses.add(address);
            }
        }
    }

    /**
     * Appends SpecialHospital entries with id, name and the two treatment-card flags; a missing
     * flag reads as false. A null array appends nothing.
     */
    public static void getSpecialHospitals(JSONArray array, List<SpecialHospital> hospitals) {
        if (array != null) {
            SpecialHospital hospital;
            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                json = array.optJSONObject(i);
                hospital = new SpecialHospital();
                hospital.setHospitalId(json.optString("hospitalId"));
                hospital.setHospitalName(json.optString("hospitalName"));
                hospital.setIsNeedTreatmentCard(json.optBoolean("isNeedTreatmentCard"));
                hospital.setIsSupportCreateTreatmentCard(json.optBoolean("isSupportCreateTreatmentCard"));
                hospitals.add(hospital);
            }
        }

    }

    /**
     * Groups hospitals by getFirstPy() into hDic and appends to any list already stored under that
     * key. Order inside each group follows the order of hospitals. The put on every pass is needed
     * only when the list was just created, and it merely replaces a list with itself otherwise.
     */
    public static void getSpecialHospitalDic(final List<SpecialHospital> hospitals, Map<String, List<SpecialHospital>> hDic) {
        List<SpecialHospital> temp;
        String firstPy;
        for (SpecialHospital info : hospitals) {
            firstPy = info.getFirstPy();
            temp = hDic.get(firstPy);
            if (temp == null) {
                temp = new ArrayList<SpecialHospital>();
            }
            temp.add(info);
            hDic.put(firstPy, temp);
        }
    }

    /**
     * Walks data.advertList[0].advertList[0] and returns that innermost object. An empty
     * JSONObject is returned when the outer list is non-empty but the first element's inner
     * advertList is empty. A missing data object, a missing or empty outer list, or a missing
     * inner key returns null. For example, {"data":{"advertList":[{"advertList":[]}]}} gives {},
     * while {"data":{}} gives null.
     */
    public static JSONObject getSplashScreenJson(JSONObject body) {
        if (body != null && !body.isNull("data")) {
            JSONObject json = body.optJSONObject("data");
            if (!json.isNull("advertList")) {
                JSONArray array = json.optJSONArray("advertList");
                if (array.length() > 0) {
                    json = array.optJSONObject(0);
                    // The same key name advertList is looked up again, this time on the first
                    // outer element, because the nesting repeats that key.
                    if (!json.isNull("advertList")) {
                        array = json.optJSONArray("advertList");
                        if (array.length() > 0) {
                            json = array.optJSONObject(0);
                        } else {
                            json = new JSONObject();  // empty json
                        }
                        return json;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null body. Otherwise it returns an AdverInfo with pid and type, plus an
     * advert list when advertList is a non-empty array. Null entries in that array are skipped,
     * and each remaining one is converted by getAdvertListFromJson.
     */
    public static AdverInfo getAdverInfoFromJson(JSONObject body) {
        AdverInfo advert = null;
        JSONArray array;
        JSONObject json;
        if (body != null) {
            advert = new AdverInfo();
            advert.setAdvertPid(body.optString("advertPid"));
            advert.setAdvertType(body.optString("advertType"));
            if (!body.isNull("advertList")) {
                array = body.optJSONArray("advertList");
                if (array != null && array.length() > 0) {
                    List<AdvertList> advertLists = new ArrayList<AdvertList>();
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        if (json != null) {
                            advertLists.add(getAdvertListFromJson(json));
                        }
                    }
                    advert.setAdvertList(advertLists);
                }
            }
        }
        return advert;
    }

    /**
     * Copies one advert object into a new AdvertList, or returns null for null input. Tag names
     * and hospital services come from the two helpers below, which always return a list, so both
     * properties always receive a list for non-null input.
     */
    public static AdvertList getAdvertListFromJson(JSONObject json) {
        AdvertList advert = null;
        if (json != null) {
            advert = new AdvertList();
            advert.setAdvertId(json.optString("advertId"));
            advert.setAdvertTitle(json.optString("advertTitle"));
            advert.setAdvertImgUrl(json.optString("advertImgUrl"));
            advert.setLinkUrl(json.optString("linkUrl"));
            advert.setAdvertIntro(json.optString("advertIntro"));
            advert.setShare(json.optBoolean("isShare"));
            advert.setShareImgUrl(json.optString("shareImgUrl"));
            advert.setShareTitle(json.optString("shareTitle"));
            advert.setShareContent(json.optString("shareContent"));
            // linkType is read with optInt and is 0 when missing. expireDateTime is stored as the
            // expired time string.
            advert.setLinkType(json.optInt("linkType"));
            advert.setExpiredTime(json.optString("expireDateTime"));
            advert.setDepartmentId(json.optString("departmentId"));
            advert.setDepartmentName(json.optString("departmentName"));
            advert.setHospitalName(json.optString("hospitalName"));
            advert.setHospitalAdress(json.optString("hospitalAddress"));
            advert.setDoctorId(json.optString("doctorId"));
            advert.setDoctorName(json.optString("doctorName"));
            advert.setDoctorAvatarUrl(json.optString("doctorAvatarUrl"));
            advert.setDoctorProfessionalTitle(json.optString("doctorProfessionalTitle"));
            advert.setHospitalId(json.optString("hospitalId"));
            advert.setHospitalLevel(json.optString("hospitalLevel"));
            advert.setTagName(json.optString("tagName"));
            advert.setAppointmentCount(json.optInt("appointmentCount"));
            advert.setTagNames(getAdvertTagNames(json));
            advert.setHospitalServices(getAdvertHospitalService(json));
            advert.setHospitalLevel(json.optString("hospitalLevel"));
            advert.setHospitalLevel(json.optString("hospitalLevel"));
        }
        return advert;
    }

    /**
     * Always returns a list, empty when json is null or hospitalServices is missing or empty. Keys
     * here are serviceId and serviceName, unlike the hospitalServiceId and hospitalServiceName
     * read elsewhere. Each service is built with the two-argument constructor, and null entries
     * are skipped.
     */
    public static List<HospitalService> getAdvertHospitalService(JSONObject json) {
        List<HospitalService> serviceList = new ArrayList<HospitalService>();
        JSONArray array;
        JSONObject serJson;
        if (json != null) {
            array = json.optJSONArray("hospitalServices");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    serJson = array.optJSONObject(i);
                    if (serJson != null) {
                        String serviceId = serJson.optString("serviceId");
                        String serviceName = serJson.optString("serviceName");
                        serviceList.add(new HospitalService(serviceId, serviceName));
                    }
                }
            }
        }
        return serviceList;
    }

    /**
     * tagNames is expected to be an array of objects each holding a tagName, not an array of plain
     * strings. Null entries and names that StringUtils.isEmpty reports as empty are skipped, so
     * [{"tagName":"A"},{"tagName":""}] yields [A]. Always returns a list.
     */
    public static List<String> getAdvertTagNames(JSONObject json) {
        List<String> tagNames = new ArrayList<String>();
        JSONArray array;
        JSONObject tagNameJson;
        if (json != null) {
            array = json.optJSONArray("tagNames");
            if (array != null && array.length() > 0) {
                String tagName;
                for (int i = 0; i < array.length(); i++) {
                    tagNameJson = array.optJSONObject(i);
                    if (tagNameJson != null) {
                        tagName = tagNameJson.optString("tagName");
                        if (!StringUtils.isEmpty(tagName)) {
                            tagNames.add(tagName);
                        }
                    }
                }
            }
        }
        return tagNames;
    }


    /**
     * Returns one AdverInfo per non-null entry of data.advertList. It returns null when body, data
     * or advertList is missing, when the list is empty, or when any exception is thrown while
     * parsing, so a parse failure and an absent list give the same result.
     */
    public static List<AdverInfo> getAdvert(JSONObject body) {
        try {
            JSONArray array;
            JSONObject json, json0;
            List<AdverInfo> adverInfos = null;
            if (body != null && !body.isNull("data")) {
                json = body.optJSONObject("data");
                if (json != null && !json.isNull("advertList")) {
                    array = json.optJSONArray("advertList");
                    if (array != null && array.length() > 0) {
                        adverInfos = new ArrayList<AdverInfo>();
                        for (int i = 0; i < array.length(); i++) {
                            json0 = array.optJSONObject(i);
                            if (json0 != null) {
                                adverInfos.add(getAdverInfoFromJson(json0));
                            }

                        }
                    }
                }
            }
            return adverInfos;
        } catch (Exception e) {
            // Every exception from the block above is swallowed here and reported to the caller
            // only as a null result.
            return null;
        }
    }
}
