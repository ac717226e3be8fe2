/*
 * Shows the payment-success screen for a PayInfo passed under EXTRA_PAY_INFO and leads the user to
 * the next step of the paid service. initData uses the service type (3, 4 or 5) to choose the
 * texts, the two advert slot types and any background request, and then loads both adverts in one
 * call. The action button reads flags set by the queue and drug-delivery callbacks to decide which
 * web page to open. It can also defer opening queue info until the queue request succeeds. The
 * home button returns to MainActivity, and the back key is not passed on.
 */
package com.hk515.patient.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.advice.register.AppointmentWebViewActivity;
import com.hk515.patient.advice.register.PaySuccessCheckServiceWebViewActivity;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.h5.H5Consts;
import com.hk515.patient.h5.H5WebViewAcitivty;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.RequestParams;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.statistics.EventStatistics;
import com.hk515.patient.utils.ActivityNavigator;
import com.hk515.patient.utils.AdvertPidUtil;
import com.hk515.patient.utils.CityUtil;
import com.hk515.patient.utils.CommonUtils;
import com.hk515.patient.utils.SourceTypeUtil;
import com.hk515.patient.utils.StrUtil;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessResultActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView tipText;
	private TextView actionButton;
	private TextView backHomeButton;

	private PayInfo payInfo;
	private String hospitalName;
	private String patientName;
	/**
	 * Set when the action button is tapped before queue info has arrived. The queue callback then
	 * opens the queue page itself.
	 */
	private boolean pendingQueueCheck;
	/**
	 * One static listener serves both advert images. The view is shown while loading and on
	 * success, and hidden on failure or cancellation. A successful load also logs an event that
	 * depends on which image id (a6i or a6j) was loaded.
	 */
	private static ImageLoadingListener adImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(final String imageUri, final View view) {
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
			if (null != view) {
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
			if (null != view) {
				view.setVisibility(View.VISIBLE);
				if (view.getId() == R.id.a6i) {
					EventStatistics.getInstance().onEvent("ZF100031");
				}
				if (view.getId() == R.id.a6j) {
					EventStatistics.getInstance().onEvent("ZF100041");
				}
			}
		}

		@Override
		public void onLoadingCancelled(final String imageUri, final View view) {
			if (null != view) {
				view.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Key under which the launching intent's extras must carry a Serializable PayInfo. Without it
	 * initData shows an error toast and loads nothing.
	 */
	public static String EXTRA_PAY_INFO = "PAY_INFO";
	private ImageView leftAdImage;
	private ImageView rightAdImage;

	/**
	 * Both flags start false and are set only by request callbacks. A tap before the matching
	 * reply arrives therefore takes the fallback branch in onClick.
	 */
	private boolean takeNumberReady;
	private boolean drugDeliveryReady;

	/**
	 * Slot types that AdvertPidUtil turns into advert position ids. They are set per service type
	 * in initData and stay 0 for any other type.
	 */
	private int leftAdvertType;
	private int rightAdvertType;

	@Override
	protected void initView() {
		setContentView(R.layout.fh);

	}

	@Override
	protected void findViewById() {
		titleBar = (TitleBar) findViewById(R.id.ck);
		tipText = (TextView) findViewById(R.id.a6a);
		actionButton = (TextView) findViewById(R.id.a6g);
		backHomeButton = (TextView) findViewById(R.id.a6h);
		leftAdImage = (ImageView) findViewById(R.id.a6i);
		rightAdImage = (ImageView) findViewById(R.id.a6j);
		bindClickListeners();
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {
		backHomeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		leftAdImage.setOnClickListener(this);
		rightAdImage.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			payInfo = (PayInfo) extras.getSerializable(EXTRA_PAY_INFO);
			hospitalName = extras.getString("hospitalName");
			patientName = extras.getString("name");
			if (payInfo != null) {
				// Service type 3 with take-number support uses slots 7/11 and requests queue info.
				// Type 3 without it uses 6/10. Type 4 uses 8/12 and checks drug delivery. Type 5
				// uses 9/13 and puts the formatted price in the tip. Any other value keeps the
				// layout's texts.
				switch (payInfo.getServiceType()) {
				case 3:
					if (payInfo.isSupportTakeNumber()) {
						setTitleTexts(R.string.p3, R.string.mg);
						leftAdvertType=7;
						rightAdvertType=11;
						requestQueueInfo();
					} else {
						leftAdvertType=6;
						rightAdvertType=10;
						setTitleTexts(R.string.os, R.string.mh);
					}
					break;
				case 4:
					setTitleTexts(R.string.oh, R.string.mg);
					leftAdvertType=8;
					rightAdvertType=12;
					requestDrugDelivery();
					break;
				case 5:
					leftAdvertType=9;
					rightAdvertType=13;
					actionButton.setText(getResources().getString(R.string.mi));
					tipText.setText(String.format(getResources().getString(R.string.mm),
							CommonUtils.formatPrice(Double.valueOf(payInfo.getPrice()))));
					break;
				}
				// Adverts are requested for every non-null PayInfo, after the slot types above
				// have been set.
				loadAdverts();
				
			} else {
				ToastUtils.show("订单信息有误...");
			}
		}
		// The title bar's back button is hidden whether or not extras were present.
		titleBar.hideBackButton();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.a6g:
			EventStatistics.getInstance().onEvent("ZF100011");
			if (payInfo != null) {
				if (payInfo.getServiceType() == 3) {
					if (payInfo.isSupportTakeNumber()) {
						// If the queue reply has not arrived yet, the tap is flagged and the
						// request is sent again. The callback opens the page when it succeeds.
						if (takeNumberReady) {
							openQueueInfo();
						} else {
							pendingQueueCheck = true;
							requestQueueInfo();
						}
					} else {
						openAppointmentDetail();
					}
				} else if (payInfo.getServiceType() == 4) {
					// Unless a drug-delivery check has confirmed the service, type 4 falls back to
					// the queue page.
					if (drugDeliveryReady) {
						openDrugDelivery();
					} else {
						openQueueInfo();
					}
				} else if (payInfo.getServiceType() == 5) {
					openHospitalPayPage();
				}
			} else {
				ToastUtils.show("订单信息有误");
			}

			break;
		case R.id.a6h:
			ActivityNavigator.backToActivity(this, MainActivity.class);
			break;
		case R.id.a6i:
			EventStatistics.getInstance().onEvent("ZF100032");
			openAdvertLink(v);
			break;
		case R.id.a6j:
			EventStatistics.getInstance().onEvent("ZF100042");
			openAdvertLink(v);
			break;

		}
	}

	/**
	 * showAdvert stores the link URL as the view's tag. An image with no tag or an empty tag does
	 * nothing when tapped.
	 */
	private void openAdvertLink(View v) {
		if (null!=v.getTag()) {
			String url=(String) v.getTag();
			if (!StrUtil.isEmpty(url)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				ActivityNavigator.startActivityWithBundle((Activity) PaySuccessResultActivity.this, H5WebViewAcitivty.class, bundle);
			}
		}
	}

	private void openHospitalPayPage() {
		Intent i = new Intent();
		StringBuilder sb = new StringBuilder();
		// Produces the H5 URL for wd-hosp-pay.html followed by "?hospitalId=" and the id. The id
		// is also passed as its own extra.
		sb.append(H5Consts.getH5URL("page/wd-hosp-pay.html")).append("?hospitalId=")
				.append(payInfo.getHospitalId());
		i.putExtra("url", sb.toString());
		i.putExtra("hospitalId", payInfo.getHospitalId());
		ActivityNavigator.startActivityWithIntent(i, this, PaySuccessCheckServiceWebViewActivity.class);
	}

	private void openAppointmentDetail() {
		Intent i = new Intent();
		StringBuilder sb = new StringBuilder();
		sb.append(H5Consts.getH5URL("page/bookdetail.html")).append("?appointmentOrderId=")
				.append(payInfo.getAppointmentOrderId());
		i.putExtra("url", sb.toString());
		ActivityNavigator.startActivityWithIntent(i, this, AppointmentWebViewActivity.class);
	}

	private void openQueueInfo() {
		Intent i = new Intent();
		StringBuilder sb = new StringBuilder();
		sb.append(H5Consts.getH5URL("page/wd-queue-info.html")).append("?hospitalId=")
				.append(payInfo.getHospitalId());
		i.putExtra("url", sb.toString());
		i.putExtra("hospitalId", payInfo.getHospitalId());
		ActivityNavigator.startActivityWithIntent(i, this, PaySuccessCheckServiceWebViewActivity.class);
	}

	private void openDrugDelivery() {
		EventStatistics.getInstance().onEvent("HM140011");
		Intent i = new Intent();
		StringBuilder sb = new StringBuilder();
		// The query is appended after the "#/" fragment marker, so these parameters sit inside the
		// URL's fragment rather than its query string.
		sb.append(H5Consts.getH5URL("page/drag-delivery.html#/")).append("?hospitalId=")
				.append(payInfo.getHospitalId()).append("&treatmentCardId=").append(payInfo.getCardId())
				.append("&ofPatientRelationId=").append(payInfo.getPatientID());
		i.putExtra("url", sb.toString());
		i.putExtra("hospitalId", payInfo.getHospitalId());
		ActivityNavigator.startActivityWithIntent(i, this, MedicineDeliveryWebViewActivity.class);
	}

	/**
	 * The back key is not passed to super.onKeyDown, so the default back handling does not start
	 * on key down.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks four PayInfo fields and stops with a toast on the first empty one, sending nothing.
	 * Otherwise it asks the server whether drug delivery is offered for this payment.
	 */
	private void requestDrugDelivery() {
		if (payInfo == null) {
			ToastUtils.show("该订单参数有误");
			return;
		}
		if (StrUtil.isEmpty(payInfo.getHospitalId())) {
			ToastUtils.show("hospitalId is empty");
			return;
		}
		if (StrUtil.isEmpty(payInfo.getPatientID())) {
			ToastUtils.show("ofPatientRelationId is empty");
			return;
		}
		if (StrUtil.isEmpty(payInfo.getCardId())) {
			ToastUtils.show("treatmentCardId is empty");
			return;
		}
		if (StrUtil.isEmpty(payInfo.getAppointmentOrderId())) {
			ToastUtils.show("clinicPaymentId is empty");
			return;
		}
		ResponseCallback callBack = new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject json,
					JSONObject jsonObjectData, String ret) {
				// Only a reply whose isDrugDelivery is present and true switches the texts and
				// sets drugDeliveryReady. A false or missing value, a failure or an error leaves
				// the queue fallback in place.
				if (json == null || json.isNull("isDrugDelivery")) {
					return;
				}
				if (json.optBoolean("isDrugDelivery")) {
					setTitleTexts(R.string.pb, R.string.pa);
					drugDeliveryReady = true;
				}
			}

			@Override
			public void onFailure(JSONObject json, String ret) {
			}

			@Override
			public void onError(java.lang.String ret) {
			}
		};
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("hospitalId", payInfo.getHospitalId());
		map.put("ofPatientRelationId", payInfo.getPatientID());
		map.put("treatmentCardId", payInfo.getCardId());
		// The appointment order id is sent under the name clinicPaymentId.
		map.put("clinicPaymentId", payInfo.getAppointmentOrderId());
		RequestParams params = new RequestParams();
		params.setContext(this).setLoadingText("加载中...").setParams(map).setCallback(callBack);
		RequestManager.getInstance(this).checkDrugDelivery(params);
	}

	/**
	 * Any non-null success reply sets takeNumberReady, even when lineNo is empty and the tip text
	 * stays unchanged.
	 */
	private void requestQueueInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("appointmentOrderId", payInfo.getAppointmentOrderId());
		ResponseCallback callBack = new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject resultJson,
					JSONObject jsonObjectData, String ret) {
				if (resultJson != null) {
					takeNumberReady = true;
					String lineNo = resultJson.optString("lineNo");
					if (!StrUtil.isEmpty(lineNo)) {
						tipText.setText(lineNo + "；点击“查看排队信息”按钮，查看就诊位置");
					}
					// True only when a button tap arrived before this reply, so a reply started
					// from initData does not open the page on its own.
					if (pendingQueueCheck) {
						openQueueInfo();
					}
				}
			}

			@Override
			public void onFailure(JSONObject responseJson, String ret) {

			}

			@Override
			public void onError(java.lang.String ret) {
			}
		};
		RequestParams params = new RequestParams().setContext(this).setParams(map).setLoadingText("加载中").setCallback(callBack);
		RequestManager.getInstance(this).getQueueInfo(params);
	}

	/**
	 * Sends both slot queries in one JSON body of the form {"advert":[left,right]}. Each AdverInfo
	 * in the reply is offered to both images, and showAdvert keeps only an entry whose advertPid
	 * matches that image's slot.
	 */
	private void loadAdverts() {
		JSONObject leftParams = buildAdvertParams(leftAdvertType);// 广告位1
		JSONObject rightParams = buildAdvertParams(rightAdvertType);// 广告位 2
		JSONArray advertArray = new JSONArray();
		advertArray.put(leftParams);
		advertArray.put(rightParams);
		StringBuffer params = new StringBuffer();
		params.append("{").append("\"").append("advert").append("\"").append(":").append(advertArray.toString())
				.append("}");
		ResponseCallback callBack = new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject responseJson, JSONObject resultJson,
					String ret) {
				List<AdverInfo> adverInfos = GetEntity.getAdvert(resultJson);
				if (adverInfos != null && adverInfos.size() > 0) {
					for (int i = 0; i < adverInfos.size(); i++) {
						AdverInfo adverInfo = adverInfos.get(i);
						if (adverInfo != null) {
							showAdvert(adverInfo, leftAdImage,leftAdvertType);
							showAdvert(adverInfo, rightAdImage,rightAdvertType);
						}
					}
				}
			}

			@Override
			public void onFailure(JSONObject responseJson, String ret) {
			}

			@Override
			public void onError(java.lang.String ret) {
			}
		};
		RequestParams param = new RequestParams().setContext(this).setJsonBody(params.toString()).setCallback(callBack);
		RequestManager.getInstance(this).getAdverts(param);
	}

	private void setTitleTexts(int tip, int action) {
		tipText.setText(getResources().getString(tip));
		actionButton.setText(getResources().getString(action));
	}

	/**
	 * Returns null when any put throws JSONException. The other slot's query is still built and
	 * sent.
	 */
	private JSONObject buildAdvertParams(int advertType) {
		JSONObject params = new JSONObject();
		try {
			putAdvertPid(params, advertType);
			params.put("hospitalId", payInfo.getHospitalId());
			params.put("sourceType", SourceTypeUtil.getSourceType(this));
			params.put("cityId", CityUtil.getCityId(this));
		} catch (JSONException e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}

	private void putAdvertPid(JSONObject params, int advertType) throws JSONException {
			params.put("advertPid", AdvertPidUtil.getAdvertPid(this,advertType));
	}

	/**
	 * The advertPid parameter receives a slot type, which AdvertPidUtil turns into a pid before
	 * the comparison. Only the first AdvertList of a matching entry is used, and only when it has
	 * an image URL.
	 */
	private void showAdvert(AdverInfo adverInfo, ImageView imageView,int advertPid) {
		if (adverInfo.getAdvertPid().equals(AdvertPidUtil.getAdvertPid(this,advertPid)) && adverInfo.getAdvertList() != null && adverInfo.getAdvertList().size() > 0) {
			AdvertList advertList = adverInfo.getAdvertList().get(0);
			if (advertList != null && !StrUtil.isEmpty(advertList.getAdvertImgUrl())) {
				if (!StrUtil.isEmpty(advertList.getLinkUrl())) {
					// The tag is set only for a non-empty link, so openAdvertLink ignores images
					// without one.
					imageView.setTag(advertList.getLinkUrl());
				}
				ImageLoader.getInstance().displayImage(advertList.getAdvertImgUrl(), imageView,
						adImageLoadingListener);
			}
		}
	}
}
