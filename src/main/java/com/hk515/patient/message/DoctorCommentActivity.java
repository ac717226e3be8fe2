/*
 * Rating screen where a patient scores a doctor's service and expertise and writes a comment.
 * initData reads the intent extras and requests the doctor's details. doctorInfoCallback turns the
 * reply into a DoctorInfo and shows it in the doctor header. Tapping the title bar's function
 * button runs validateInput; if it passes, collectCommentParams fills the shared commentParams
 * map, commentDoctor sends it, and submitCallback closes the screen with RESULT_OK on success.
 * Comment type 1 hides the disease-description section; any other type, including the default 2,
 * shows it.
 */
package com.hk515.patient.message;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.d.RequestManager;
import com.hk515.patient.d.RequestBuilder;
import com.hk515.patient.d.ResponseCallback;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.view.DoctorItem;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评价界面
 */
public class DoctorCommentActivity extends BaseActivity {
	private RatingBar serviceRating;                      //服务
	private RatingBar professionRating;                   //专业
	private View diseaseLayout;
	private EditText commentEdit;
	private EditText clinicDiseaseEdit;
	private TitleBar titleBar;
	private DoctorItem doctorItem;

	private int doctorType;//医生类型
	private int commentType;
	private int serviceType;
	private String doctorUserId;
	private String patientServiceId;
	private DoctorInfo doctorInfo;  //医生详细信息
	/**
	 * Kept as a field so validateInput can scan it; only collectCommentParams writes to it, and
	 * entries are overwritten rather than cleared between submissions.
	 */
	private Map<String, Object> commentParams = new HashMap<>();

	/*
	初始化控件
	 */
	@Override
	protected void initView() {
		setPageCode("PJYS1000");
		setContentView(R.layout.ah);
		commentEdit = (EditText) findViewById(R.id.j8);
		clinicDiseaseEdit = (EditText) findViewById(R.id.j7);
		professionRating = (RatingBar) findViewById(R.id.j5);
		serviceRating = (RatingBar) findViewById(R.id.j3);
		diseaseLayout = findViewById(R.id.j6);
		titleBar = (TitleBar) findViewById(R.id.ck);
		doctorItem = (DoctorItem) findViewById(R.id.cm);
		// Defaults to 2 when the caller passes nothing, so the disease section stays visible
		// unless type 1 is given explicitly.
		commentType = getIntent().getIntExtra("Comment_Type", 2);
		if (1 == commentType) {//评价类型为1时无病症描述
			diseaseLayout.setVisibility(View.GONE);
		}
		titleBar.setFunctionClickListener(titleBarListener);
	}

	@Override
	public void initData() {
		patientServiceId = getIntent().getStringExtra("PatientServiceId");
		doctorUserId = getIntent().getStringExtra("DoctorUserId");
		serviceType = getIntent().getIntExtra("serviceType", 0);
		// Used for the detail request and as the fallback doctorType in collectCommentParams when
		// no details have loaded.
		doctorType = getIntent().getIntExtra("Doctor_Type", 1);//医生类型
		LogUtils.info("------评论页doctorId：" + doctorUserId);
		Map<String, Object> params = new HashMap<>();
		params.put("doctorId", doctorUserId);
		params.put("doctorType",doctorType);
		DialogUtils.showLoading(this);
		RequestBuilder builder = new RequestBuilder();
		builder.setParams(params);
		builder.setActivity(this);
		builder.setCallback(doctorInfoCallback);
		// The loading view is handed to the request so the detail call can manage it; the dialog
		// shown above is dismissed by doctorInfoCallback.
		builder.setLoadingView(findViewById(R.id.a2c));
		RequestManager.getInstance(this).getDoctorDetail(builder);
	}


	private TitleBar.FunctionClickListener titleBarListener = new TitleBar.FunctionClickListener() {
		@Override
		public void onFunctionClick() {
			LogUtils.debug("点击提交按钮");
			if (validateInput())
				submitComment();
		}
	};

	/*
	验证所有输入数据
	 */

