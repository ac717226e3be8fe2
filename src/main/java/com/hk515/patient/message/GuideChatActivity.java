/*
 * Chat screen for a guidance session, built on BaseChatActivity. The conversation's remark JSON
 * holds the session's dialogId and IsFinished flag. On entry the screen either unlocks input,
 * locks the finished session, or asks GuideChatLauncher for the state. Replies return as Handler
 * messages to handleExtraUiMessage, keyed by the request codes below. A session ends through a
 * state reply, a confirmed end request, or an incoming finish notification; each path marks the
 * remark finished, persists it, and calls endGuide to lock input and show the free-guide button. A
 * doctor declaration message can also be inserted once after the first successful send.
 */
package com.hk515.patient.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.advice.SecondarySelectionActivity;
import com.hk515.patient.advice.StartGuideActivity;
import com.hk515.patient.entity.GuideDoctor;
import com.hk515.patient.im.BaseChatActivity;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.im.ConversationManager;
import com.hk515.patient.im.ChatMessageDao;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.utils.AppCacheUtils;
import com.hk515.patient.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 导诊及后续聊天Activity
 */
public class GuideChatActivity extends BaseChatActivity
{
	/**
	 * These codes serve as Handler what values for launcher results; startGuideRequestCode is also
	 * matched in onExtraActivityResult.
	 */
	private final int guideStateRequestCode = 302;
	private final int stopGuideRequestCode = 303;
	private final int startGuideRequestCode = 501;
	private String dialogId = "";
	private String sendDisabledTip = "暂不能发送消息";
	/**
	 * Read only from the remark in initSubViews; later endings do not update it.
	 */
	private boolean isFinished = false;
	/**
	 * Comes from the intent and is cleared as soon as the declaration is queued, so it is inserted
	 * at most once per screen.
	 */
	private boolean needShowDoctorReceived = false;	//是否需要显示：导诊医生申明接入
	private final int chatSessionRequestCode = 504;

	@Override
	protected void initView()
	{
		setPageCode("DZ1100");
		AppCacheUtils.setCacheViewIds("", new int[] { R.id.l0, R.id.l4 });
	}

	@Override
	protected void initDataSource()
	{
	}

	@Override
	protected void initListeners()
	{
		titleBar.setTextTitle(conversation.getName());
	}

	@Override
	protected void initSubViews()
	{
		//从备注中提取“dialogId”和“是否已结束”
		try
		{
			// If the remark is missing or not JSON, the catch leaves dialogId as "" and isFinished
			// false, so the state request is sent with an empty dialogId.
			JSONObject jsonRemark = new JSONObject(conversation.getRemark());
			dialogId = jsonRemark.optString("dialogId");
			isFinished = jsonRemark.optBoolean("IsFinished");
		}
		catch (Exception e)
		{
			//ignore
		}

		boolean skipStateRequest = getIntent().getBooleanExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", false);
		needShowDoctorReceived = getIntent().getBooleanExtra("NEED_SHOW_DOCTOR_RECEIVED", false);
		// This intent flag takes precedence over the remark: input is unlocked without any
		// request, even for a session stored as finished.
		if (skipStateRequest)
		{
			setInputEnabled(true);
			showEndGuideButton();
		}
		else if(isFinished)//如果本次会话已结束，锁定
		{
			// No notice is added here because initMessages appends it for finished sessions.
			endGuide(false);
		}
		else//否则，请求导诊会话状态
		{
			requestGuideState();
		}

		//隐藏该按钮
		View voiceButton = findViewById(R.id.fp);
		if (voiceButton != null)
			voiceButton.setVisibility(View.GONE);
	}

	@Override
	protected void initMessages()
	{
		super.initMessages();
		if (isFinished)
		{
			// The notice is never stored, so it is rebuilt on every opening of a finished session.
			addEndNotice();
		}
	}

	@Override
	protected void handleInputLocked()
	{
		ToastUtils.show(sendDisabledTip);
	}

