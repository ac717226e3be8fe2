/*
 * Lets a patient rate a doctor on service and expertise, write a comment and submit it. initView
 * reads the comment type from the intent and hides the clinic-disease field when it is 1. initData
 * loads the doctor's details for the header card. The title bar's function button runs
 * isInputValid and then submitComment. commentParams is one map kept for the life of the page:
 * fillCommentParams fills it on each submit, and isInputValid checks the entries already in it.
 */
package com.hk515.patient.activity.im.chat;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对医生的评论页
 */
public class DoctorCommentActivity extends BaseActivity {

    /**
     * Read from the intent extra "Comment_Type". 1 hides the clinic-disease field, and 2 lets a
     * non-empty clinicDisease be sent.
     */
    private int commentType;
    private int serviceType;
    private String patientServiceId;
    private String doctorUserId;
    private int doctorType;

    private TitleBar titleBar;

    private RatingBar serviceRatingBar;
    private RatingBar professionRatingBar;
    private EditText commentEdit;
    private View clinicDiseaseLayout;
    private EditText clinicDiseaseEdit;
    private DoctorItem doctorItem;
    private DoctorInfo doctorInfo;

    /**
     * Reused across submits. put overwrites earlier keys, but a clinicDisease added by an earlier
     * submit stays in the map even if the field is cleared later.
     */
    private Map<String, Object> commentParams = new HashMap<>();

    @Override
    protected void initView() {
        setPageCode("PJYS1000");
        setContentView(R.layout.ah);

        commentEdit = findViewById(R.id.j8);
        clinicDiseaseEdit = findViewById(R.id.j7);

        professionRatingBar = findViewById(R.id.j5);
        serviceRatingBar = findViewById(R.id.j3);
        clinicDiseaseLayout = findViewById(R.id.j6);

        titleBar = findViewById(R.id.ck);
        doctorItem = findViewById(R.id.cm);

        // Defaults to 2 when the extra is absent, so the clinic-disease field stays visible.
        commentType = getIntent().getIntExtra("Comment_Type", 2);
        if (1 == commentType) {
            clinicDiseaseLayout.setVisibility(View.GONE);
        }

        titleBar.setFunctionClickListener(submitListener);
    }

    @Override
    public void initData() {
        patientServiceId = getIntent().getStringExtra("PatientServiceId");
        doctorUserId = getIntent().getStringExtra("DoctorUserId");
        serviceType = getIntent().getIntExtra("serviceType", 0);
        // Defaults to 1. It is sent with the detail request and is also the fallback doctorType on
        // submit.
        doctorType = this.getIntent().getIntExtra("Doctor_Type", 1);

        LogUtils.info("------评论页doctorId：" + doctorUserId);

        Map<String, Object> doctorIdParam = new HashMap<>();
        doctorIdParam.put("doctorId", doctorUserId);
        doctorIdParam.put("doctorType", doctorType);

        StatusViewUtils.showLoadingView(this);
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(doctorIdParam);
        requestConfig.setActivity(this);
        requestConfig.setCallback(doctorDetailCallback);
        requestConfig.setView(findViewById(R.id.a2c));
        HttpManager.getInstance(this).getDoctorDetail(requestConfig);
    }

    private TitleBar.OnFunctionClickListener submitListener = new TitleBar.OnFunctionClickListener() {
        @Override
        public void onFunctionClick() {
            LogUtils.debug("点击提交按钮");
            if (isInputValid()) {
                submitComment();
            }
        }
    };

    /**
     * Checks run in a fixed order: service rating, then profession rating, then comment text. Only
     * the first failure is shown as a toast. A rating of 0 means no star was chosen.
     */
    private boolean isInputValid() {
        boolean isInputValid = false;

        if (serviceRatingBar.getRating() == 0) {
            ToastUtils.show("请给医生的服务态度评分");
        } else if (professionRatingBar.getRating() == 0) {
            ToastUtils.show("请给医生的专业水平评分");
        } else if (StringUtils.isEmpty(commentEdit.getText().toString())) {
            ToastUtils.show("请输入对医生的评价");

        } else {
            isInputValid = true;

            // Walks every entry without stopping at the first bad one. Any value whose string form
            // is empty logs its key and blocks the submit. On the first attempt the map is still
            // empty, so this loop finds nothing. After a submit with no logged-in user, patientId
            // is "" and later attempts fail here.
            Iterator iterator = commentParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (StringUtils.isEmpty(String.valueOf(entry.getValue()))) {
                    LogUtils.error("------进入页面传参错误：" + entry.getKey() + " 缺少！");
                    isInputValid = false;
                }
            }
        }

        return isInputValid;
    }

    private void submitComment() {
        fillCommentParams();

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setErrorMessage("提交中");
        requestConfig.setSilent(true);
        requestConfig.setActivity(this);
        requestConfig.setParams(commentParams);
        requestConfig.setCallback(submitCallback);
        HttpManager.getInstance(this).addConsultationOrAppointmentComment(requestConfig);
    }

    private void fillCommentParams() {
        // The cast truncates toward zero, so a rating of 4.5 is sent as 4.
        int professionRating = (int) professionRatingBar.getRating();
        int serviceRating = (int) serviceRatingBar.getRating();

        commentParams.put("patientServiceId", patientServiceId);
        commentParams.put("doctorId", doctorUserId);
        commentParams.put("professionScore", professionRating);
        commentParams.put("serviceScore", serviceRating);
        commentParams.put("commentContent", commentEdit.getText().toString());
        // Falls back to an empty string when no user info is present, and that empty value makes
        // isInputValid reject later attempts.
        commentParams.put("patientId", LoginManager.getInstance().getUserInfo() == null ? "" : LoginManager.getInstance().getUserInfo().getUserID());
        // Sent as a string, for example "0" when the intent had no serviceType, while commentType
        // and doctorType are sent as ints.
        commentParams.put("serviceType", "" + serviceType);
        // doctorInfo is only set when the doctor-detail request succeeds with data. If the submit
        // runs before that, or after it failed, the doctorType passed in the intent is used.
        commentParams.put("doctorType", doctorInfo == null ? doctorType : doctorInfo.getDoctorType());
        commentParams.put("commentType", commentType);

        // clinicDisease is added only for comment type 2 and only when the text is non-empty.
        if (2 == commentType) {
            String clinicDisease = clinicDiseaseEdit.getText().toString();
            if (!StringUtils.isEmpty(clinicDisease)) {
                commentParams.put("clinicDisease", clinicDisease);
            }
        }
    }

    private JsonCallback doctorDetailCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String msg) {
        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
            // A new DoctorInfo is built from the response data and shown in the header card. It
            // also becomes the doctorType source for fillCommentParams.
            doctorInfo = new DoctorInfo();
            GetEntity.getDoctorDetail(data, doctorInfo);
            doctorItem.setData(doctorInfo);
        }

        @Override
        public void onError(String msg) {
        }
    };


    private JsonCallback submitCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String msg) {
            StatusViewUtils.dismissLoading();
            if (StringUtils.isEmpty(msg)) ToastUtils.show("评价失败，请稍候再试");
        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
            StatusViewUtils.dismissLoading();
            ToastUtils.show("评价成功");
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onError(String msg) {
            StatusViewUtils.dismissLoading();
        }
    };

}