	private boolean validateInput() {
		boolean isDataOk = false;
		// A RatingBar reports 0 when untouched, so a zero here means the user never rated; only
		// the first failing rule shows a toast.
		if (serviceRating.getRating() == 0) {
			ToastUtils.show("请给医生的服务态度评分");
		} else if (professionRating.getRating() == 0) {
			ToastUtils.show("请给医生的专业水平评分");
		} else if (StringUtils.isEmpty(commentEdit.getText().toString())) {
			ToastUtils.show("请输入对医生的评价");
		} else {
			isDataOk = true;
			// On the first tap the map is still empty, because collectCommentParams runs only
			// after validation passes, so this loop checks only values kept from an earlier
			// submission and fails silently with a log line.
			for (Map.Entry<String, Object> e : commentParams.entrySet()) {
				if (StringUtils.isEmpty(String.valueOf(e.getValue()))) {
					LogUtils.error("------进入页面传参错误：" + e.getKey() + " 缺少！");
					isDataOk = false;
				}
			}
		}
		return isDataOk;
	}


	/*
	提交评论
	 */
	private void submitComment() {
		collectCommentParams();
		RequestBuilder borrowEntity = new RequestBuilder();
		borrowEntity.setLoadingText("提交中");
		borrowEntity.setShowLoading(true);
		borrowEntity.setActivity(this);
		borrowEntity.setParams(commentParams);
		borrowEntity.setCallback(submitCallback);
		RequestManager.getInstance(this).commentDoctor(borrowEntity);
	}

	private void collectCommentParams() {
		// The cast truncates fractional ratings, e.g. a 3.5 star rating is sent as 3.
		int profession = (int) professionRating.getRating();
		int service = (int) serviceRating.getRating();
		commentParams.put("patientServiceId", patientServiceId);
		commentParams.put("doctorId", doctorUserId);
		commentParams.put("professionScore", profession);
		commentParams.put("serviceScore", service);
		commentParams.put("commentContent", commentEdit.getText().toString());
		// An absent user yields an empty patientId, which the scan in validateInput rejects on the
		// next attempt.
		commentParams.put("patientId", UserManager.getInstance().getCurrentUser() == null ? "" : UserManager.getInstance().getCurrentUser().getUserID());
		commentParams.put("serviceType", "" + serviceType);
		// Takes the doctor type from the loaded details when present; if the detail request failed
		// or has not returned, the intent extra is used instead.
		commentParams.put("doctorType", doctorInfo == null ? doctorType : doctorInfo.getDoctorType());
		commentParams.put("commentType", commentType);
		// The disease text is added only for type 2 and only when non-empty; an earlier non-empty
		// value stays in the map if the field is later cleared.
		if (2 == commentType) {//评价类型为2时附带病症描述
			String disease = clinicDiseaseEdit.getText().toString();
			if (!StringUtils.isEmpty(disease)) {
				commentParams.put("clinicDisease", disease);
			}
		}
	}


	/*
	请求回调
	 */
	private ResponseCallback doctorInfoCallback = new ResponseCallback() {
		@Override
		public void onSuccess(JSONObject result, JSONObject data, String version) {
			DialogUtils.dismissLoading();
			// The filled DoctorInfo both feeds the header and supplies the doctorType used when
			// submitting.
			doctorInfo = new DoctorInfo();
			GetEntity.getDoctorDetail(data, doctorInfo);
			doctorItem.setData(doctorInfo);
		}

		@Override
		public void onFailure(JSONObject e, String version) {
			// On failure doctorInfo stays null, and the submit falls back to the intent's doctor
			// type.
			DialogUtils.dismissLoading();

		}

		@Override
		public void onError(String version) {
			DialogUtils.dismissLoading();

		}
	};

	private ResponseCallback submitCallback = new ResponseCallback() {
		@Override
		public void onSuccess(JSONObject result, JSONObject data, String version) {
			DialogUtils.dismissLoading();
			ToastUtils.show("评价成功");
			// RESULT_OK tells the launching screen that the comment was posted.
			setResult(RESULT_OK);
			DoctorCommentActivity.this.finish();
		}

		@Override
		public void onFailure(JSONObject e, String error) {
			DialogUtils.dismissLoading();
			// A generic toast appears only when the failure carries no error text.
			if (StringUtils.isEmpty(error)) {
				ToastUtils.show("评价失败，请稍候再试");
			}
		}

		@Override
		public void onError(String error) {
			DialogUtils.dismissLoading();
		}
	};


}
