/*
 * Base chat screen: it reads a Conversation from the launching intent, loads stored messages into
 * a list, and sends text, image, voice and custom messages, refreshing the saved conversation
 * preview after each send. Outgoing text, image and voice messages are handed to MessageBroker
 * under the same action names that messageReceiver listens for, and messageReceiver applies
 * results that match this conversation to the list. UI changes run through handleUiMessage, which
 * the image-preparation and recorder start-up threads reach by posting handler messages.
 * Subclasses supply the data source, extra views, listeners, locked-input behaviour and extra
 * message and result handling, while the base class stores unsent text as a draft when the screen
 * finishes.
 */
package com.hk515.patient.im;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.FileUtil;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TextViewFixTouchConsume;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.WebViewActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseChatActivity extends BaseActivity implements
		TextWatcher, OnClickListener, OnLongClickListener, OnTouchListener,
		SwipyRefreshLayout.OnRefreshListener, TextViewFixTouchConsume.OnLinkClickListener {

    /**
     * Public statics set in onResume and cleared in onPause, so other code can read which chat is
     * in the foreground; currentMessageType starts at 0 but is -1 after any pause.
     */
    public static boolean isChatVisible = false;
	public static int currentMessageType = 0;
	public static String currentOppositeId = "";
	/**
	 * Carries the ArrayList of ChatMessage from the EXTRA_ABOUT_TO_SEND_MESSAGE extra into the
	 * list; see the MSG_LOAD_HISTORY branch of handleUiMessage.
	 */
	private final int MSG_LOAD_HISTORY = 301;

	protected TitleBar titleBar;
	/**
	 * The four mode buttons; selectToggleButton walks this list so that after each mode click
	 * exactly one of them is selected.
	 */
	private List<ImageButton> toggleBtns;

	// 布局文件元素
	protected SwipyRefreshLayout refreshLayout;
	protected ListView messageList;
	protected EditText inputEditText;
	protected Button sendButton;
	protected TextView unreadTipText;
	protected View tipCloseView;
	protected RelativeLayout tipLayout;
	protected View recordingView;
	protected ImageButton keyboardToggleButton;
	protected ImageButton attachButton;
	protected Button talkButton;
	protected ImageButton voiceModeButton;
	protected ImageButton imageModeButton;
	protected ImageButton pluginModeButton;
	protected ImageButton emojiModeButton;
	protected LinearLayout voicePanel;
	protected RelativeLayout imagePanel;
	protected LinearLayout emojiPanel;
	protected LinearLayout functionPanelTop;
	protected LinearLayout functionPanelBottom;
	protected LinearLayout extraPanel;
	private ImageView cancelRecordIcon;
	protected ImageView recordAmplitudeIcon;
	protected View dividerView;
	protected TextView recordHintText;
	private View maskView;

	// 数据
	protected Conversation conversation = null;
	/**
	 * Set by FileUtil.openCamera when the camera is started and read back in onActivityResult for
	 * request code 151; a null value there drops the result.
	 */
	private File cameraFile;
	/**
	 * Reset to null at each start, so stopRecord can tell whether the recorder thread got far
	 * enough to create the output file.
	 */
	private File recordFile;

	/**
	 * Built on first use by showPluginPopup and reused afterwards; finish dismisses it before the
	 * activity closes.
	 */
	private PopupWindow pluginPopup;
	private Button pluginAlbumButton;
	private Button pluginCameraButton;
	private Button pluginCloseButton;

	// 动画
	private AlphaAnimation fadeOutAnimation;
	/**
	 * Both animations are built in setupChatSession, between alpha 0 and 0.65, and dim or undim
	 * maskView while the plugin popup is open.
	 */
	private AlphaAnimation fadeInAnimation;

	/**
	 * Handler what codes; handleUiMessage switches on them and then passes every message, these
	 * included, to handleExtraUiMessage, so a subclass's own codes should not reuse these values.
	 */
	private final int MSG_SWITCH_PANEL = 776;
	private final int MSG_TOGGLE_FUNCTION = 777;
	protected final int MSG_SCROLL_BOTTOM = 778;
	private final int MSG_SEND_IMAGE_RESULT = 781;
	private final int MSG_RECORD_STARTED = 779;
	private final int MSG_RECORD_FAILED = 780;

	/**
	 * Created and started on the recorder thread in startRecord, polled by recordTimer for
	 * amplitude and released in stopRecord; null whenever no recorder is set up.
	 */
	private MediaRecorder mediaRecorder;

	/**
	 * Per-conversation directory from ImManager.buildChatDir, used alike for recordings, camera
	 * output and prepared images.
	 */
	private String voiceDir = "";
	/**
	 * List shown by the adapter: older pages from onRefresh are inserted at index 0, while sent
	 * and received messages are appended.
	 */
	protected ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

	protected ChatListAdapter adapter;
	/**
	 * A single instance serves every image; each configure call replaces the fields that the next
	 * started thread reads.
	 */
	private AttachmentTask attachmentTask = new AttachmentTask();

	/**
	 * Runs off the UI thread to prepare a picked or captured image with ImManager.prepareImage,
	 * then replies through mUiHandler using the request code given to configure, a success flag
	 * and the prepared path, which is empty on failure.
	 */
	private class AttachmentTask implements Runnable {

		private boolean fromCamera = false;
		private String sourcePath = "";
		private Uri sourceUri = null;
		private int requestCode = 0;

		/**
		 * Must be called before each thread start; requestCode becomes the what code of the reply,
		 * which is MSG_SEND_IMAGE_RESULT in this class.
		 */
		public void configure(boolean isCamera, String imagePath, Uri imageUri,
                              int result) {
			fromCamera = isCamera;
			sourcePath = imagePath;
			sourceUri = imageUri;
			requestCode = result;
		}

		@Override
		public void run() {
			// voiceDir is the destination, so prepared images land in the same per-chat directory
			// as recordings.
			String preparedPath = ImManager.prepareImage(BaseChatActivity.this,
					fromCamera, sourcePath, sourceUri, voiceDir);
			if (!StringUtils.isEmpty(preparedPath)) {
				sourcePath = preparedPath;
				CacheKeyUtils.sendHandlerMessage(mUiHandler, requestCode, true,
						sourcePath, 0);
			} else {
				CacheKeyUtils.sendHandlerMessage(mUiHandler, requestCode, false,
						"", 0);
			}
		}
	}

	protected String titleText = "";

	// 语音状态标记
	private boolean isRecordStarting = false;
	/**
	 * Set when the finger lifts while the recorder is still starting; the MSG_RECORD_STARTED
	 * branch then discards the recording instead of showing it, and stopRecord clears the flag.
	 */
	private boolean stopRequested = false;

	/**
	 * Caps a recording at 60 seconds: every 250 ms it refreshes the amplitude icon, and on expiry
	 * it stops and sends what was recorded. Only the MSG_RECORD_STARTED branch starts it, and
	 * stopRecord cancels it.
	 */
	private CountDownTimer recordTimer = new CountDownTimer(60 * 1000, 250) {
		@Override
		public void onTick(long millisUntilFinished) {
			updateAmplitudeIcon();
		}

		@Override
		public void onFinish() {
			stopRecord(true);
		}
	};

	/**
	 * Taken when the press begins, before the recorder is prepared, so the duration that
	 * stopRecord computes includes start-up time.
	 */
	private long recordStartTime = 0;
	/**
	 * Nothing in this class assigns it, so the slide-to-cancel test in onTouch compares the
	 * touch's raw y, which is relative to the talk button, against -50.
	 */
	private float touchStartY = 0.0f;

	// 标记
	private boolean inputEnabled = false;

	/**
	 * Mirrors the visibility of functionPanelTop and functionPanelBottom; only toggleFunctionPanel
	 * flips it.
	 */
	private boolean isFunctionPanelShown = false;
	private boolean hasInputText = false;
	/**
	 * Becomes true only after MediaRecorder.start returns on the recorder thread; while it is
	 * true, onClick ignores every click and the list's touch handling is skipped.
	 */
	private boolean isRecording = false;
	/**
	 * True while the finger is dragged past the cancel threshold; on release, stopRecord is then
	 * told not to send.
	 */
	private boolean isCancelRecord = false;

	/**
	 * Looks up the layout's views and registers this activity as their click, touch and text
	 * listener; setupChatSession calls it before any code that reads these fields.
	 */
	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.ck);
		toggleBtns = new ArrayList<ImageButton>();
		// 初始化
		messageList = (ListView) findViewById(R.id.fg);
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
		talkButton = (Button) findViewById(R.id.fr);
		inputEditText = (EditText) findViewById(R.id.fj);
		unreadTipText = (TextView) findViewById(R.id.fd);
		tipCloseView = findViewById(R.id.fe);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		recordingView = findViewById(R.id.g4);
		recordAmplitudeIcon = (ImageView) findViewById(R.id.g5);
		recordHintText = (TextView) findViewById(R.id.g7);
		dividerView = findViewById(R.id.fh);
		sendButton = (Button) findViewById(R.id.fk);
		voiceModeButton = (ImageButton) findViewById(R.id.fm);
		imageModeButton = (ImageButton) findViewById(R.id.fn);
		pluginModeButton = (ImageButton) findViewById(R.id.fo);
		emojiModeButton = (ImageButton) findViewById(R.id.fp);

		imagePanel = (RelativeLayout) findViewById(R.id.fq);
		emojiPanel = (LinearLayout) findViewById(R.id.fs);
		extraPanel = (LinearLayout) findViewById(R.id.fz);
		voicePanel = (LinearLayout) findViewById(R.id.fi);

		cancelRecordIcon = (ImageView) findViewById(R.id.g6);
		maskView = findViewById(R.id.g8);

		// 将按钮加入列表，便于选中切换
		toggleBtns.add(voiceModeButton);
		toggleBtns.add(imageModeButton);
		toggleBtns.add(pluginModeButton);
		toggleBtns.add(emojiModeButton);

		// 绑定事件
		CacheKeyUtils.setClickListeners(
				this,
				new View[]{keyboardToggleButton, attachButton, talkButton, tipCloseView}
				);
		
		CacheKeyUtils.setTouchListeners(this, new View[]{inputEditText, messageList,
				talkButton});
		CacheKeyUtils.setClickListeners(this, new View[]{sendButton, voiceModeButton,
				imageModeButton, pluginModeButton, emojiModeButton});
		CacheKeyUtils.setListenersById(this, this,
				new int[]{R.id.sr});

		inputEditText.addTextChangedListener(this);
		// Kept as a separate protected method so a subclass can replace the title-bar back
		// behaviour.
		bindBackButton();
	}

	/**
	 * Title-bar back does the same as the hardware back key in onKeyDown: it calls
	 * switchFragment(2) and then closes every activity that SysApplication tracks.
	 */
	protected void bindBackButton() {
		titleBar.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchFragment(2);
				SysApplication.getInstance().finishAll();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Acts only on the key-down of back, and the event still goes to super afterwards, so the
		// default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switchFragment(2);
			SysApplication.getInstance().finishAll();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// conversation is null when initConversation failed, and then nothing is published.
		if (conversation != null) {
            isChatVisible = true;
			currentOppositeId = conversation.getOppositeId();
			currentMessageType = conversation.getMessageType();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        isChatVisible = false;
		currentOppositeId = "";
		currentMessageType = -1;
	}

	protected abstract void initDataSource();

	protected abstract void initListeners();

	protected abstract void initSubViews();

	protected abstract void handleInputLocked();

	@Override
	protected void handleUiMessage(Message uiMessage) {
		// super runs first; after the switch, handleExtraUiMessage receives every message,
		// including those handled here.
		super.handleUiMessage(uiMessage);
		switch (uiMessage.what) {
		case MSG_SWITCH_PANEL:
			switchPanel(uiMessage.arg1);
			break;
		case MSG_TOGGLE_FUNCTION:
			toggleFunctionPanel();
			break;
		case MSG_SCROLL_BOTTOM:
			messageList.setSelection(messageList.getBottom());
			break;
		case MSG_RECORD_STARTED:
			// The finger lifted while the recorder was starting, so the recording is discarded
			// instead of being shown.
			if (stopRequested) {
				stopRecord(false);
				break;
			}
			// stopRecord may have cleared isRecording after the thread posted this message; in
			// that case the recording UI and the 60-second timer are not started.
			if (isRecording) {
				talkButton.setText("\u677e\u5f00\u7ed3\u675f");
				recordHintText.setText(getResources().getString(R.string.k0));
				recordAmplitudeIcon.setVisibility(View.VISIBLE);
				recordTimer.start();
			}
			break;
		case MSG_RECORD_FAILED:
			stopRecord(false);
			break;
		case MSG_LOAD_HISTORY:
			// Each preloaded message is appended and then dispatched through MessageBroker with
			// the send-finish action, the same call broadcastSendFinish makes.
			if (uiMessage.obj != null) {
				final ArrayList<ChatMessage> readMessageList = (ArrayList<ChatMessage>) uiMessage.obj;
				for (final ChatMessage chatMessage : readMessageList) {
					messages.add(chatMessage);
					broadcastSendFinish(chatMessage);
				}
				adapter.notifyDataSetChanged();
				sendEmptyUiMessage(MSG_SCROLL_BOTTOM);
				// 同步会话信息
				final ChatMessage lastMessage = readMessageList.get(0);
				// The list must hold at least one message, because element 0 is read above; the
				// preview is built from it with the open conversation's chat id and remark, then
				// saved and broadcast through broadcastConversationSent.
				final Conversation updateConversation = new Conversation(
						lastMessage.getOwnerId(), lastMessage.getOppositeId(),
						conversation.getOppositeChatId(),
						lastMessage.getOppositeName(), "", 0,
						lastMessage.getTextContent(),
						lastMessage.getTimestamp(), 0,
						lastMessage.getMessageType(),
						lastMessage.getChatType(), conversation.getRemark());
				ConversationManager.saveConversation(updateConversation, false);
				broadcastConversationSent(updateConversation);
			}
			break;
		case MSG_SEND_IMAGE_RESULT:
			// Only arg1 1001 with a non-empty path sends the prepared file; any other result adds
			// an image row with an empty path, which sendImageMessage does not dispatch.
			if (uiMessage.arg1 == 1001 && uiMessage.obj != null && !StringUtils.isEmpty(uiMessage.obj.toString())) {
				sendImageMessage(uiMessage.obj.toString(), null, false,
						false, false);
			} else {
				sendImageMessage("", null, false, false, true);
			}
			break;
		}
		handleExtraUiMessage(uiMessage);
	}

	protected abstract void onMessageSendFinished(ChatMessage message);

	protected abstract void handleExtraUiMessage(Message message);

	protected abstract void onViewClicked(View view);

	protected abstract boolean onMessageLongPress(View view, int position);

	protected abstract void onExtraActivityResult(int requestCode,
			int resultCode, Intent returnIntent);

	/**
	 * Menu entry for showMessagePopup; itemId becomes the view id, so a click on the entry reaches
	 * onClick and onViewClicked with that id.
	 */
	public class PopupItem {

		public int itemId = 0;
		public String itemText = "";

		public PopupItem(int id, String title) {
			itemId = id;
			itemText = title;
		}
	}

	/**
	 * 更新消息的状态
	 * 
	 * @param newMessage
	 */
	protected void updateMessageState(ChatMessage newMessage) {
		// Searches from the newest end and updates only the first message whose id matches, then
		// redraws only that row; a null list or an id with no match changes nothing.
		if (messages == null)
			return;
		for (int messageIndex = messages.size() - 1; messageIndex >= 0; messageIndex--) {
			final ChatMessage chatMessage = messages.get(messageIndex);
			if (newMessage.getMessageId() == chatMessage.getMessageId()) {
				chatMessage.setSendState(newMessage.getSendState());
				refreshMessageItem(chatMessage);
				break;
			}
		}
	}

	/**
	 * Rows of content type 4, the type sendCustomMessage builds, are returned from early and never
	 * patched here.
	 */
	protected void refreshMessageItem(ChatMessage message) {
        // 若消息条目当前可见，则刷新其发送状态
        if (message.getMessageContentType() == 4) {
            return;
        }
        // Maps a list index to a child index: with one header view, first visible position 5 and
        // message index 6, firstVisiblePosition becomes 4 and the row is child 2. Only rows
        // currently laid out are patched, and only when their tag is a ChatViewHolder.
        int messageIndex = messages.indexOf(message);
        int firstVisiblePosition = messageList.getFirstVisiblePosition()
                - messageList.getHeaderViewsCount();
        int lastVisiblePosition = messageList.getLastVisiblePosition()
                - messageList.getHeaderViewsCount();

        if (messageIndex >= firstVisiblePosition
                && messageIndex <= lastVisiblePosition) {
            View view = messageList.getChildAt(messageIndex
                    - firstVisiblePosition);
            if (view.getTag() != null
                    && view.getTag() instanceof ChatListAdapter.ChatViewHolder) {
                ChatListAdapter.ChatViewHolder viewHolder = (ChatListAdapter.ChatViewHolder) view.getTag();
                adapter.setSendState(message, viewHolder, messageIndex);
            }
        }
	}

	/**
	 * 发送广播，更新发送状态
	 * 
	 * @param message
	 */
	private void broadcastSendFinish(final ChatMessage message) {
		// Hands the message to MessageBroker, keyed by the opposite chat id, with the send-finish
		// action name that messageReceiver also listens for.
		MessageBroker.getInstance().dispatch(conversation.getOppositeChatId(),
				message, "ACTION_XMPP_MSG_SEND_FINISH");
	}

	/**
	 * 发送自定义消息
	 * 
	 * @param textContent
	 * @param extraContent
	 */
	protected void sendCustomMessage(String textContent, String extraContent,
                                     boolean needPush) {
		// Returns without sending when checkAccountState has already shown a login dialog or a
		// toast.
		if (checkAccountState()) return;

		// 封装消息
		ChatMessage chatMessage = ImManager.createChatMessage(conversation);
		// Unlike text, image and voice messages, this one is sent directly through ImManager with
		// a JSON payload built for the opposite chat id, and the conversation preview is not
		// updated.
		chatMessage.setMessageContentType(4);
		chatMessage.setTextContent(textContent);
		chatMessage.setRemark(extraContent);

		// With needPush false the message is still sent, but it is never added to the list shown
		// here.
		if (needPush) {
			// 刷新UI
			messages.add(chatMessage);
			adapter.notifyDataSetChanged();
			sendEmptyUiMessageDelayed(MSG_SCROLL_BOTTOM, 0L);
		}

		// 将消息实体转换为Json并发送
		ImManager.sendChatMessage(conversation.getOppositeChatId(),
				ImManager.buildSendPayload(chatMessage, conversation.getOppositeChatId()).toString(),
				null, chatMessage, 0);
	}

	@Override
	protected void onRestart() {
		// If the user logged out while this screen was stopped, the screen is closed; finish runs
		// before super.onRestart.
		if (!UserManager.getInstance().isLoggedIn()) {
			this.finish();
		}
		super.onRestart();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// finish() does not stop onCreate, so it returns before the layout and the rest of setup.
		if (!UserManager.getInstance().isLoggedIn()) {
			this.finish();
			return;
		}
		setContentView(R.layout.a6);
		initConversation();
		// initConversation may itself call finish and leave conversation null; setup then stops
		// here, before the receiver is registered.
		if (conversation == null) {
			return;
		}
		setupChatSession();
		
		// Registered on the application-wide LocalBroadcastManager and removed in onDestroy;
		// messageReceiver matches all three actions to this conversation.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED");
		filter.addAction("ACTION_XMPP_MSG_SEND_FINISH");
		filter.addAction("ACTION_XMPP_MSG_RESEND_FINISH");
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(
				messageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(
				messageReceiver);
	}

	private void setupChatSession() {
		// A user with no account id or IM token is sent to LoginActivity, and the setup below
		// still continues.
		if (UserManager.getInstance().getUser() == null
				|| StringUtils.isEmpty(UserManager.getInstance().getUser().getAccid())
				|| StringUtils.isEmpty(UserManager.getInstance().getUser().getImToken())) {
			startActivity(new Intent(this, LoginActivity.class));
		}

		titleText = getResources().getString(R.string.ah);

		// If launched with a preloaded message list, inject them via handler
		final Serializable queuedMessages = getIntent().getSerializableExtra(
				"EXTRA_ABOUT_TO_SEND_MESSAGE");
		// The MSG_LOAD_HISTORY branch uses adapter, which setupAdapter creates later in this
		// method, so it depends on this message being handled after setupChatSession returns.
		if (queuedMessages != null) {
			final ArrayList<ChatMessage> preloadedList = (ArrayList<ChatMessage>) queuedMessages;
			CacheKeyUtils.sendHandlerMessage(mUiHandler, MSG_LOAD_HISTORY, true,
					preloadedList, 0);
		}

		// onNewIntent runs this method again, so the views are wired again and the list is emptied
		// before history is reloaded.
		initViews();
		// 同步会话信息
		ConversationManager.markConversationRead(
				conversation.getOppositeId(), UserManager.getInstance().getUser().getUserID());
		// 取消通知
		if (ImManager.pendingNotifyMessage != null && ImManager.pendingNotifyMessage.getOwnerId().equals(UserManager.getInstance().getUser().getUserID()) && ImManager.pendingNotifyMessage.getOppositeId().equals(conversation.getOppositeId())) {
			// The pending notification is cancelled only when it belongs to the logged-in user and
			// to this chat's opposite id, and the reference is then cleared.
			NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(998);
			ImManager.pendingNotifyMessage = null;
		}

		// 初始化
		if (messages != null && messages.size() > 0)
			messages.clear();
		// Order matters: the subclass hooks run once the views exist, restoreDraft needs
		// inputEditText, and setupAdapter runs after loadHistoryMessages has filled messages.
		initListeners();
		initRefreshLayout();
		initDataSource();
		initSubViews();
		restoreDraft();
		loadHistoryMessages();
		setupAdapter();
		sendEmptyUiMessageDelayed(MSG_SCROLL_BOTTOM, 50L);
		fadeInAnimation = new AlphaAnimation(0.0f, 0.65f);
		fadeOutAnimation = new AlphaAnimation(0.65f, 0.0f);
		fadeInAnimation
				.setDuration(getResources().getInteger(
						android.R.integer.config_shortAnimTime));
		fadeOutAnimation.setDuration(getResources().getInteger(
				android.R.integer.config_shortAnimTime));
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// The stored intent is replaced first because initConversation and setupChatSession read
		// their extras through getIntent; the receiver stays as onCreate registered it.
		setIntent(newIntent);
		initConversation();
		setupChatSession();
	}

	private void restoreDraft() {
		// Content type 9999 marks a conversation whose remark holds the JSON that saveDraft wrote;
		// a malformed remark is ignored and the box stays empty.
		if (conversation.getContentType() == 9999) {
			try {
				JSONObject jsonObject = new JSONObject(conversation.getRemark());
				String draftText = jsonObject.optString("DRAFT_CONTENT");

				if (!StringUtils.isEmpty(draftText)) {
					inputEditText.setText(draftText);
				}
			} catch (Exception e) {
			}
		}
	}

	protected void loadHistoryMessages() {
		// Reads the first page of 20 stored messages for this user and opposite id; any message
		// with a non-zero id still listed in MessageBroker.sendingIds gets send state 1.
		final ArrayList<ChatMessage> historyMessages = ChatMessageDao
                .queryMessages(UserManager.getInstance().getUser().getUserID(),
						conversation.getOppositeId(), 0, 20);
		if (historyMessages != null) {
			messages.addAll(historyMessages);
            for (int i = 0; i < historyMessages.size(); i++) {
                ChatMessage currentMessage = historyMessages.get(i);
                if (currentMessage.getMessageId() != 0 &&
                        MessageBroker.getInstance().sendingIds.contains(currentMessage.getMessageId())) {
                    currentMessage.setSendState(1);
                }
            }
		}
	}

	protected void setupAdapter() {
		// Link clicks inside rows come back to onLinkClick; the adapter's avatar comes from the
		// logged-in user.
		adapter = new ChatListAdapter(this, messages, this, this);
		adapter.setUrlClickListener(this);
		adapter.setMyPhotoUrl(UserManager.getInstance().getUser().getAvatarUrl());
		messageList.setAdapter(adapter);
	}

	private void initConversation() {
		// Any failure, including a missing EXTRA_DATA extra, which makes the getMessageType call
		// throw, finishes the activity; finish then writes a draft only if conversation had
		// already been set.
		try {
			conversation = (Conversation) getIntent().getSerializableExtra(
					"EXTRA_DATA");
			voiceDir = ImManager.buildChatDir(conversation.getMessageType(),
					conversation.getChatType(), conversation.getOppositeId());
			ensureContactSaved();
		} catch (Exception exception) {
			finish();
		}
	}

	/**
	 * Creates a local contact card from the conversation's fields when none is stored for this
	 * owner and opposite id; an existing card is left as it is.
	 */
	private void ensureContactSaved() {
		Vcard savedContact = VcardManager.findVcard(conversation.getOwnerId(),
                conversation.getOppositeId());
		if (savedContact == null) {
			Vcard newContact = new Vcard(conversation.getOwnerId(),
					conversation.getOppositeId(), conversation.getOppositeChatId(),
					conversation.getName(), conversation.getPhotoUrl(), 0,
					conversation.getSex(), VcardManager.resolveVcardType(
                    conversation.getMessageType(), conversation.getChatType()), "");
			VcardManager.saveVcard(newContact);
		}
	}

	// 收到新消息的时候回调
	protected void onNewMessageArrived(ChatMessage message) {
	}

	/**
	 * 发送广播，正在发送
	 * 
	 * @param message
	 */
	protected void broadcastSendingMessage(final ChatMessage message) {
		MessageBroker.getInstance().dispatch(conversation.getOppositeChatId(),
				message, "ACTION_XMPP_MSG_SEND_FINISH");
	}

	/**
	 * Shows the message at once, saves a copy of the conversation with this text and timestamp as
	 * its preview, and then hands the message to MessageBroker; messageReceiver updates its send
	 * state later.
	 */
	protected void sendTextMessage(String content) {
		// 封装消息
		ChatMessage chatMessage = ImManager.createChatMessage(conversation);
		chatMessage.setMessageContentType(1);
		chatMessage.setTextContent(content);

		// 刷新UI , 同步ListView , 和将会话列表数据同步
		messages.add(chatMessage);
		adapter.notifyDataSetChanged();
		final Conversation updateConversation = conversation.clone();
		updateConversation.setContent(chatMessage.getTextContent());
		updateConversation.setTime(chatMessage.getTimestamp());
		ConversationManager.saveConversation(updateConversation, false);
		broadcastConversationSent(updateConversation);
		sendEmptyUiMessage(MSG_SCROLL_BOTTOM);

		// 发送消息
		broadcastSendingMessage(chatMessage);
	}

	/**
	 * needResized without isNull prepares the image on a background thread and returns; the result
	 * comes back through MSG_SEND_IMAGE_RESULT with needResized false. With isNull the row is
	 * added but never dispatched; otherwise it is added and dispatched at once. In both of those
	 * cases the preview is updated.
	 */
	protected void sendImageMessage(final String imagePath,
                                    final Uri imageUri, final boolean isCamera,
                                    final boolean needResized, final boolean isNull) {
		if (!isNull) {
			if (needResized) {
				// 在后台线程处理图片，完成后再发送
				attachmentTask.configure(isCamera, imagePath, imageUri,
						MSG_SEND_IMAGE_RESULT);
				(new Thread(attachmentTask)).start();
				return;
			}
		}
		// 封装消息
		ChatMessage chatMessage = ImManager.createChatMessage(conversation);
		chatMessage.setMessageContentType(3);
		chatMessage.setMaxPictureLocalPath(imagePath);
		chatMessage.setPictureSize(ImManager.getPictureSize(imagePath));
		// Send state 2 is set only when needResized and isNull are both true; the failure path
		// from MSG_SEND_IMAGE_RESULT passes needResized as false.
		if (needResized && isNull) {
			chatMessage.setSendState(2);
		}
		chatMessage.setTextContent("[\u56fe\u7247]");

		// 刷新UI , 同步ListView , 和将会话列表数据同步
		messages.add(chatMessage);
		adapter.notifyDataSetChanged();
		if (!isNull) {
			// 发送消息
			broadcastSendingMessage(chatMessage);
		}
		final Conversation updateConversation = conversation.clone();
		updateConversation.setContent("[\u56fe\u7247]");
		updateConversation.setTime(chatMessage.getTimestamp());
		ConversationManager.saveConversation(updateConversation, false);
		broadcastConversationSent(updateConversation);
		sendEmptyUiMessageDelayed(MSG_SCROLL_BOTTOM, 0L);
	}

	/**
	 * Follows the same flow as sendTextMessage, with content type 2, the whole-second duration
	 * from stopRecord, the local file path and a fixed preview text.
	 */
	protected void sendVoiceMessage(final String voiceDataPath, int duration) {
		// 封装消息
		ChatMessage chatMessage = ImManager.createChatMessage(conversation);
		chatMessage.setMessageContentType(2);
		chatMessage.setVoiceDuration(duration);
		chatMessage.setVoiceDataLocalPath(voiceDataPath);
		chatMessage.setTextContent("[\u8bed\u97f3]");

		// 刷新UI , 同步ListView , 和将会话列表数据同步
		messages.add(chatMessage);
		adapter.notifyDataSetChanged();
		final Conversation updateConversation = conversation.clone();
		updateConversation.setContent("[\u8bed\u97f3]");
		updateConversation.setTime(chatMessage.getTimestamp());
		ConversationManager.saveConversation(updateConversation, false);
		broadcastConversationSent(updateConversation);
		sendEmptyUiMessage(MSG_SCROLL_BOTTOM);

		// 发送消息
		broadcastSendingMessage(chatMessage);
	}

	/**
	 * 发送广播，重发完毕
	 * 
	 * @param message
	 */
	private void broadcastResendFinish(final ChatMessage message) {
		// messageReceiver updates the matching row for this action and shows a toast unless the
		// intent's EXTRA_RESEND_SUCCESS is true.
		MessageBroker.getInstance().dispatch(conversation.getOppositeChatId(),
				message, "ACTION_XMPP_MSG_RESEND_FINISH");
	}

	protected void broadcastConversationSent(
			final Conversation updateConversation) {
		// Sends the updated conversation under ChatExtras.EXTRA_CONVERSATION on the
		// application-wide LocalBroadcastManager.
		final Intent messageIntent = new Intent();
		messageIntent
				.setAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED");
		messageIntent.putExtra(ChatExtras.EXTRA_CONVERSATION,
				updateConversation);
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(messageIntent);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A pull from the top loads the next 20 stored messages, using the current list size as
		// offset, and puts them before the rows already shown: with 35 rows, the query starts at
		// offset 35. The spinner stops either way, and other directions do nothing.
		switch (direction) {
			case TOP:
				final ArrayList<ChatMessage> incomingMessages = ChatMessageDao
                        .queryMessages(UserManager.getInstance().getUser().getUserID(),
								conversation.getOppositeId(), messages.size(),
								20);
				if (incomingMessages != null && incomingMessages.size() > 0) {
					messages.addAll(0, incomingMessages);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
				}
				refreshLayout.setRefreshing(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View targetView) {
		// While a recording is running, every click is dropped, and onViewClicked is skipped for
		// subclasses too.
		if (isRecording) { // 判断是否正在录音
			return;
		}
		Message switchMessage = null;

		switch (targetView.getId()) {
		case R.id.fk:
			// While inputEnabled is false, every input action calls handleInputLocked instead.
			if (inputEnabled) {
				// Text is sent only while appFlag equals 6; any other flag that checkAccountState
				// lets through does nothing.
				if (checkAccountState())
					return;
				// 发送文字消息
				if (BaseApplication.appFlag == 6) {
					String textMessage = inputEditText.getText().toString()
							.trim();
					if (!StringUtils.isEmpty(textMessage)) {
						inputEditText.setText("");
						sendTextMessage(textMessage);
					} else {
						ToastUtils.showToast("\u8bf7\u8f93\u5165\u8981\u53d1\u9001\u7684\u5185\u5bb9");
					}
				}
			} else {
				handleInputLocked();
			}
			break;
		case R.id.wf:
			// The row position comes from tag R.id.t, and the message at that adapter position is
			// dispatched again with the resend-finish action.
			Object retryPosition = targetView.getTag(R.id.t);
			if (retryPosition != null) {
				if(isInputEnabled()) {
					if (checkAccountState())
						return;
					if (BaseApplication.appFlag == 6) {
						broadcastResendFinish((ChatMessage) adapter
								.getItem((Integer) retryPosition));
					}
				} else {
					handleInputLocked();
				}
			}
			break;
		case R.id.y:
			if (inputEnabled) {
				if (checkAccountState())
					return;
				// 选择相册
				FileUtil.openAlbum(this);
			} else {
				handleInputLocked();
			}
			break;
		case R.id.a0:
			if (inputEnabled) {
				if (checkAccountState())
					return;
				// 启动相机
				cameraFile = FileUtil.openCamera(this, voiceDir);
			} else {
				handleInputLocked();
			}
			break;
		case R.id.fe:
			tipLayout.setVisibility(View.GONE);
			break;
		case R.id.fm:
			if (inputEnabled) {
				if (checkAccountState())
					return;
				// This mode shows the keyboard and the send button, hideKeyboardIfNeeded leaves
				// the keyboard open for this id, and the panel switch runs with no delay.
				KeyboardUtil.showKeyboard(this, inputEditText);
				sendButton.setVisibility(View.VISIBLE);
				hideKeyboardIfNeeded(R.id.fm);
				switchMessage = mUiHandler.obtainMessage(MSG_SWITCH_PANEL, R.id.fm, 0);
				selectToggleButton(voiceModeButton);
			} else {
				handleInputLocked();
			}
			break;
		case R.id.fn:
			if (inputEnabled) {
				if (checkAccountState())
					return;
				hideKeyboardIfNeeded(R.id.fn);
				switchMessage = mUiHandler.obtainMessage(MSG_SWITCH_PANEL, R.id.fn, 0);
				selectToggleButton(imageModeButton);
			} else {
				handleInputLocked();
			}
			break;
		case R.id.fo:
			if (inputEnabled) {
				if (checkAccountState())
					return;
				hideKeyboardIfNeeded(R.id.fo);
				switchMessage = mUiHandler.obtainMessage(MSG_SWITCH_PANEL, R.id.fo, 0);
				showPluginPopup();
				selectToggleButton(pluginModeButton);
			} else {
				handleInputLocked();
			}
			break;
		case R.id.fp:
			if (inputEnabled) {
				if (checkAccountState())
					return;
				hideKeyboardIfNeeded(R.id.fp);
				switchMessage = mUiHandler.obtainMessage(MSG_SWITCH_PANEL, R.id.fp, 0);
				selectToggleButton(emojiModeButton);
			} else {
				handleInputLocked();
			}
			break;
		}

		// For the other three modes the panel switch waits 300 ms, after the keyboard hide
		// requested above; onViewClicked then runs for every click that did not return early.
		if (switchMessage != null) {
			sendUiMessageDelayed(switchMessage, targetView.getId() == R.id.fm ? 0 : 300);
		}
		onViewClicked(targetView);
	}

	/**
	 * Returns true when appFlag is 11, 3, 4, 1, 7 or 8, after showing a login dialog for 11, 1, 7
	 * and 8 or a toast for 3 and 4; callers stop when it returns true. Any other value returns
	 * false.
	 */
	private boolean checkAccountState() {
		boolean result = true;
		if (BaseApplication.appFlag == 11) {
			showLoginDialog("\u767b\u5f55\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u51fa\u9519\uff0c\u786e\u5b9a\u91cd\u65b0\u767b\u5f55\uff1f");
		} else if (BaseApplication.appFlag == 3) {
			ToastUtils.showToast("\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e...");
		} else if (BaseApplication.appFlag == 4) {
			ToastUtils.showToast("\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u540e...");
		} else if (BaseApplication.appFlag == 1) {
			showLoginDialog("\u68c0\u6d4b\u5230\u60a8\u8fd8\u6ca1\u767b\u5f55\uff0c\u786e\u5b9a\u524d\u5f80\u767b\u5f55\uff1f");
		} else if (BaseApplication.appFlag == 7) {
			showLoginDialog("\u68c0\u6d4b\u5230\u60a8\u5f53\u524d\u8d26\u53f7\u88ab\u8e22\u51fa\uff0c\u786e\u5b9a\u524d\u5f80\u767b\u5f55\uff1f");
		} else if (BaseApplication.appFlag == 8) {
			showLoginDialog("\u68c0\u6d4b\u5230\u60a8\u5f53\u524d\u8d26\u53f7\u88ab\u8e22\u51fa\uff0c\u786e\u5b9a\u524d\u5f80\u767b\u5f55\uff1f");
		} else {
			result = false;
		}
		return result;
	}

	private void showLoginDialog(String message) {
		// Confirm opens LoginActivity, and the second listener does nothing.
		DialogUtils2.showConfirmDialog(this, "\u63d0\u793a\u8bed", message, "\u786e\u5b9a", "\u53d6\u6d88", new DialogUtils2.ConfirmListener() {
			@Override
			public void onConfirm() {
				final Intent intent = new Intent(BaseChatActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		},new DialogUtils2.ConfirmListener() {
			@Override
			public void onConfirm() {

			}
		});
	}

	@Override
	public void finish() {
		// Dismisses the plugin popup and stores the draft before the activity finishes; no draft
		// is written when conversation is null.
		if (pluginPopup != null) {
			pluginPopup.dismiss();
		}
		if (conversation != null) {
			saveDraft();
		}
		super.finish();
	}

	private void saveDraft() {
		Conversation existingConversation = ConversationManager.findConversation(
                conversation.getOwnerId(), conversation.getOppositeId());
		// Empty input: a stored conversation with no content is deleted, and one still marked as a
		// draft with 9999 goes back to content type 1 with its remark cleared.
		if (StringUtils.isEmpty(inputEditText.getText().toString())) {
			if (existingConversation != null) {
				if (StringUtils.isEmpty(existingConversation.getContent())) {
					ConversationManager.deleteConversation(
                            conversation.getOwnerId(),
                            conversation.getOppositeId());
				} else if (existingConversation.getContentType() == 9999) {
					existingConversation.setContentType(1);
					existingConversation.setRemark("");
					ConversationManager.saveConversation(existingConversation,
							false);
				}
			}
		} else {
			// Non-empty input is stored in remark as a JSON object with the key DRAFT_CONTENT
			// under content type 9999; when no conversation is stored yet, a contact card and a
			// new conversation are created. restoreDraft reads the same key back.
			Map<String, Object> items = new HashMap<String, Object>();
			items.put("DRAFT_CONTENT", inputEditText.getText().toString());
			JSONObject jsonObject = new JSONObject(items);

			if (existingConversation != null) {
				existingConversation.setContentType(9999);
				existingConversation.setRemark(jsonObject.toString());
				ConversationManager.saveConversation(existingConversation,
						false);
			} else {
				Vcard contact = new Vcard(conversation.getOwnerId(),
						conversation.getOppositeId(), conversation.getOppositeChatId(),
						conversation.getName(), conversation.getPhotoUrl(), 0,
						conversation.getSex(),
                        VcardManager.resolveVcardType(conversation.getMessageType()),
						"");
				VcardManager.updateVcard(contact);
				final Conversation newConversation = new Conversation(
						conversation.getOwnerId(), conversation.getOppositeId(),
						"", 9999, 
                        DateUtils.getNowTimestamp(0.0), conversation.getMessageType(),
						conversation.getChatType(), jsonObject.toString());
				ConversationManager.saveConversation(newConversation, false);
			}
		}
	}

	private void showPluginPopup() {
		// The window is built only once; setFocusable lets it take input focus while it is open.
		if (pluginPopup == null) {
			View view = View.inflate(this, R.layout.cy, null);
			pluginAlbumButton = (Button) view.findViewById(R.id.wg);
			pluginCameraButton = (Button) view.findViewById(R.id.wh);
			pluginCloseButton = (Button) view.findViewById(R.id.tm);
			pluginPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			pluginPopup.setFocusable(true);
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.wg:
						// Start camera
						cameraFile = FileUtil.openCamera(BaseChatActivity.this,
								voiceDir);
						break;
					case R.id.wh:
						// Album selection
						FileUtil.openAlbum(BaseChatActivity.this);
						break;
					case R.id.tm:
						// close function panel
						pluginPopup.setAnimationStyle(R.anim.a3);
						pluginPopup.dismiss();
						break;
					}
					// Every button, not only close, fades and hides the mask and dismisses the
					// popup after its own action.
					maskView.startAnimation(fadeOutAnimation);
					maskView.setAlpha(0.0f);
					maskView.setVisibility(View.GONE);
					pluginPopup.dismiss();
				}
			};
			pluginAlbumButton.setOnClickListener(clickListener);
			pluginCameraButton.setOnClickListener(clickListener);
			pluginCloseButton.setOnClickListener(clickListener);
		}
		pluginPopup.setAnimationStyle(R.style.ht);
		pluginPopup.showAtLocation(
				findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
		// maskView fades up to alpha 0.65 behind the popup, and setAlpha holds that level after
		// the animation ends.
		maskView.setVisibility(View.VISIBLE);
		maskView.startAnimation(fadeInAnimation);
		maskView.setAlpha(0.65F);
	}

	@Override
	public boolean onLongClick(View view) {
		// Row views carry their list position under tag R.id.t; onMessageLongPress receives
		// messageList rather than the pressed view, and views without the tag are not consumed.
		final Object posObject = view.getTag(R.id.t);
		if (posObject != null) {
			return onMessageLongPress(messageList, (Integer) posObject);
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch (v.getId()) {
		case R.id.fj:
			// The first touch on the input box while locked is used up by handleInputLocked and does
			// not reach the EditText.
			if (!inputEnabled) {
				handleInputLocked();
				handled = true;
			}
			break;
		case R.id.fg:
			// A touch-down on the list closes one thing in priority order: the function panel,
			// else the keyboard, else the image panel. false is returned so the list still
			// scrolls.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !isRecording) {
				if (isFunctionPanelShown) {
					toggleFunctionPanel();
				} else if (inputEditText.hasFocus()) {
					KeyboardUtil.hideKeyboard(this);
					inputEditText.clearFocus();
				} else if (imagePanel.isShown()) {
					imagePanel.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.fr:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any clip that the adapter is playing is stopped before recording starts.
				if (adapter.isMediaPlaying) {
					adapter.stopMediaPlayer();
				}
				startRecord();
				isCancelRecord = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRecording) {
					float offsetY = event.getY() - touchStartY;
					// Dragging more than 50 px above the button's top edge arms cancel, and moving
					// back disarms it; each change swaps the hint text and the icon.
					if (offsetY < -50) {
						isCancelRecord = true;
						recordHintText.setText(getResources().getString(R.string.e5));
						cancelRecordIcon.setVisibility(View.VISIBLE);
						recordAmplitudeIcon.setVisibility(View.GONE);
					} else {
						isCancelRecord = false;
						recordHintText.setText(getResources().getString(R.string.k0));
						cancelRecordIcon.setVisibility(View.GONE);
						recordAmplitudeIcon.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			// A running recorder stops and sends unless cancel is armed; one still starting is
			// marked with stopRequested so that MSG_RECORD_STARTED discards it.
			case MotionEvent.ACTION_UP:
				if (isRecording) {
					stopRecord(!isCancelRecord);
				}
				if (isRecordStarting)
					stopRequested = true;
				break;
			}
			break;
		}
		return handled;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The send button shows while the box holds any text, whitespace included; the send
		// handler trims the text before deciding.
		hasInputText = s.length() > 0;
		if (!hasInputText) {
			sendButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 151 reads the path of cameraFile and 152 reads the Uri from the result intent, and both
		// go through background image preparation. A non-OK result for either returns before
		// onExtraActivityResult, while any other request code goes straight to it.
		switch (requestCode) {
		case 151:
			if (cameraFile != null && resultCode == RESULT_OK) {
				final String imagePath = cameraFile.getPath();
				if (!StringUtils.isEmpty(imagePath)) {
					sendImageMessage("file:///" + imagePath, null, true,
							true, false);
				}
				if (isFunctionPanelShown) {
					toggleFunctionPanel();
				}
			} else {
				return;
			}
			break;
		case 152:
			if (data != null && resultCode == RESULT_OK) {
				Uri imageUri = data.getData();
				if (imageUri != null) {
					sendImageMessage("", imageUri, false, true, false);
				}
				if (isFunctionPanelShown) {
					toggleFunctionPanel();
				}
			} else {
				return;
			}
			break;
		}
		onExtraActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the recording UI at once and prepares MediaRecorder on a new thread, which posts
	 * MSG_RECORD_STARTED or MSG_RECORD_FAILED; isRecordStarting spans that gap so that onTouch can
	 * note a release arriving first. Without an SD card, only a toast is shown.
	 */
	private void startRecord() {
		if (FileUtil.isSdCardAvailable()) {
			isRecordStarting = true;
			recordFile = null;
			mediaRecorder = null;
			recordStartTime = System.currentTimeMillis();
			isRecording = false;
			// Row clicks stay off during recording, and stopRecord turns them back on.
			adapter.setItemClickable(false);
			recordAmplitudeIcon.setVisibility(View.VISIBLE);
			recordingView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					File outputDir = new File(voiceDir);
					boolean recordSuccess = true;
					if (!outputDir.exists())
						outputDir.mkdirs();
					if (outputDir != null) {
						try {
							recordFile = File.createTempFile("Record_", ".mp3",
									outputDir);
							mediaRecorder = new MediaRecorder();
							mediaRecorder
									.setAudioSource(MediaRecorder.AudioSource.MIC);
							mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
							// Microphone input is encoded as AMR narrowband, which the 8000 Hz
							// sampling rate below matches.
							mediaRecorder
									.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							mediaRecorder.setOutputFile(recordFile
									.getAbsolutePath());
							mediaRecorder.setAudioSamplingRate(8000);
							mediaRecorder.prepare();
							mediaRecorder.start();
							// Set only after start returns, so a failed prepare or start leaves it
							// false and the thread posts MSG_RECORD_FAILED.
							isRecording = true;
						} catch (Exception e) {
							LogUtils.logException(e);
							recordSuccess = false;
						}
					} else {
						recordSuccess = false;
					}
					isRecordStarting = false;
			sendEmptyUiMessage(recordSuccess ? MSG_RECORD_STARTED
						: MSG_RECORD_FAILED);
				}
			}).start();
		} else {
			ToastUtils.showToast("SD\u5361\u65e0\u6548\u6216\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
		}
	}

	/**
	 * Resets the recording UI and flags, cancels the 60-second timer, and then stops and releases
	 * the recorder.
	 */
	private void stopRecord(boolean needSend) {
		stopRequested = false;
		isRecording = false;
		talkButton.setText("\u6309\u4f4f \u8bf4\u8bdd");
		recordingView.setVisibility(View.GONE);
		adapter.setItemClickable(true);
		// Whole seconds by integer division: 1999 ms gives 1 and is sent, while 900 ms gives 0 and
		// only shows the R.string.ie toast.
		final int recordDuration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);

		recordTimer.cancel();
		if (recordFile != null && mediaRecorder != null) {
			try {
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				// MediaRecorder.stop throws a RuntimeException when no audio data has been
				// received; that is swallowed, a 100 ms pause follows, and release runs in every
				// case.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ioe) {
				}
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// needSend is false both for a drag-to-cancel and for a release during start-up, and only
		// a toast is shown then.
		if (needSend) {
			if (recordDuration > 0) {
				if (recordFile != null
						&& !StringUtils.isEmpty(recordFile.getPath())) {
					sendVoiceMessage(recordFile.getPath(), recordDuration);
				} else {
					ToastUtils.showToast(R.string.g_);
				}
			} else {
				ToastUtils.showToast(R.string.ie);
			}
		} else {
			ToastUtils.showToast("\u5f55\u97f3\u5df2\u53d6\u6d88");
		}
	}

	/**
	 * getMaxAmplitude returns the peak since the previous call, so each 250 ms tick picks one of
	 * six icons in bands 4000 wide from 12000 upward: a peak of 17500 falls in the band from 16000
	 * to 19999 and shows kz.
	 */
	private void updateAmplitudeIcon() {
		if (mediaRecorder != null) {
			int recordAmplitude = mediaRecorder.getMaxAmplitude();
			if (recordAmplitude < 12000) {
				recordAmplitudeIcon.setImageResource(R.drawable.kx);
			} else if (recordAmplitude >= 12000 && recordAmplitude < 16000) {
				recordAmplitudeIcon.setImageResource(R.drawable.ky);
			} else if (recordAmplitude >= 16000 && recordAmplitude < 20000) {
				recordAmplitudeIcon.setImageResource(R.drawable.kz);
			} else if (recordAmplitude >= 20000 && recordAmplitude < 24000) {
				recordAmplitudeIcon.setImageResource(R.drawable.l0);
			} else if (recordAmplitude >= 24000 && recordAmplitude < 28000) {
				recordAmplitudeIcon.setImageResource(R.drawable.l1);
			} else if (recordAmplitude >= 28000) {
				recordAmplitudeIcon.setImageResource(R.drawable.l2);
			}
		}
	}

	/**
	 * Shows or hides both function panels together and keeps isFunctionPanelShown in step with
	 * them.
	 */
	private void toggleFunctionPanel() {
		if (!isFunctionPanelShown) {
			functionPanelTop.setVisibility(View.VISIBLE);
			functionPanelBottom.setVisibility(View.VISIBLE);
		} else {
			functionPanelTop.setVisibility(View.GONE);
			functionPanelBottom.setVisibility(View.GONE);
		}
		isFunctionPanelShown = !isFunctionPanelShown;
	}

	private void initRefreshLayout() {
		// Only top pulls are enabled, and onRefresh handles them.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.c();
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
	}

	@Override
	public void onLinkClick(View targetView, String url) {
		// Only http and https links open, in WebViewActivity with the url under webViewUrl; any
		// other scheme is ignored.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webViewUrl", url);
			startActivity(intent);
		}
	}

	public boolean isInputEnabled() {
		return this.inputEnabled;
	}

	/**
	 * Subclasses set this; while it is false, onClick and onTouch send input actions to
	 * handleInputLocked instead.
	 */
	public void setInputEnabled(boolean flag) {
		inputEnabled = flag;
	}

	/**
	 * Builds a row of text buttons, one per PopupItem, each tagged with the message under R.id.t
	 * and wired to dismiss the popup and reuse onClick.
	 */
	protected void showMessagePopup(final ChatMessage chatMessage,
			final ArrayList<PopupItem> popupItems) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentView = layoutInflater.inflate(R.layout.bq, null);
		final PopupWindow messagePopup = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout popupContent = (LinearLayout) contentView
				.findViewById(R.id.t6);
		LinearLayout.LayoutParams menuItemParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuItemParams.leftMargin = 1;

		OnClickListener itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				messagePopup.dismiss();
				BaseChatActivity.this.onClick(view);
			}
		};

		int menuItemTextColor = getResources().getColor(android.R.color.white);
		int menuItemPadding = DensityUtils.dpToPx(12);
		for (int itemIndex = 0; itemIndex < popupItems.size(); itemIndex++) {
			PopupItem itemData = popupItems.get(itemIndex);
			TextView menuItem = new TextView(this);
			menuItem.setId(itemData.itemId);
			menuItem.setText(itemData.itemText);
			menuItem.setTextColor(menuItemTextColor);
			menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			menuItem.setPadding(menuItemPadding, menuItemPadding,
					menuItemPadding, menuItemPadding);

			// A single item gets its own background; otherwise the first, middle and last items
			// each get theirs, and every item after the first has a 1 px left margin.
			if (popupItems.size() == 1) {
				menuItem.setBackgroundResource(R.drawable.cd);
			} else if (itemIndex == 0) {
				menuItem.setBackgroundResource(R.drawable.cb);
			} else if (itemIndex == popupItems.size() - 1) {
				menuItem.setBackgroundResource(R.drawable.cc);
				menuItem.setLayoutParams(menuItemParams);
			} else {
				menuItem.setBackgroundResource(R.drawable.ca);
				menuItem.setLayoutParams(menuItemParams);
			}
			menuItem.setTag(R.id.t, chatMessage);
			menuItem.setOnClickListener(itemClickListener);
			popupContent.addView(menuItem);
		}

		messagePopup.setOutsideTouchable(true);
		messagePopup.setBackgroundDrawable(new ColorDrawable(0));
		messagePopup.setAnimationStyle(android.R.style.Animation_Toast);
		// measure(0, 0) uses unspecified specs to get the natural size, which centres the popup on
		// anchorX with its bottom at anchorY: a 200 by 80 px popup with anchor (500, 900) appears
		// at (400, 820).
		messagePopup.getContentView().measure(0, 0);
		int measuredHeight = messagePopup.getContentView().getMeasuredHeight();
		int measuredWidth = messagePopup.getContentView().getMeasuredWidth();
		// messageList must be a ChatListView here, or the cast throws.
		ChatListView chatListView = (ChatListView) messageList;
		messagePopup.showAtLocation(chatListView, 0, chatListView.anchorX
				- measuredWidth / 2, chatListView.anchorY - measuredHeight);
	}

	protected void deleteMessage(final ChatMessage message) {
		boolean isSuccess = false;
		// The list changes only if the stored row was deleted; otherwise it is left alone and a
		// toast is shown.
		if (ChatMessageDao.deleteById(message.getMessageId())) {
			messages.remove(message);
			adapter.notifyDataSetChanged();
			isSuccess = true;
			try {
				// 同步会话列表
				String newContent = " ";
				// The new preview is the newest remaining message of layout type 0 or 1, using the
				// image and voice placeholder texts for content types 3 and 2, or a single space
				// when none remains. Errors while saving it or deleting remotely are swallowed,
				// because the local delete has already succeeded.
				for (int messageIndex = messages.size() - 1; messageIndex >= 0; messageIndex--) {
					ChatMessage itemMessage = messages.get(messageIndex);
					if (itemMessage.getLayoutType() == 0
							|| itemMessage.getLayoutType() == 1) {
						newContent = itemMessage.getMessageContentType() == 3 ? "[\u56fe\u7247]"
								: itemMessage.getMessageContentType() == 2 ? "[\u8bed\u97f3]"
										: itemMessage.getTextContent();
						break;
					}
				}
				final Conversation updateConversation = new Conversation(
						conversation.getOwnerId(), conversation.getOppositeId(),
						conversation.getOppositeChatId(),
						conversation.getName(), conversation.getPhotoUrl(),
						conversation.getSex(), newContent,
						conversation.getTime(), 0,
						conversation.getMessageType(),
						conversation.getChatType(), conversation.getRemark());
				ConversationManager.saveConversation(updateConversation, false);
				// Only messages of layout type 0 are also deleted remotely, by their nim_msg_id.
				if (message.getLayoutType() == 0)
					ImManager.deleteRemoteMessage(message.getNim_msg_id());
			} catch (Exception e) {
			}
		}
		if (!isSuccess) {
			ToastUtils.showToast("\u5220\u9664\u5931\u8d25");
		}
	}

	/**
	 * Shows at most one of the voice, image and emoji panels for the mode button id in arg1; fo
	 * hides all three, since its choices appear in the plugin popup.
	 */
	private void switchPanel(int triggerId) {
		switch (triggerId) {
		case R.id.fm:
			voicePanel.setVisibility(View.VISIBLE);
			imagePanel.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			break;
		case R.id.fn:
			imagePanel.setVisibility(View.VISIBLE);
			voicePanel.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			break;
		case R.id.fo:
			voicePanel.setVisibility(View.GONE);
			imagePanel.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			break;
		case R.id.fp:
			emojiPanel.setVisibility(View.VISIBLE);
			voicePanel.setVisibility(View.GONE);
			imagePanel.setVisibility(View.GONE);
			break;
		}
	}

	private void hideKeyboardIfNeeded(int triggerId) {
		// Every mode except fm hides the keyboard and clears focus from the input box.
		if (triggerId != R.id.fm) {
			KeyboardUtil.hideKeyboard(this);
			inputEditText.clearFocus();
		}
	}

	private void selectToggleButton(ImageButton selectedButton) {
		for (ImageButton toggleBtn : toggleBtns) {
			if (selectedButton == toggleBtn) {
				toggleBtn.setSelected(true);
			} else {
				toggleBtn.setSelected(false);
			}
		}
	}

	/**
	 * Ignores intents without a ChatMessage extra and messages whose owner, message type or
	 * opposite id differ from this conversation, so traffic for other chats leaves this list
	 * untouched.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, android.content.Intent intent) {
	        final Serializable dataObj = intent
	                .getSerializableExtra(ChatExtras.EXTRA_MESSAGE);

	        if (dataObj == null)
	            return;

	        final ChatMessage incomingMessage = (ChatMessage) dataObj;
	        if (incomingMessage.getOwnerId().equals(conversation.getOwnerId())
	                && incomingMessage.getMessageType() == conversation.getMessageType()
	                && incomingMessage.getOppositeId().equals(
	                        conversation.getOppositeId())) {
	            switch (intent.getAction()) {
	            case "ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED":
	                try {
	                    // An incoming message is appended and shown; any exception is logged so
	                    // that one bad message does not escape the receiver.
	                    messages.add(incomingMessage);
	                    adapter.notifyDataSetChanged();
	                    sendEmptyUiMessage(MSG_SCROLL_BOTTOM);
	                    onNewMessageArrived(incomingMessage);
	                } catch (Exception e) {
	                    LogUtils.logException(e);
	                }
	                break;
	            case "ACTION_XMPP_MSG_SEND_FINISH":
	                // Send results update the row with the matching id and are then passed on to
	                // the subclass.
	                updateMessageState(incomingMessage);
	                onMessageSendFinished(incomingMessage);
	                break;
	            case "ACTION_XMPP_MSG_RESEND_FINISH":
	                updateMessageState(incomingMessage);
	                if (!intent.getBooleanExtra(ChatExtras.EXTRA_RESEND_SUCCESS,
	                        false)) {
	                    ToastUtils.showToast("\u6d88\u606f\u91cd\u53d1\u5931\u8d25");
	                }
	                break;
	            }
	        }
	    }
	};
}
