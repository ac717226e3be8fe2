/*
 * Static parsers that turn server JSON into the app's entities for inspections, payments,
 * deposits, case records, queues, inpatient fee bills and family treatment cards. Each method
 * reads an array with optJSONArray, builds one entity per element from optString values, and
 * appends it to a list the caller passes in. Nothing is cleared first, so entries from earlier
 * calls stay. A missing array leaves the lists unchanged, and a missing field becomes optString's
 * default empty string. Nested entity types are inner classes, so each is created through a
 * throwaway outer instance, and getFamilyCardList also writes shared static state.
 */
package com.hk515.entity;

import com.hk515.entity.FamilyInfo.MedicalCardInfo;
import com.hk515.entity.InHosFeeBill.ProjectInfo;
import com.hk515.entity.InspectionDetail.CheckOutProjectInfo;
import com.hk515.patient.smart_hospital.HospitalIndexActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEntity {
	/**
	 * getFamilyCardList gives each family member a fresh list, so after a call this refers to the
	 * last member's card list, the same list that member's FamilyInfo was given.
	 */
	private static List<MedicalCardInfo> medicalCardInfoList = null;

	/**
	 * 
	 * Title: getInspectionList
	 * <p>
	 * Description:获取检查检验列表
	 * 
	 * @param jsonObject
	 * @param tipList
	 */
	public static void getInspectionList(JSONObject jsonObject,
			List<InspectionInfo> tipList) {
		InspectionInfo info = null;
		// With no ReturnData array, tipList is left as it was.
		JSONArray jsonArray = jsonObject.optJSONArray("ReturnData");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is read as a JSON object and its fields are copied as strings.
				JSONObject tipObject = jsonArray.optJSONObject(i);
				info = new InspectionInfo();
				info.setHospitalId(tipObject.optString("HospitalId"));
				info.setReportDate(tipObject.optString("ReportDate"));
				info.setReportId(tipObject.optString("ReportId"));
				info.setReportName(tipObject.optString("ReportName"));
				info.setReportType(tipObject.optString("ReportType"));
				info.setCardId(tipObject.optString("CardId"));
				info.setFamilyId(tipObject.optString("FamilyId"));
				tipList.add(info);
			}
		}

	}

	/**
	 * 
	 * Title: getInspectionDetail
	 * <p>
	 * Description:检验单详情
	 * 
	 * @param InspectionDetail
	 * @param jsonObject
	 * @param projectList
	 */
	public static void getInspectionDetail(
			InspectionDetail InspectionDetail, JSONObject jsonObject,
			List<CheckOutProjectInfo> projectList) {
		JSONArray jsonArray = null;
		// Fills the caller's InspectionDetail in place from top-level fields; the date is read
		// from the key "ChectOutDate" as spelled, so a response without that key leaves it empty.
		InspectionDetail.setCheckoutName(jsonObject.optString("CheckoutName"));
		InspectionDetail.setCheckoutReportId(jsonObject
				.optString("CheckoutReportId"));
		InspectionDetail.setCheckOutDate(jsonObject.optString("ChectOutDate"));
		InspectionDetail.setExecuteDepartmentName(jsonObject
				.optString("ExecuteDepartmentName"));
		InspectionDetail.setHospitalId(jsonObject.optString("HospitalId"));
		InspectionDetail.setHospitalName(jsonObject.optString("HospitalName"));
		InspectionDetail.setPatientAge(jsonObject.optString("PatientAge"));
		InspectionDetail.setPatientName(jsonObject.optString("PatientName"));
		// Only the exact string "0" gives 男; any other value, including a missing field read as an
		// empty string, gives 女.
		InspectionDetail.setPatientSex("0"
				.equals(jsonObject.optString("PatientSex")) ? "男" : "女");
		InspectionDetail.setSubmitDepartmentName(jsonObject
				.optString("SubmitDepartmentName"));
		InspectionDetail.setSubmitDoctorName(jsonObject
				.optString("SubmitDoctorName"));
		InspectionDetail.setUserId(jsonObject.optString("UserId"));
		jsonArray = jsonObject.optJSONArray("CheckOutProjectList");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tipObject = jsonArray.optJSONObject(i);
				// CheckOutProjectInfo is an inner class, so a new outer InspectionDetail is built
				// only to create it; that outer object is not the one being filled.
				CheckOutProjectInfo infoCheckOutProjectInfo = new InspectionDetail().new CheckOutProjectInfo();
				infoCheckOutProjectInfo.setProjectName(tipObject
						.optString("ProjectName"));
				infoCheckOutProjectInfo.setReferenceRanges(tipObject
						.optString("ReferenceRanges"));
				infoCheckOutProjectInfo.setResult(tipObject
						.optString("Result"));
				infoCheckOutProjectInfo.setResultTip(tipObject
						.optString("ResultTip"));
				projectList.add(infoCheckOutProjectInfo);
			}
		}
		// Passes the caller's whole projectList, including any rows it already held before this
		// call.
		InspectionDetail.setList(projectList);
	}

	/**
	 * 
	 * Title: getPaymentList
	 * <p>
	 * Description:缴费单列表
	 * 
	 * @param paramObject
	 * @param markList
	 */
	public static void getPaymentList(JSONObject paramObject,
			List<PaymentInfo> markList) {
		PaymentInfo info = null;
		JSONArray array = paramObject.optJSONArray("ReturnData");
		if (array != null) {
			// Amounts such as MedicareAmount and TotalAmount stay strings, so any arithmetic on
			// them needs parsing by the caller.
			for (int i = 0; i < array.length(); i++) {
				JSONObject markObject = array.optJSONObject(i);
				info = new PaymentInfo();
				info.setDepartmentName(markObject.optString("DepartmentName"));
				info.setDoctorName(markObject.optString("DoctorName"));
				info.setHospitalOrderNumber(markObject
						.optString("HospitalOrderNumber"));
				info.setMedicareAmount(markObject.optString("MedicareAmount"));
				info.setOwnExpenseAmount(markObject
						.optString("OwnExpenseAmount"));
				info.setPatientAge(markObject.optString("PatientAge"));
				info.setPatientCardNumber(markObject
						.optString("PatientCardNumber"));
				info.setPatientIdentifierNumber(markObject
						.optString("PatientIdentifierNumber"));
				info.setPatientName(markObject.optString("PatientName"));
				// Unlike getInspectionDetail, sex is kept as the raw string and not mapped to 男 or
				// 女.
				info.setPatientSex(markObject.optString("PatientSex"));
				info.setPaymentStatus(markObject.optString("PaymentStatus"));
				info.setRecordId(markObject.optString("RecordId"));
				info.setRecordName(markObject.optString("RecordName"));
				info.setPaymentDate(markObject.optString("PaymentDate"));
				info.setGuideDescription(markObject
						.optString("GuideDescription"));
				info.setTotalAmount(markObject.optString("TotalAmount"));
				markList.add(info);
			}
		}
	}

	/**
	 * 
	 * Title: getPaymentDetailList
	 * <p>
	 * Description:缴费单详情
	 * 
	 * @param paramObject
	 * @param markList
	 * @param projectList
	 */
	public static void getPaymentDetailList(JSONObject paramObject,
			List<PaymentDetailInfo> markList, List<TipInfo> projectList) {
		PaymentDetailInfo info;
		TipInfo tipInfo;
		// ItemList and GuideDescription are independent arrays; if one is absent, the other is
		// still parsed.
		JSONArray itemList = paramObject.optJSONArray("ItemList");
		JSONArray guideDescription = paramObject
				.optJSONArray("GuideDescription");
		if (itemList != null) {
			for (int i = 0; i < itemList.length(); i++) {
				JSONObject markObject = itemList.optJSONObject(i);
				info = new PaymentDetailInfo();
				info.setProjectName(markObject.optString("ProjectName"));
				info.setCount(markObject.optString("Count"));
				info.setProjectTotalCost(markObject
						.optString("ProjectTotalCost"));
				info.setUnitPrice(markObject.optString("UnitPrice"));
				markList.add(info);
			}
		}
		if (guideDescription != null) {
			for (int j = 0; j < guideDescription.length(); j++) {
				JSONObject tipObject = guideDescription.optJSONObject(j);
				tipInfo = new TipInfo();
				tipInfo.setDeptName(tipObject.optString("DeptName"));
				tipInfo.setExeAddress(tipObject.optString("ExeAddress"));
				tipInfo.setItemTypName(tipObject.optString("ItemTypName"));
				tipInfo.setOtherDesc(tipObject.optString("OtherDesc"));
				// Guide entries are numbered from 1 in array order, e.g. the third element gets
				// tip item 3. Numbering restarts at 1 on each call, even if projectList already
				// holds entries.
				tipInfo.setTipItem(j + 1);
				projectList.add(tipInfo);
			}
		}
	}

	/**
	 * 
	 * Title: getDepositList
	 * <p>
	 * Description:押金列表
	 * 
	 * @param paramObject
	 * @param depositList
	 */
	public static void getDepositList(JSONObject paramObject,
			List<DepositInfo> depositList) {
		DepositInfo info;
		JSONArray array = paramObject.optJSONArray("ReturnData");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject depositObject = array.optJSONObject(i);
				info = new DepositInfo();
				info.setAdmissionNumber(depositObject
						.optString("AdmissionNumber"));
				info.setPatientCardNumber(depositObject
						.optString("PatientCardNumber"));
				info.setPaymentStatus(depositObject.optString("PaymentStatus"));
				info.setRecordId(depositObject.optString("RecordId"));
				info.setTotalAmount(depositObject.optString("TotalAmount"));
				info.setHospitalId(depositObject.optString("HospitalId"));
				info.setPaymentDate(depositObject.optString("PaymentDate"));
				info.setHospitalOrderNumber(depositObject
						.optString("HospitalOrderNumber"));
				info.setInHospitalNumber(depositObject
						.optString("InHospitalNumber"));
				depositList.add(info);
			}
		}
	}

	/**
	 * Parses the electronic case list from ReturnData into EcaseInfo rows, one per element,
	 * appended to ecaseinfoMapList.
	 */
	public static void getEcaseList(JSONObject jsonObject,
			List<EcaseInfo> ecaseinfoMapList) {
		EcaseInfo info = null;
		JSONArray jsonArray = jsonObject.optJSONArray("ReturnData");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject markObject = jsonArray.optJSONObject(i);

				info = new EcaseInfo();
				info.setDepartmentId(markObject.optString("DepartmentId"));
				info.setDepartmentName(markObject.optString("DepartmentName"));
				info.setDisease(markObject.optString("Disease"));
				info.seteMRReportDate(markObject.optString("EMRReportDate"));
				info.seteMRReportId(markObject.optString("EMRReportId"));
				info.setHospitalName(markObject.optString("HospitalName"));
				info.setHospitalId(markObject.optString("HospitalId"));
				info.setFamilyId(markObject.optString("FamilyId"));
				info.setCardId(markObject.optString("CardId"));
				ecaseinfoMapList.add(info);
			}
		}
	}

	/**
	 * 获取排队信息
	 * 
	 * @param jsonObject
	 * @param lineupInfoMapList
	 */
	public static void getLineupList(JSONObject jsonObject,
			List<LineupInfo> lineupInfoMapList) {
		LineupInfo info = null;
		JSONArray jsonArray = jsonObject.optJSONArray("ReturnData");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject markObject = jsonArray.optJSONObject(i);
				info = new LineupInfo();
				info.setType(markObject.optString("Type"));
				// Type picks which fields are read: "1" fills the Vis and doctor fields, "2" the
				// Ins and inspection fields, "3" the Med and pharmacy fields. Any other value sets
				// only Type, but the entry is still added.
				if (info.getType().equals("1")) {
					info.setVisCurrentLineUpPeopleCounts(markObject
							.optString("CurrentLineUpPeopleCounts"));
					info.setVisDepartmentName(markObject
							.optString("DepartmentName"));
					info.setDoctorName(markObject.optString("DoctorName"));
					info.setDoctorTitle(markObject.optString("DoctorTitle"));
					info.setVisExpectedSeeDoctorDate(markObject
							.optString("ExpectedSeeDoctorDate"));

					info.setSeeDoctorLocation(markObject
							.optString("SeeDoctorLocation"));
					info.setSeeDoctorNumber(markObject
							.optString("SeeDoctorNumber"));
				} else if (info.getType().equals("2")) {
					// The shared keys CurrentLineUpPeopleCounts and DepartmentName go into
					// different setters per type, so readers must use the getter that matches the
					// entry's type.
					info.setInsCurrentLineUpPeopleCounts(markObject
							.optString("CurrentLineUpPeopleCounts"));
					info.setInsDepartmentName(markObject
							.optString("DepartmentName"));
					// ExpectedInspectionDate is stored through setInsExpectedTakeMedicineDate.
					info.setInsExpectedTakeMedicineDate(markObject
							.optString("ExpectedInspectionDate"));
					info.setInspectionLocation(markObject
							.optString("InspectionLocation"));
					info.setInspectionName(markObject
							.optString("InspectionName"));
					info.setInspectionNumber(markObject
							.optString("InspectionNumber"));
				} else if (info.getType().equals("3")) {
					info.setMedCurrentLineUpPeopleCounts(markObject
							.optString("CurrentLineUpPeopleCounts"));
					info.setMedExpectedTakeMedicineDate(markObject
							.optString("ExpectedTakeMedicineDate"));
					info.setPharmacyLocation(markObject
							.optString("PharmacyLocation"));
					info.setPharmacyName(markObject.optString("PharmacyName"));
					info.setTakeMedicineNumber(markObject
							.optString("TakeMedicineNumber"));
				}

				lineupInfoMapList.add(info);
			}
		}
	}

	/**
	 * 获取住院收费信息
	 * 
	 * @param paramObject
	 * @param inHosFeeBillList
	 * @param projectInfoList
	 */
	public static void getFeeBillList(JSONObject paramObject,
			List<InHosFeeBill> inHosFeeBillList,
			List<ProjectInfo> projectInfoList) {
		InHosFeeBill inHosFeeBill = null;
		JSONArray returnData = paramObject.optJSONArray("ReturnData");
		// Without ReturnData, both lists are left as they were.
		if (returnData == null) {
			return;
		}
		for (int i = 0; i < returnData.length(); i++) {
			JSONObject obj = returnData.optJSONObject(i);
			inHosFeeBill = new InHosFeeBill();
			inHosFeeBill.setBeHospitalizedDate(obj
					.optString("BeHospitalizedDate"));
			inHosFeeBill.setBedNumber(obj.optString("BedNumber"));
			inHosFeeBill.setClearingType(obj.optString("ClearingType"));
			inHosFeeBill.setDepartmentName(obj.optString("DepartmentName"));
			inHosFeeBill.setHospitalizationDays(obj
					.optString("HospitalizationDays"));
			inHosFeeBill.setHospitalizedDate(obj.optString("HospitalizedDate"));
			inHosFeeBill.setTotalCost(obj.optString("TotalCost"));
			JSONArray ProjectList = obj.optJSONArray("ProjectList");
			List<ProjectInfo> billProjectList = new ArrayList<>();
			if (ProjectList != null) {
				for (int j = 0; j < ProjectList.length(); j++) {
					JSONObject pl = ProjectList.optJSONObject(j);
					// The throwaway InHosFeeBill only serves as the outer instance for the inner
					// ProjectInfo.
					ProjectInfo projectInfo = new InHosFeeBill().new ProjectInfo();
					projectInfo.setCount(pl.optString("Count"));
					projectInfo.setProjectName(pl.optString("ProjectName"));
					projectInfo
							.setProjectTotalCost(pl.optString("ProjectTotalCost"));
					projectInfo.setType(pl.optString("Type"));
					projectInfo.setUnit(pl.optString("Unit"));
					projectInfo.setUnitPrice(pl.optString("UnitPrice"));
					billProjectList.add(projectInfo);
					// The same ProjectInfo object goes into both lists, so changing it through one
					// list changes it in the other.
					projectInfoList.add(projectInfo);
				}
			}
			// Each bill gets its own list of projects. The caller's list still collects the
			// projects of all bills in this response.
			inHosFeeBill.setList(billProjectList);
			inHosFeeBillList.add(inHosFeeBill);
		}
	}

	public static void getFamilyCardList(JSONObject jsonObject,
								  List<FamilyInfo> list) {
		FamilyInfo info = null;
		JSONArray jsonArray = jsonObject.optJSONArray("ReturnData");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tipObject = jsonArray.optJSONObject(i);
				info = new FamilyInfo();
				// Member id and name come from the keys FamilyMemberId and FamilyMemberName.
				info.setFamilyId(tipObject.optString("FamilyMemberId"));
				info.setFamilyName(tipObject.optString("FamilyMemberName"));
				JSONArray jsonarray = tipObject.optJSONArray("TreatmentCards");
				// A new list is made for each member, even one with no cards, so every FamilyInfo
				// gets a non-null, possibly empty card list.
				medicalCardInfoList = new ArrayList<>();
				if (jsonarray != null && jsonarray.length() > 0) {
					for (int j = 0; j < jsonarray.length(); j++) {
						// Set as soon as any member has a card. This method only ever sets it to
						// true and never back to false, so an earlier true survives a later
						// response with no cards.
						HospitalIndexActivity.hasTreatmentCard = true;
						JSONObject jsonobject = jsonarray.optJSONObject(j);
						MedicalCardInfo medicalCardInfo = new FamilyInfo().new MedicalCardInfo();
						medicalCardInfo
								.setCardType(jsonobject.optString("CardType"));
						medicalCardInfo
								.setCardName(jsonobject.optString("CardName"));
						medicalCardInfo
								.setCardNum(jsonobject.optString("CardNum"));
						medicalCardInfo.setCardId(jsonobject.optString("CardId"));
						medicalCardInfo.setHospitalName(jsonobject
								.optString("HospitalName"));
						medicalCardInfo.setHospitalId(jsonobject
								.optString("HospitalId"));
						medicalCardInfo
								.setBindDate(jsonobject.optString("BindDate"));
						medicalCardInfoList.add(medicalCardInfo);
					}
				}
				info.setMedicalCardInfoList(medicalCardInfoList);
				list.add(info);

			}
		}
	}
}