	@Override
	protected void handleExtraUiMessage(Message msg)
	{
		switch (msg.what)
		{
			case guideStateRequestCode:    //导诊会话状态结果
				DialogUtils.dismissLoading();
				// State 1 keeps the session open; any other state ends it and shows the end
				// notice.
				if (msg.arg1 == 1001 && msg.obj != null)
				{
					if ((((GuideDoctor) msg.obj).getState() == 1))
					{
						setInputEnabled(true);
						showEndGuideButton();
					}
					else
					{
						markConversationFinished();

						endGuide(true);
					}
				}
				else
				{
					ToastUtils.show("获取导诊会话状态失败，暂时不能聊天");
				}
				break;
			case stopGuideRequestCode:
				DialogUtils.dismissLoading();
				// After a successful stop, a custom message "本次导诊已结束" is sent carrying
				// notificationType 203, the value onNewMessageArrived treats as a finish signal;
				// if the remark cannot be parsed, the extra stays empty.
				if (msg.arg1 == 1001)
				{
					markConversationFinished();

					endGuide(true);

					String extra = "";
					try
					{
						// This local dialogId is re-read from the remark and hides the field of
						// the same name.
						String dialogId = new JSONObject(conversation.getRemark()).optString("dialogId");
						JSONObject jsonExtra = new JSONObject();
						jsonExtra.put("dialogId", dialogId);
						jsonExtra.put("notificationType", 203);

						extra = jsonExtra.toString();
					}
					catch (Exception e)
					{
					}
					sendCustomMessage("本次导诊已结束", extra, false);
				}
				else
				{
					ToastUtils.show("服务请求失败,请稍候再试");
				}

				break;
			//拉取导诊聊天会话详情结果
			case chatSessionRequestCode:
				DialogUtils.dismissLoading();
				if (msg.arg1 == 1001 && msg.obj != null)
				{
					conversation.setOppositeChatId(msg.obj.toString());	//将返回值设为oppositeChatId，并持久化
					// The returned id is persisted so later sends use it as the opposite chat id.
					ConversationManager.saveConversation(conversation, false);
				}
				else
				{
					ToastUtils.show("服务请求失败，暂不能发送消息");
				}

				break;
			case 222:
				// Handled like updateMessageState: with arg1 1001 and the flag still set, the
				// declaration is queued exactly once.
				if (msg.arg1 == 1001 && needShowDoctorReceived)
				{
					LogUtils.debug("添加导诊医生申明！");
					needShowDoctorReceived = false;
					sendEmptyUiMessageDelayed(10086, 0);
				}
				break;
			case 10086:    //插入导诊医生申明
			{
				// The declaration appears in the list, is stored through ChatMessageDao, and the
				// conversation summary is rewritten with its text and the current time as the
				// latest message.
				ChatMessage declaration = new ChatMessage("", conversation.getOwnerId(), DateUtils.getTimeString(0.0), conversation.getOppositeId(),
						conversation.getName(), conversation.getOppositeId(), conversation.getName(), conversation.getSex(), 1, conversation.getPhotoUrl(),
						conversation.getOwnerId(), UserManager.getInstance().getCurrentUser().getRealUserName(), 1, 204, 0, 1, false,
						0, getResources().getString(R.string.eh), "", "", "", "", "", "", 0, "",
						"", false, conversation.getRemark());
				messages.add(declaration);
				adapter.notifyDataSetChanged();
				ChatMessageDao.insertMessage(declaration);
				ConversationManager.saveConversation(new Conversation(conversation.getOwnerId(), conversation.getOppositeId(), conversation.getOppositeChatId(), conversation.getName(),
						conversation.getPhotoUrl(), conversation.getSex(), getResources().getString(R.string.eh),
						DateUtils.getTimeString(0.0), conversation.getUnreadCount(), conversation.getMessageType(), conversation.getChatType(), conversation.getRemark()),
						false);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void updateMessageState(ChatMessage chatMessage)
	{
		super.updateMessageState(chatMessage);
		// A send state of 0 with the flag set triggers the one-time declaration.
		if (chatMessage.getSendState() == 0 && needShowDoctorReceived)
		{
			LogUtils.debug("添加导诊医生申明！");
			needShowDoctorReceived = false;
			sendEmptyUiMessageDelayed(10086, 0);
		}
	}

	@Override
	protected void onMessageSendFinished(ChatMessage chatMessage)
	{
	}

	@Override protected void onNewMessageArrived(ChatMessage chatMessage)
	{
		// Only type 4 messages arriving while input is enabled are inspected; either IsFinished 1
		// or notificationType 203 ends the session, and a remark that fails to parse is ignored.
		if (isInputEnabled() && chatMessage.getMessageContentType() == 4)
		{
			try
			{
				JSONObject jsonRemark = new JSONObject(chatMessage.getRemark());
				boolean isSessionFinished = jsonRemark.optInt("IsFinished") == 1;
				int notificationType = jsonRemark.optInt("notificationType");
				if (isSessionFinished || notificationType==203)
				{
					setInputEnabled(false);
					sendDisabledTip = "导诊已结束，不能发送消息";

					//删除这条消息
					ChatMessageDao.deleteMessage(chatMessage.getMessageId());

					markConversationFinished();

					// endGuide then replaces the tip set above with its own text.
					endGuide(false);
				}
			}
			catch (Exception e)
			{
				//ignore
			}
		}
	}


	@Override protected boolean onMessageLongPress(View view, int position)
	{
		// Type 1 offers copy and delete, types 2 and 3 delete only; other types show no popup, but
		// the press is still consumed.
		ChatMessage chatMessage = messages.get(position);
		ArrayList<PopupItem> popList = new ArrayList<>();
		switch (chatMessage.getMessageContentType())
		{
			case 1:
				popList.add(new PopupItem(R.id.m, "复制"));
				popList.add(new PopupItem(R.id.n, "删除"));
				showMessagePopup(messages.get(position), popList);
				break;
			case 2:
				popList.add(new PopupItem(R.id.n, "删除"));
				showMessagePopup(messages.get(position), popList);
				break;
			case 3:
				popList.add(new PopupItem(R.id.n, "删除"));
				showMessagePopup(messages.get(position), popList);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onViewClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.g0:      //开始导诊
				//未登录先跳转到登录界面
				if (UserManager.getInstance().getCurrentUser() == null || StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().getAccid()) || StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().getImToken()))
				{
					startActivity(new Intent(this, LoginActivity.class));
					return;
				}
				StartGuideActivity.launch(this, new StartGuideActivity.GuideCallback()
				{
					@Override
					public void onSuccess()
					{
						// A started guide replaces this screen, so it closes here and also in
						// onExtraActivityResult on RESULT_OK.
						GuideChatActivity.this.finish();
					}
					@Override
					public void onCancel()
					{

					}
				}, startGuideRequestCode);
				break;
			case R.id.sr:      //结束导诊
				DialogUtils2.showConfirmDialog(this, "结束这次导诊？", "结束导诊", "取消", new DialogUtils2.ConfirmListener()
				{
					@Override
					public void onConfirm()
					{
						// The end request is sent only after the user confirms; its result arrives
						// as stopGuideRequestCode.
						requestEndGuide();
					}
				}, null);
				break;
			case R.id.m:
				// The popup item is expected to carry its ChatMessage under tag R.id.t; a missing
				// tag is ignored.
				Object object = view.getTag(R.id.t);
				if (object != null)
				{
					ChatMessage chatMessage = (ChatMessage) object;
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(chatMessage.getTextContent());
				}
				break;
			case R.id.n:
				Object tag = view.getTag(R.id.t);
				if (tag != null)
					deleteMessage((ChatMessage) tag);
				break;
		}
	}

	@Override
	protected void onExtraActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			//发起导诊请求
			case startGuideRequestCode:
				if (resultCode == Activity.RESULT_OK)
				{
					finish();
				}
				break;
		}
	}

	@Override
	public void onLinkClick(View view, String linkUrl)
	{
		super.onLinkClick(view, linkUrl);
		// The base handler runs first; a link containing titleText followed by "://registration"
		// then opens SecondarySelectionActivity.
		if (linkUrl.contains(titleText + "://registration"))
		{
			startActivity(new Intent(this, SecondarySelectionActivity.class));
		}
	}

	/**
	 * 显示“结束导诊”按钮
	 */
	private void showEndGuideButton()
	{
		titleBar.setFunctionText("结束导诊");
		// The click lands in onViewClicked under R.id.sr, which asks for confirmation.
		titleBar.findViewById(R.id.sr).setOnClickListener(this);
	}

	/**
	 * 结束导诊：禁止发送消息并显示免费导诊按钮
	 */
	private void endGuide(boolean withEndNotice)
	{
		// Input is disabled here, and every path
		// that ends a guide goes through this.
		setInputEnabled(false);
		// handleInputLocked shows this text whenever the user tries to send after the session
		// ends.
		sendDisabledTip = "本次导诊已结束，不能发送消息";

		if (withEndNotice)
			addEndNotice();

		showFreeGuideButton();

		//清空“结束导诊文本”
		titleBar.setFunctionText("");
	}

	/**
	 * 显示“免费导诊”按钮
	 */
	private void showFreeGuideButton()
	{
		// The divider is hidden and the fz container and g0 button are shown; tapping g0 goes
		// through the login check in onViewClicked.
		dividerView.setVisibility(View.GONE);
		findViewById(R.id.fz).setVisibility(View.VISIBLE);
		Button btnGuideBegin = (Button) findViewById(R.id.g0);
		btnGuideBegin.setVisibility(View.VISIBLE);
		btnGuideBegin.setText("免费导诊");
		btnGuideBegin.setOnClickListener(this);
	}

	@Override
	protected void setupAdapter()
	{
		super.setupAdapter();

		adapter.setOppositePhoto(R.drawable.o6);
	}

	/**
	 * 将会话标记为已结束并保存
	 */
	private void markConversationFinished()
	{
		try
		{
			JSONObject jsonRemark = new JSONObject(conversation.getRemark());
			if (jsonRemark != null)
			{
				//没有“IsFinished”或者没有表示会话结束
				 if (!jsonRemark.optBoolean("IsFinished"))
				{
					jsonRemark.put("IsFinished", true);
					conversation.setRemark(jsonRemark.toString());
					ConversationManager.saveConversation(conversation, false);
				}
			}
		}
		catch (Exception e)
		{
			//ignore
		}
	}


	/**
	 * 请求导诊会话状态
	 */
	private void requestGuideState()
	{
		// The result is posted to mUiHandler with what equal to guideStateRequestCode and handled
		// in handleExtraUiMessage.
		GuideChatLauncher.requestGuideState(new WeakReference<Activity>(this), mUiHandler, guideStateRequestCode, dialogId);
	}

	/**
	 * 请求结束导诊
	 */
	private void requestEndGuide()
	{
		GuideChatLauncher.requestEndGuide(new WeakReference<Activity>(this), mUiHandler, stopGuideRequestCode, dialogId);
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 在会话界面插入一条导诊结束提示
	 */
	private void addEndNotice()
	{
		// The notice is appended only to the in-memory list, not to the DAO. MSG_SCROLL_BOTTOM is posted
		// only when the adapter already exists.
		ChatMessage reply = ImManager.createMessage(conversation);
		// Content type 4 is the same type onNewMessageArrived inspects for finish notifications.
		reply.setMessageContentType(4);
		reply.setTextContent("本次导诊已结束");
		reply.setLayoutType(2);
		messages.add(reply);
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();

			sendEmptyUiMessageDelayed(MSG_SCROLL_BOTTOM, 0);
		}
	}
}
