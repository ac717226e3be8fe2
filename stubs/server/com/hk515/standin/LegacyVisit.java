/*
 * Server stand-in: the middle app version's inspection reports and inpatient deposit paths
 * ("Treating/QueryInspectionCheckReportList", ... with keys "PatientID", "HospitalId", "CardId"),
 * and the oldest version's e-case paths ("SapientialHospitalForHC/GetEMRList", ... with "FamilyId").
 * A hospital's "reports", "records" and "inpatient" stay in the data file become the patient's once
 * a card is bound there: report and visit times, the stay's days and its daily bills count back
 * from today.
 */
package com.hk515.standin;

import com.hk515.standin.Api.ApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class LegacyVisit {

    private LegacyVisit() {
    }

    static void register(Api a) {
        a.on("Treating/QueryInspectionCheckReportList", r -> {
            Ctx v = visit(a, r);
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> reports = Data.list(v.h, "reports");
            for (int i = 0; i < reports.size(); i++) {
                Map<String, Object> rep = reports.get(i);
                if (Data.num(rep, "reportType") == r.i("ReportType", 1)) {
                    out.add(m("ReportId", v.card.get("treatmentCardId") + "-" + i, "ReportName", rep.get("name"),
                            "ReportTime", Data.day(-Data.num(rep, "daysAgo"), "yyyy-MM-dd"), "HospitalName", v.h.get("hospitalName")));
                }
            }
            return m("ReportList", out);
        });
        a.on("Treating/GetCheckReportInfo", r -> {
            Ctx v = visit(a, r);
            Map<String, Object> rep = report(v, r.s("CheckReportCardId"), 1);
            return m("HospitalName", v.h.get("hospitalName"), "CheckId", r.s("CheckReportCardId"), "CheckName", rep.get("name"),
                    "DepartmentName", rep.get("departmentName"), "DoctorName", rep.get("doctorName"),
                    "ExecuteDepartmentName", rep.get("executeDepartmentName"), "CheckTime", Data.day(-Data.num(rep, "daysAgo"), "yyyy-MM-dd"),
                    "PatientName", v.p.get("realName"), "CheckPart", rep.get("part"), "CheckLook", rep.get("look"),
                    "Suggestion", rep.get("suggestion"));
        });
        a.on("Treating/GetInspectionReportCardInfo", r -> {
            Ctx v = visit(a, r);
            Map<String, Object> rep = report(v, r.s("InspectionReportCardId"), 2);
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> it : Data.list(rep, "items")) {
                items.add(m("ProjectName", it.get("projectName"), "Result", it.get("result"),
                        "ReferenceRange", it.get("referenceRange"), "ResultsSuggest", it.get("suggest")));
            }
            return m("HospitalName", v.h.get("hospitalName"), "TreatmentId", v.card.get("cardNum"), "InspectionName", rep.get("name"),
                    "DepartmentName", rep.get("departmentName"), "DoctorName", rep.get("doctorName"),
                    "ExecuteDepartmentName", rep.get("executeDepartmentName"), "InspectionTime", Data.day(-Data.num(rep, "daysAgo"), "yyyy-MM-dd"),
                    "PatientName", v.p.get("realName"), "ItemList", items);
        });
        a.on("SapientialHospitalForHC/GetEMRList", r -> {
            Ctx v = visit(a, r, "FamilyId");
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> records = Data.list(v.h, "records");
            for (int i = 0; i < records.size(); i++) {
                Map<String, Object> rec = records.get(i);
                out.add(m("EMRReportId", v.card.get("treatmentCardId") + "-" + i, "HospitalId", v.h.get("hospitalId"),
                        "FamilyId", v.p.get("ofPatientRelationId"), "CardId", v.card.get("treatmentCardId"),
                        "DepartmentName", rec.get("departmentName"), "Disease", rec.get("disease"),
                        "EMRReportDate", Data.day(-Data.num(rec, "daysAgo"), "yyyy-MM-dd")));
            }
            return m("EMRList", out);
        });
        a.on("SapientialHospitalForHC/GetEMRReportDetail", r -> {
            Ctx v = visit(a, r, "FamilyId");
            String prefix = v.card.get("treatmentCardId") + "-";
            String id = r.s("EMRReportId");
            List<Map<String, Object>> records = Data.list(v.h, "records");
            int i = id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+") ? Integer.parseInt(id.substring(prefix.length())) : -1;
            if (i < 0 || i >= records.size()) {
                throw new ApiError(BAD_REQUEST, "病历不存在");
            }
            Map<String, Object> rec = records.get(i);
            return m("HospitalName", v.h.get("hospitalName"), "TreatmentId", v.card.get("cardNum"), "DoctorName", rec.get("doctorName"),
                    "DepartmentName", rec.get("departmentName"), "TreatmentTime", Data.day(-Data.num(rec, "daysAgo"), "yyyy-MM-dd"),
                    "Disease", rec.get("disease"), "DiseaseDetail", rec.get("detail"), "PatientInfo", v.p.get("realName"));
        });
        // PaymentStatus 0: the stay open for a top-up; 1: the deposits paid (at admission, and paid top-ups)
        a.on("Treating/QueryHospitalizationDepositPaymentList", r -> {
            Ctx v = visit(a, r);
            List<Object> out = new ArrayList<>();
            Map<String, Object> stay = stay(v);
            if (stay != null && r.i("PaymentStatus", 0) == 0) {
                out.add(deposit(v, stay, 0, Data.day(-Data.num(stay, "days"), "yyyy-MM-dd")));
            } else if (stay != null) {
                out.add(deposit(v, stay, ((Number) stay.get("admissionDeposit")).doubleValue(), Data.day(-Data.num(stay, "days"), "yyyy-MM-dd HH:mm")));
                for (Map<String, Object> pay : where(where(a.payments, "orderId", stayId(v)), "payed", true)) {
                    out.add(deposit(v, stay, ((Number) pay.get("amount")).doubleValue(), s(pay.get("createDateTime"))));
                }
            }
            return m("DepositList", out);
        });
        a.on("Treating/GetHospitalizationDepositPaymentInfo", r -> {
            Ctx v = visit(a, r);
            Map<String, Object> stay = stay(v);
            if (stay == null || !stayId(v).equals(r.s("HospitalizationDepositPaymentId"))) {
                throw new ApiError(BAD_REQUEST, "住院记录不存在");
            }
            double total = ((Number) stay.get("admissionDeposit")).doubleValue();
            for (Map<String, Object> pay : where(where(a.payments, "orderId", stayId(v)), "payed", true)) {
                total += ((Number) pay.get("amount")).doubleValue();
            }
            return m("HospitalTransactionSerialNumber", "T" + stayId(v), "IdentityCard", v.p.get("identityCardNumber"),
                    "PatientName", v.p.get("realName"), "AdmissionNumber", v.card.get("cardNum"), "InHospitalNumber", "ZY" + v.card.get("cardNum"),
                    "HospitalizationId", stayId(v), "DepartmentName", stay.get("departmentName"), "HospitalBedNumber", stay.get("bedNumber"),
                    "HospitalizationStatus", "在院", "AdmissionDate", Data.day(-Data.num(stay, "days"), "yyyy-MM-dd"), "DepositTotalAmount", total);
        });
        // one bill a day of the stay from StartDate (or admission) to today
        a.on("Treating/QueryHospitalizedExpensesListing", r -> {
            Ctx v = visit(a, r);
            Map<String, Object> stay = stay(v);
            List<Object> out = new ArrayList<>();
            for (int day = 0; stay != null && day <= Data.num(stay, "days"); day++) {
                String date = Data.day(day - Data.num(stay, "days"), "yyyy-MM-dd");
                if (date.compareTo(r.s("StartDate")) >= 0) {
                    out.add(m("HospitalizedExpensesListingId", stayId(v) + "-" + day, "CreateDateTime", date, "HospitalizedDays", day + 1,
                            "SettlementType", stay.get("settlementType"), "DepartmentName", stay.get("departmentName"),
                            "HospitalBedNumber", stay.get("bedNumber"), "HospitalName", v.h.get("hospitalName"), "TotalFees", dayTotal(stay)));
                }
            }
            return m("BillList", out);
        });
        a.on("Treating/QueryHospitalizedExpensesListingDetails", r -> {
            Ctx v = visit(a, r);
            Map<String, Object> stay = stay(v);
            if (stay == null || !r.s("HospitalizedExpensesListingId").startsWith(stayId(v) + "-")) {
                throw new ApiError(BAD_REQUEST, "账单不存在");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> it : Data.list(stay, "dailyItems")) {
                double price = ((Number) it.get("price")).doubleValue();
                out.add(m("ProjectName", it.get("projectName"), "ProjectType", it.get("projectType"), "Specification", it.get("specification"),
                        "Unit", it.get("unit"), "Price", price, "Amount", Data.num(it, "amount"), "ProjectTotalAmount", price * Data.num(it, "amount")));
            }
            return m("DetailList", out);
        });
    }

    /** The account's patient, the hospital and the patient's card there that the request names. */
    private static final class Ctx {
        Map<String, Object> p;
        Map<String, Object> h;
        Map<String, Object> card;
    }

    private static Ctx visit(Api a, Api.Req r) throws ApiError {
        return visit(a, r, "PatientID");
    }

    /** patientKey: the request's key for the patient ("PatientID"; the oldest version's "FamilyId"). */
    private static Ctx visit(Api a, Api.Req r, String patientKey) throws ApiError {
        Ctx v = new Ctx();
        v.p = Api.first(where(a.patients, "userId", r.uid()), "ofPatientRelationId", r.s(patientKey));
        if (v.p == null) {
            throw new ApiError(BAD_REQUEST, "就诊人不存在");
        }
        v.h = a.data.hospital(r.s("HospitalId"));
        if (v.h == null) {
            throw new ApiError(BAD_REQUEST, "医院不存在");
        }
        v.card = Api.first(where(where(a.cards, "ofPatientRelationId", v.p.get("ofPatientRelationId")), "hospitalId", v.h.get("hospitalId")),
                "treatmentCardId", r.s("CardId"));
        if (v.card == null) {
            throw new ApiError(BAD_REQUEST, "请先绑定该医院的就诊卡");
        }
        return v;
    }

    private static Map<String, Object> report(Ctx v, String id, int type) throws ApiError {
        String prefix = v.card.get("treatmentCardId") + "-";
        List<Map<String, Object>> reports = Data.list(v.h, "reports");
        int i = id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+") ? Integer.parseInt(id.substring(prefix.length())) : -1;
        if (i < 0 || i >= reports.size() || Data.num(reports.get(i), "reportType") != type) {
            throw new ApiError(BAD_REQUEST, "报告不存在");
        }
        return reports.get(i);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stay(Ctx v) {
        return (Map<String, Object>) v.h.get("inpatient");
    }

    private static String stayId(Ctx v) {
        return "ZY" + v.card.get("treatmentCardId");
    }

    private static Map<String, Object> deposit(Ctx v, Map<String, Object> stay, double amount, String time) {
        return m("HospitalizationDepositPaymentId", stayId(v), "HospitalizationId", stayId(v), "MedicalCardNumber", v.card.get("cardNum"),
                "HospitalTransactionSerialNumber", "T" + stayId(v), "HospitalizationDepositPaymentAmount", amount, "CreateDateTime", time);
    }

    private static double dayTotal(Map<String, Object> stay) {
        double total = 0;
        for (Map<String, Object> it : Data.list(stay, "dailyItems")) {
            total += ((Number) it.get("price")).doubleValue() * Data.num(it, "amount");
        }
        return total;
    }
}
