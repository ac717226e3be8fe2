/*
 * Shows the message box for one hospital, whose id, name and city come from the Conversation
 * passed as EXTRA_DATA, and lists that hospital's stored chat messages as HospitalMessage rows.
 * The hospital's services arrive asynchronously through the shared handler. Enum values 1 and 2
 * reveal the register and consult buttons, and they and 8 to 11 are removed. Whatever remains
 * feeds a popup. Picking a popup service first needs the visit card state, which is fetched once
 * and cached in cardBound, patientInfos and cardChecked. A bound card opens the service; otherwise
 * a bind dialog leads to the card manager, whose OK result re-runs the check for selectedService.
 */
package com.hk515.patient.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.common.h5.PayWebViewActivity;
import com.hk515.patient.entity.HospitalMessage;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.h5.H5Consts;
import com.hk515.patient.h5.H5WebViewAcitivty;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.im.ChatMessageDao;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.mine.card_manager.VisitCardManagerActivity;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.visit.DoctorListActivity;
import com.hk515.patient.visit.HospitalHomePageActivity;
import com.hk515.patient.visit.outpatient_payment.OutpatientPaymentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 消息盒子 - 当前医院消息列表
 */
public class HospitalMessageListActivity extends BasePushMessageListActivity implements
		View.OnClickListener {
	private LinearLayout headerLayout;
	private TextView cardInfoView;
	private Button consultButton;
	private Button registerButton;
	/**
	 * Shown only when the service list holds a value outside those the handler turns into buttons
	 * or drops; tapping it opens servicePopup.
	 */
	private RelativeLayout servicePanel;
	private View popupView;
	/**
	 * Built on the first tap of the panel and reused afterwards; onPause and the back key dismiss
	 * it while it is showing.
	 */
	private PopupWindow servicePopup;
	private MyListView serviceListView;

	/**
	 * Message codes that route replies from GuideChatLauncher into handler; both requests share
	 * the handler, so the codes must stay distinct.
	 */
	private final int hospitalServiceWhat = 101;
	private final int visitCardWhat = 102;

	/**
	 * Filled from the Conversation in loadData; an empty hospitalId finishes the page.
	 */
	private String hospitalId = "";
	private String hospitalName = "";
	private String cityId = "";
	private ArrayList<HospitalService> services; // 该医院开放的服务
	private boolean cardBound = false; // 会话开始前是否绑定该医院的就诊卡
	private boolean cardChecked = false; // 在开启会话前是否已经刷新过就诊卡状态
	private List<PatientInfo> patientInfos = null; // 会话开始前可使用的就诊人信息
	private HospitalService selectedService; // 用户在选项卡选择的服务（可能因需要绑定就诊卡而延后跳转到对应页面）

	@Override
	protected void onPause() {
		// 页面暂停时，关闭浮层防止泄漏
		if (servicePopup != null && servicePopup.isShowing()) {
			servicePopup.dismiss();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 页面可见时，按下返回键时，关闭浮层防止泄漏
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (servicePopup != null && servicePopup.isShowing()) {
				servicePopup.dismiss();
				// Consumes the back press so only the popup closes and the page stays open.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void loadData() {

		setPageCode("YRXX1000");
		Serializable obj = getIntent().getSerializableExtra("EXTRA_DATA");
		if (obj != null) {
			Conversation conversation = (Conversation) obj;
			hospitalId = conversation.getOppositeId();
			hospitalName = conversation.getName();
			// cityId comes from the conversation remark JSON; a missing or unparsable remark
			// leaves it empty, which later only drops CITY_ID from the doctor list bundles.
			try {
				JSONObject remarkObj = new JSONObject(conversation.getRemark());
				if (remarkObj != null) {
					cityId = remarkObj.optString("cityId");
				}
			} catch (Exception e) {

			}
		}

		if (StringUtils.isEmpty(hospitalId)) {
			finish();
			ToastUtils.show("hospitalId为空");
		}

		headerLayout = (LinearLayout) findViewById(R.id.fz);
		servicePanel = (RelativeLayout) findViewById(R.id.g_);
		cardInfoView = (TextView) findViewById(R.id.ga);
		consultButton = (Button) findViewById(R.id.g2);
		registerButton = (Button) findViewById(R.id.g9);


		headerLayout.setVisibility(View.VISIBLE);
		titleBar.setTextTitle(StringUtils.isEmpty(hospitalName) ? "医院消息" : hospitalName);
		titleBar.setFunctionText("医院主页");
		titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
			@Override
			public void onFunctionClick() {
				// 跳转到医院主页
				Intent intent = new Intent(HospitalMessageListActivity.this,
					HospitalHomePageActivity.class);
				intent.putExtra("HOS_ID", hospitalId);
				startActivity(intent);
			}
		});

		// The three views share this activity's onClick, which dispatches on view id.
		CacheKeyUtils.setOnClickListener(this, new View[] { consultButton, registerButton, servicePanel });
		// The reply arrives in handler under hospitalServiceWhat.
		requestHospitalServices();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			// Each branch shows its failure toast unless it reaches the point where isSuccess is
			// set.
			boolean isSuccess = false;
			switch (msg.what) {
				case hospitalServiceWhat:
					//获取该医院开放的会话服务列表
					if (msg.arg1 == 1001) {
						if (msg.obj != null) {
							services = (ArrayList<HospitalService>) msg.obj;
							// Entries handled by buttons or dropped are gathered in temp and
							// removed after the loop, because removing from services while
							// iterating it would throw ConcurrentModificationException. Example:
							// values [1, 3, 9] show the register button and the panel and leave
							// [3] for the popup.
							ArrayList<HospitalService> temp = new ArrayList<>();
							for (HospitalService service : services) {
								switch (service.getEnumValue()) {
									case 1:
										registerButton.setVisibility(View.VISIBLE);
										temp.add(service);
										break;
									case 2: // 预约
										consultButton.setVisibility(View.VISIBLE);
										temp.add(service);
										break;
									case 8:
									case 9:
									case 10:
									case 11:
										temp.add(service);
										break;
									default:
										if (servicePanel.getVisibility() == View.GONE) {
											servicePanel.setVisibility(View.VISIBLE);
										}
										break;
								}
							}
							for (HospitalService service : temp) {
								services.remove(service);
							}
							isSuccess = true;
						}
					}

					if (!isSuccess) {
						ToastUtils.show("获取医院信息失败");
					}
					break;
				case visitCardWhat:
					// Dismissed on every card reply, whether or not it succeeded.
					DialogUtils.dismissLoading();
					if (msg.arg1 == 1001 && msg.obj != null) {
						// Key 1 holds the bound flag, key 2 the patient list and key 3 the service
						// that triggered the check. A wrong type or a null flag throws inside the
						// try and ends as a failure toast.
						HashMap<Integer, Object> hashMap = (HashMap<Integer, Object>) msg.obj;
						try {
							cardBound = (Boolean) hashMap.get(1);
							patientInfos = (List<PatientInfo>) hashMap.get(2);
							HospitalService service = (HospitalService) hashMap.get(3);
							if (patientInfos != null && service != null) {
								if (cardBound) {
									// 已绑定就诊卡
									openService(service.getEnumValue(), patientInfos);
								} else {
									// 未绑定就诊卡，不能开启服务
									showBindCardDialog();
								}
								isSuccess = true;
								// Caches the result so later popup picks skip the request until
								// showBindCardDialog resets it.
								cardChecked = true;
							}
						} catch (Exception e) {
						}
					}

					if (!isSuccess) {
						ToastUtils.show("获取就诊卡信息失败，暂不能使用该服务，请稍候再试");
					}
					break;
			}
		}
	};

	private void requestHospitalServices() {
		GuideChatLauncher.requestHospitalServices(this, handler, hospitalServiceWhat, hospitalId);
	}

	@Override
	protected ArrayList<ChatMessage> loadMessages(int page) {
		// Pages of 20 messages between the current user and this hospital.
		return ChatMessageDao.queryMessages(UserManager.getInstance().getCurrentUser().getUserID(), hospitalId, page,
			20);
	}

	@Override
	protected ArrayList convertMessages(ArrayList<ChatMessage> messages) {
		// Rows whose remark is not valid JSON are skipped, so the result may be shorter than the
		// input; null or empty input gives an empty list.
		final ArrayList<HospitalMessage> messageList = new ArrayList<>();
		if (messages != null && messages.size() > 0) {
			for (ChatMessage message : messages) {
				try {
					JSONObject jsonObject = new JSONObject(message.getRemark());
					if (jsonObject != null) {
						final HospitalMessage hospitalMessage = new HospitalMessage();
						hospitalMessage.set_id(message.getMessageId());
						hospitalMessage.setTime(message.getTimestamp());
						hospitalMessage.setTitle(jsonObject.optString("title"));
						hospitalMessage.setContent(jsonObject.optString("content"));
						hospitalMessage.setHospatalMessageType(jsonObject.optInt("type"));
						hospitalMessage.setEventId(jsonObject.optString("detailid"));
						hospitalMessage.setCityId(jsonObject.optString("cityId"));
						messageList.add(hospitalMessage);
					}
				} catch (JSONException e) {
				}
			}
		}
		return messageList;
	}

	@Override
	protected BaseAdapter createAdapter(List list) {
		return new MessageAdapter(list);
	}

	@Override
	protected boolean deleteMessage(long messageID) {
		return ChatMessageDao.deleteMessage(messageID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.g_:
				// 打开会话选项卡
				showServicePopup();
				break;
			case R.id.g2:
				// 在线预约
				Bundle bundle = new Bundle();
				bundle.putString("HOS_ID", hospitalId); // 医院id
				bundle.putString("HOS_NAME", hospitalName); // 医院名称
				try {
					// A non-numeric or empty cityId leaves CITY_ID unset instead of failing the
					// click.
					bundle.putInt("CITY_ID", Integer.parseInt(cityId)); // 医院城市id
				} catch (Exception e) {
				}
				// The register button below passes 1 instead of 2; otherwise both bundles are the
				// same.
				bundle.putInt("DOCTOR_LIST_TYPE", 2); // 跳转医生列表时的操作类型
				IntentUtils.startActivity(this, DoctorListActivity.class, bundle);
				break;
			case R.id.g9:
				// 在线挂号
				bundle = new Bundle();
				bundle.putString("HOS_ID", hospitalId); // 医院id
				bundle.putString("HOS_NAME", hospitalName); // 医院名称
				try {
					bundle.putInt("CITY_ID", Integer.parseInt(cityId)); // 医院城市id
				} catch (Exception e) {
				}
				bundle.putInt("DOCTOR_LIST_TYPE", 1); // 跳转医生列表时的操作类型
				IntentUtils.startActivity(this, DoctorListActivity.class, bundle);
				break;
			case R.id.t6: {
				// 处理消息详情
				Object object = v.getTag(R.id.t);
				if (object != null) {
					HospitalMessage message = (HospitalMessage) object;
					if (message != null) {
						switch (message.getHospatalMessageType()) {
							case 1:
							case 2:
							case 10:
								// 预约详情页
								Intent intent = new Intent();
								String url = H5Consts.getH5URL("page/bookdetail.html") + "?appointmentOrderId="
									+ message.getEventId();
								intent.putExtra("url", url);
								IntentUtils.startWithIntent(intent, this, PayWebViewActivity.class);
								break;
						}
					} else {
						ToastUtils.show("历史数据已经损坏");
					}
				}
				break;
			}
		}
	}

	/**
	 * 生成会话选项卡
	 */
	private void showServicePopup() {
		// Created on the first call only; later calls reuse the same window, list and adapter.
		if (servicePopup == null) {
			popupView = View.inflate(this, R.layout.ez, null);
			serviceListView = (MyListView) popupView.findViewById(R.id.o5);
			servicePopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

			serviceListView.setAdapter(new ServiceAdapter(services));

			servicePopup.setFocusable(true);
			servicePopup.setOutsideTouchable(true);
			// A background drawable is set so the outside-touchable setting can dismiss the popup
			// when tapping outside it.
			servicePopup.setBackgroundDrawable(new ColorDrawable(0xffffff));

			serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					servicePopup.dismiss();

					// Kept in a field because the card check may complete later, either in handler
					// or after the card manager returns in onActivityResult.
					selectedService = (HospitalService) parent.getAdapter().getItem(position);
					// 首次进入医院会话页面和首次开启服务前，需要获取当前是否已经绑定就诊卡
					if (cardChecked) {
						if (cardBound && patientInfos != null) {
							openService(selectedService.getEnumValue(), patientInfos);
						} else {
							showBindCardDialog();
						}
					} else {
						GuideChatLauncher.requestVisitCardInfo(HospitalMessageListActivity.this,
							handler, visitCardWhat, hospitalId, selectedService);
					}
				}
			});
		}
		// Anchored to the window bottom: the x offset is half the panel's x and the y offset lifts
		// it by the panel height plus 5. For example, a panel at x 200 with height 96 gives
		// offsets 100 and 101.
		servicePopup.showAtLocation(servicePanel, Gravity.BOTTOM, (int) servicePanel.getX() / 2,
			servicePanel.getHeight() + 5);
	}

	/**
	 * 显示绑卡提示
	 */
	private void showBindCardDialog() {
		DialogUtils2.showConfirmDialog(this,
			"还未绑定此医院的就诊卡", "绑定就诊卡", "取消",
			new DialogUtils2.ConfirmListener() {
				@Override
				public void onConfirm() {
					Bundle bundle = new Bundle();
					bundle.putInt("REQUEST_CODE", 4099);
					bundle.putSerializable("HOSPITAL_ID", hospitalId);
					// Request code 103 is the one onActivityResult matches to re-run the card
					// check.
					IntentUtils.startActivityForResult(HospitalMessageListActivity.this,
						VisitCardManagerActivity.class,
						bundle,
						103);
					// Forces a fresh card check on the next service pick, since the user may bind
					// a card on the screen just opened.
					cardChecked = false;
				}
			}, null);
	}

	/**
	 * 打开指定会话功能，并携带已绑定的就诊卡信息
	 *
	 * @param serviceType 会话类型
	 * @param patientInfos 已绑定的就诊卡信息
	 */
	private void openService(int serviceType, List<PatientInfo> patientInfos) {
		if (patientInfos == null) {
			// 就诊人信息为空，不能前往该页面
			ToastUtils.show("就诊人信息为空，不能前往该页面");
			return;
		}
		// This bundle, holding the patient list and HOS_ID, reaches only the payment page for type
		// 4. Types 3 and 5 replace it with a fresh bundle carrying just the url.
		Bundle bundle = new Bundle();
		bundle.putSerializable(SmartHospitalBaseActivity.patientInfoListKey,
				(Serializable) patientInfos);
		bundle.putString("HOS_ID", hospitalId);
		String url;
		switch (serviceType) {
        case 3:
            // 排队管理
            url = H5Consts
                    .getH5URL("page/wd-queue-info.html")
                    + "?hospitalId="
                    + hospitalId;
            bundle = new Bundle();
            bundle.putString("url", url);
            IntentUtils.startActivity(this,
                    H5WebViewAcitivty.class,
                    bundle);
            break;
		case 4:
			// 门诊缴费
			IntentUtils.startActivity(this, OutpatientPaymentActivity.class, bundle);
			break;
		case 5:
			// 检查报告
			url = H5Consts.getH5URL("page/wd-examine-check.html")
				+ "?hospitalId=" + hospitalId;
			bundle = new Bundle();
			bundle.putString("url", url);
			IntentUtils.startActivity(this, H5WebViewAcitivty.class, bundle);
			break;
		case 6:
			ToastUtils.show("该功能暂未开放");
			return;
		// Starts PayWebViewActivity directly with its own transition, unlike the other web pages,
		// which go through H5WebViewAcitivty.
		case 7: {
            Intent intent = new Intent(this, PayWebViewActivity.class);
            intent.putExtra("url", H5Consts.getH5URL("page/wd-hosp-pay.html") + "?hospitalId=" + hospitalId);
            startActivity(intent);
            overridePendingTransition(R.anim.m, R.anim.r);
        }
            break;
		// Unknown service types open nothing and give no feedback.
		default:
			return;
		}
	}

	/**
	 * 医院开放的会话服务列表展示适配器
	 */
	private class ServiceAdapter extends ListBaseAdapter<HospitalService> {
		public ServiceAdapter(List<HospitalService> list) {
			super(list);
		}

		@Override
		public BaseViewHolder<HospitalService> getHolder() {
			return new ServiceViewHolder();
		}
	}

	/**
	 * 医院开放的会话服务展示布局
	 */
	private class ServiceViewHolder extends BaseViewHolder<HospitalService> {
		private TextView nameView;

		@Override
		public void bindData() {
			HospitalService data = getData();
			nameView.setText(data.getServiceName());
		}

		@Override
		public View createView() {
			View view = View.inflate(HospitalMessageListActivity.this, R.layout.e5,
				null);
			nameView = (TextView) view.findViewById(R.id.y_);
			return view;
		}
	}

	/**
	 * 消息列表展示适配器
	 */
	private class MessageAdapter extends ListBaseAdapter<HospitalMessage> {
		public MessageAdapter(List list) {
			super(list);
		}

		@Override
		public BaseViewHolder<HospitalMessage> getHolder() {
			return new MessageViewHolder();
		}
	}

	/**
	 * 消息展示布局
	 */
	private class MessageViewHolder extends BaseViewHolder<HospitalMessage> {
		TextView timeView;
		TextView titleView;
		TextView contentView;
		View actionView;

		@Override
		public void bindData() {
			HospitalMessage data = getData();
			timeView.setText(data.getTime());
			titleView.setText(data.getTitle());
			contentView.setText(data.getContent());
			// The row's message rides on the view tag so onClick can read it back when the t6 view
			// is tapped.
			actionView.setTag(R.id.t, data);
			actionView.setOnClickListener(HospitalMessageListActivity.this);
			// Long clicks go to this activity as OnLongClickListener, which it gets from its base
			// class.
			actionView.setOnLongClickListener(HospitalMessageListActivity.this);
		}

		@Override
		public View createView() {
			View view = View.inflate(getApplicationContext(), R.layout.cv,
				null);
			timeView = (TextView) view.findViewById(R.id.wc);
			titleView = (TextView) view.findViewById(R.id.sp);
			contentView = (TextView) view.findViewById(R.id.sj);
			actionView = (View) view.findViewById(R.id.t6);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful return from the card manager (request 103) re-checks the card for the
		// stored selectedService. A cancel leaves cardChecked false, so the next pick checks again
		// anyway.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 103:
					// 如果是来自绑定就诊卡返回
					GuideChatLauncher.requestVisitCardInfo(this, handler, visitCardWhat, hospitalId, selectedService);
					break;
			}
		}
	}
}
