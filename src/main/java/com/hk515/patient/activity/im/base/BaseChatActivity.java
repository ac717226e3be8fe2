/*
 * Provides the shared chat screen that concrete chat activities extend. It reads a Conversation
 * from the launching intent, loads the latest 20 stored messages into the messages list behind
 * ChatListAdapter, and lets the user send text, picture and voice messages through ChatImManager
 * and ChatSender. Send results and new messages come back through a local broadcast receiver,
 * which appends arriving messages and refreshes send states. Image compression and recorder start
 * run on plain threads and report back to handleUiMessage through message codes. Subclasses fill
 * in the abstract hooks and must call setInputEnabled(true) before any send or tool action is
 * allowed, and text typed but not sent is stored as a draft on finish and restored on the next
 * open.
 */
package com.hk515.patient.activity.im.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup;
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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.TextViewFixTouchConsume;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天界面基类
 */
public abstract class BaseChatActivity extends BaseActivity implements
        TextWatcher, OnClickListener,OnLongClickListener, OnTouchListener,
        SwipyRefreshLayout.OnRefreshListener, TextViewFixTouchConsume.OnUrlClickListener {

    /**
     * 是否处在当前聊天会话中
     */
    public static boolean isChatVisible = false;

    /**
     * 当前聊天会话的消息类型
     */
    public static int currentMessageType = 0;

    /**
     * 当前聊天会话的对方Id
     */
    public static String currentOppositeId = "";
    /**
     * Found in initViews; its back action is replaced by initBackButton.
     */
    protected TitleBar titleBar;

    /**
     * Message codes handled by handleUiMessage: loadMessagesWhat carries a list of messages to
     * append, toolPanelWhat carries a tool button id in arg1, and the record codes report how the
     * recorder thread ended.
     */
    private final int loadMessagesWhat = 301;
    private final int toolPanelWhat = 776;
    private final int hidePanelWhat = 777;
    protected final int scrollToBottomWhat = 778;
    /**
     * Posted by PathResolveTask after image compression; arg1 1001 with a non-empty path in obj
     * leads to a real picture send, anything else to a picture message with an empty path.
     */
    private final int fileSendWhat = 781;// 图片处理结果
    private final int recordStartWhat = 779;// 录音
    private final int recordFailWhat = 780;

    /**
     * Per-conversation directory from ChatImManager.buildChatFilePath, used for voice recordings,
     * camera output and compressed images; stays empty if loadConversation fails before it is set.
     */
    private String recordDir = "";
    /**
     * Backing list shared with ChatListAdapter, oldest first: paging in onRefresh prepends older
     * messages and every send or arrival appends; each change is followed by notifyDataSetChanged.
     */
    protected ArrayList<ChatMessage> messages = new ArrayList<>();

    // 拍照或图片
    private File pickedFile;

    /**
     * False until a subclass calls setInputEnabled(true); while false every tool, send and resend
     * action calls handleInputLocked instead, and touches on the input field are consumed.
     */
    private boolean inputEnabled = false;
    /**
     * Mirrors whether toolPanelTop and toolPanelBottom are shown; only toggleToolPanel flips it,
     * which keeps flag and views in step.
     */
    private boolean toolPanelOpen = false;// 当前功能操作面板是否打开

    /**
     * Read from the intent extra EXTRA_DATA; when it cannot be read the activity is finished and
     * onCreate stops before building the screen.
     */
    protected Conversation conversation;
    /**
     * One task instance reused for every picture; prepare overwrites its fields just before each
     * new thread is started.
     */
    private PathResolveTask sendTask = new PathResolveTask();

    /**
     * Set from R.string.ah in initChatSession.
     */
    protected String chatTitle = "";// 聊天界面标题
    protected ChatListAdapter chatAdapter;// 聊天列表Adapter
    protected ListView messageList;// 聊天消息列表
    protected SwipyRefreshLayout refreshLayout;
    protected LinearLayout toolPanelTop;
    protected LinearLayout toolPanelBottom;
    protected View overlayView;

    protected Button sendButton;
    protected Button holdToTalkButton;
    protected ImageButton voiceToolButton;
    protected ImageButton photoToolButton;
    protected ImageButton cameraToolButton;
    protected ImageButton locationToolButton;
    protected EditText inputEdit;

    /**
     * switchPanel shows at most one of the photo, location and voice panels for each tool button.
     */
    protected RelativeLayout panelPhoto;
    protected LinearLayout panelLocation;
    protected LinearLayout panelExtra;
    protected LinearLayout panelVoice;

    private List<ImageButton> toolButtons;
    protected TextView nicknameText;
    protected View recordingPanel;
    protected ImageView voiceLevelIcon;
    protected TextView recordHintText;
    /**
     * True while the recorder thread is still starting; a finger lifted in that window sets
     * recordStopPending so the start result is turned into a cancel.
     */
    private boolean recordStarting = false;// 是否录音开始
    /**
     * Read once when recordStartWhat arrives and cleared by stopRecording.
     */
    private boolean recordStopPending = false; //是否录音停止等待
    /**
     * Created on the recorder thread, sampled by updateRecordLevel on timer ticks and released in
     * stopRecording.
     */
    private MediaRecorder mediaRecorder;
    private File recordFile;// 录音文件
    /**
     * Time in ms of the press that began the recording; stopRecording derives the duration from
     * it.
     */
    private long recordStartTime = 0;
    /**
     * True only between a successful MediaRecorder.start on the worker thread and stopRecording;
     * clicks, list taps and slide tracking check it.
     */
    private boolean recording = false;

    private ImageView slideUpIcon;
    /**
     * 60000 ms cap on one voice recording; the timer's onFinish then stops and sends it.
     */
    private static final int TIME_OUT = 1 * 60 * 1000;// 60秒钟超时
    /**
     * With the 60 s cap this gives up to 240 volume updates per recording.
     */
    private static final long INTERVAL = 250;// 250毫秒刷新一次录音音量

    /**
     * Created on first use by showToolPopup and dismissed in finish if still showing.
     */
    private PopupWindow toolPopup;
    private Button popupPickButton;
    private Button popupCaptureButton;
    private Button popupCancelButton;
    /**
     * Dims the screen behind the picture popup; shown at alpha 0.65 and hidden again by every
     * popup button and by outside touches.
     */
    private View maskView;

    /**
     * Fade animations for maskView, built in initChatSession between alpha 0 and 0.65.
     */
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    protected View tipDismissView;
    protected RelativeLayout tipLayout;
    /**
     * Never assigned in this class, so the slide offset in onTouch is measured from 0, the top
     * edge of the hold-to-talk button in its own coordinates.
     */
    private float touchStartY = 0.0f;
    /**
     * Set during ACTION_MOVE when the finger is more than 50 px above the button; decides whether
     * lifting the finger sends or discards the recording.
     */
    private boolean slideUp = false;
    private boolean inputNotEmpty = false;

    /**
     * Started only once the recorder is really running (recordStartWhat) and cancelled in
     * stopRecording; each tick samples the microphone level.
     */
    private CountDownTimer recordTimer = new CountDownTimer(TIME_OUT, INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateRecordLevel();
        }

        @Override
        public void onFinish() {
            // Reaching the time cap counts as a normal release, so the recording is sent.
            stopRecording(true);
        }
    };
    protected ImageButton emojiButton;
    protected ImageButton moreButton;

    /**
     * 自定义菜单项
     */
    public class MessageMenuItem {
        /**
         * Used as the view id of the menu TextView, so onClick and onExtraClick receive it through
         * v.getId().
         */
        public int menuId = 0;
        public String menuText = "";

        public MessageMenuItem(int aMenuId, String aMenuText) {
            this.menuId = aMenuId;
            this.menuText = aMenuText;
        }
    }


    /**
     * Looks up the fixed views of the chat layout and makes this activity their click, touch and
     * text listener; it runs again on each onNewIntent through initChatSession. toolPanelTop and
     * toolPanelBottom are not assigned here and must be set before toggleToolPanel runs.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.ck);
        toolButtons = new ArrayList<ImageButton>();
        messageList = (ListView) findViewById(R.id.fg);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        holdToTalkButton = (Button) findViewById(R.id.fr);
        inputEdit = (EditText) findViewById(R.id.fj);
        nicknameText = (TextView) findViewById(R.id.fd);
        tipDismissView = findViewById(R.id.fe);
        tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
        recordingPanel = findViewById(R.id.g4);
        voiceLevelIcon = (ImageView) findViewById(R.id.g5);
        recordHintText = (TextView) findViewById(R.id.g7);

        overlayView = findViewById(R.id.fh);

        sendButton = (Button) findViewById(R.id.fk);
        voiceToolButton = (ImageButton) findViewById(R.id.fm);
        photoToolButton = (ImageButton) findViewById(R.id.fn);
        cameraToolButton = (ImageButton) findViewById(R.id.fo);
        locationToolButton = (ImageButton) findViewById(R.id.fp);

        panelPhoto = (RelativeLayout) findViewById(R.id.fq);
        panelLocation = (LinearLayout) findViewById(R.id.fs);
        panelExtra = (LinearLayout) findViewById(R.id.fz);
        panelVoice = (LinearLayout) findViewById(R.id.fi);

        slideUpIcon = (ImageView) findViewById(R.id.g6);
        maskView = findViewById(R.id.g8);

        // Only these four buttons take part in the single-selection highlight of selectToolButton.
        toolButtons.add(voiceToolButton);
        toolButtons.add(photoToolButton);
        toolButtons.add(cameraToolButton);
        toolButtons.add(locationToolButton);

        AppUtil.setOnClickListenersArray(this, new View[]{voiceToolButton, sendButton, photoToolButton, cameraToolButton, locationToolButton, tipDismissView});
        // Touches on the list, the input field and the hold-to-talk button all go to onTouch,
        // which tells them apart by view id.
        AppUtil.setOnTouchListeners(this, new View[]{messageList, inputEdit, holdToTalkButton});
        AppUtil.setOnClickListenersArray(this, new View[]{});
        AppUtil.setOnClickListenersByActivityIds(this, this, new int[]{});

        // afterTextChanged then shows the send button only while the field holds text.
        inputEdit.addTextChangedListener(this);
        initBackButton();
    }

    /**
     * The title bar back button switches to fragment index 2 and closes every activity tracked by
     * SysApplication, the same steps onKeyDown takes for the back key.
     */
    protected void initBackButton() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(2);
                SysApplication.getInstance().finishAll();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed to super afterwards, so the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            switchFragment(2);
            SysApplication.getInstance().finishAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Publishes the open chat in the static fields only when a conversation was loaded; onPause
     * clears them, so they describe the chat currently in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            BaseChatActivity.isChatVisible = true;
            BaseChatActivity.currentOppositeId = conversation.getOppositeId();
            BaseChatActivity.currentMessageType = conversation.getMessageType();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseChatActivity.isChatVisible = false;
        BaseChatActivity.currentOppositeId = "";
        // -1, not the initial 0, marks that no chat is in the foreground.
        BaseChatActivity.currentMessageType = -1;
    }

    /**
     * Dispatches the codes above after BaseActivity's own handling, then always passes the same
     * message to onExtraUiMessage, so subclasses also see the base codes.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case loadMessagesWhat:
                if (msg.obj != null) {
                    // The list comes from EXTRA_ABOUT_TO_SEND_MESSAGE in initChatSession; each
                    // entry is shown and then handed to ChatSender like a freshly composed
                    // message.
                    ArrayList<ChatMessage> tempMessages = (ArrayList<ChatMessage>) msg.obj;
                    for (ChatMessage msgFromDb : tempMessages) {
                        messages.add(msgFromDb);
                        broadcastSendFinish(msgFromDb);
                    }
                    chatAdapter.notifyDataSetChanged();
                    sendEmptyUiMessage(scrollToBottomWhat);

                    // The conversation preview is built from the first entry of the list, taking
                    // chat id and remark from the current conversation.
                    ChatMessage lastMessage = tempMessages.get(0);
                    Conversation conservationTemp = new Conversation(lastMessage.getOwnerId(), lastMessage.getOppositeId(), conversation.getOppositeChatId(), lastMessage.getOppositeName(), "", 0,
                            lastMessage.getTextContent(), lastMessage.getTimestamp(), 0, lastMessage.getMessageType(), lastMessage.getChatType(), conversation.getRemark());

                    ConversationStore.saveConversation(conservationTemp, false);
                    broadcastConversationSent(conservationTemp);
                }
                break;
            // 显示工具栏或者隐藏面板
            case toolPanelWhat:
                // arg1 holds the id of the tool button clicked; see the delayed message built in
                // onClick.
                switchPanel(msg.arg1);
                break;
            case hidePanelWhat:
                toggleToolPanel();
                break;
            // 滚动列表到底部
            case scrollToBottomWhat:
                messageList.setSelection(messageList.getBottom());
                break;
            // 开始录音
            case recordStartWhat:
                // The finger was lifted while the recorder was still starting, so the recording
                // just begun is discarded without sending.
                if (recordStopPending) {
                    stopRecording(false);
                } else {
                    // The timer and hint are started only when the worker thread really started
                    // the recorder.
                    if (recording) {
                        holdToTalkButton.setText("");
                        recordHintText.setText(getResources().getString(R.string.k0));
                        voiceLevelIcon.setVisibility(View.VISIBLE);
                        recordTimer.start();
                    }
                }
                break;
            // 录音失败
            case recordFailWhat:
                stopRecording(false);
                break;
            case fileSendWhat:
                // Compression succeeded: send the compressed file. Otherwise a picture message
                // with an empty path and isRan true is added to the list but not handed to
                // ChatSender.
                if (msg.arg1 == 1001 && msg .obj != null && !StringUtils.isEmpty(msg .obj.toString())) {
                    String pathTemp = msg .obj.toString();
                    sendPictureMessage(pathTemp, null, false, false, false);
                } else {
                    sendPictureMessage("", null, false, false, true);
                }

                break;
            default:
                break;
        }
        onExtraUiMessage(msg);
    }

    /**
     * 刷新消息发送状态
     */
    protected void refreshMessage(ChatMessage message) {
        // Copies only the send state of a broadcast message onto the entry with the same message
        // id, searching from the newest end and stopping at the first match; unknown ids change
        // nothing.
        if (messages != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage temp = messages.get(i);
                if (message.getMessageId() == temp.getMessageId()) {
                    temp.setSendState(message.getSendState());
                    refreshMessageItem(temp);
                    break;
                }
            }
        }
    }

    /**
     * 刷新消息Item through adapter.setSendState
     */
    protected void refreshMessageItem(ChatMessage message) {
        // Content type 4 messages, the kind sendCustomMessage builds, are skipped, and a row is
        // updated in place only when it is on screen. Example: with one header view and visible
        // positions 5 to 12, message indexes 4 to 11 are visible and index 6 maps to child 2.
        if (message.getMessageContentType() != 4) {
            int pos = messages.indexOf(message);
            int first_visible = messageList.getFirstVisiblePosition()
                    - messageList.getHeaderViewsCount();
            int last_visible = messageList.getLastVisiblePosition()
                    - messageList.getHeaderViewsCount();
            if (pos >= first_visible && pos <= last_visible) {
                View v = messageList.getChildAt(pos - first_visible);
                // Rows whose tag is not a ChatListAdapter.BaseHolder are left untouched.
                if (v.getTag() != null && v.getTag() instanceof ChatListAdapter.BaseHolder) {
                    chatAdapter.setSendState(message, (ChatListAdapter.BaseHolder) v.getTag(), pos);
                }
            }
        }
    }


    /**
     * Used for each queued message in loadMessagesWhat; hands it to ChatSender with the
     * send-finish action, as notifySendFinish does.
     */
    private void broadcastSendFinish(ChatMessage chatMessageSended) {
        ChatSender.getInstance().send(conversation.getOppositeChatId(), chatMessageSended ,"ACTION_XMPP_MSG_SEND_FINISH");
    }

    /**
     * @param addToScreen 是否加入当前显示列表
     */
    protected void sendCustomMessage(String sysType, String retryArgs, boolean addToScreen) {
        // Builds a content type 4 message with sysType as text and retryArgs as remark and sends
        // it as JSON through ChatImManager.sendMessage, not through ChatSender; the conversation
        // preview is not updated. Stops silently when checkLoginState intercepts.
        if (checkLoginState()) {
            return;
        }
        ChatMessage testMsg = ChatImManager.createChatMessage(conversation);
        testMsg.setMessageContentType(4);
        testMsg.setTextContent(sysType);
        testMsg.setRemark(retryArgs);
        if (addToScreen) {
            messages.add(testMsg);
            chatAdapter.notifyDataSetChanged();
            // A zero delay still posts the scroll behind the current UI work rather than running
            // it inline.
            sendEmptyUiMessageDelayed(scrollToBottomWhat, 0);
        }
        JSONObject jObject = ChatImManager.buildMessageJson(testMsg, conversation.getOppositeChatId());
        ChatImManager.sendMessage(conversation.getOppositeChatId(), jObject.toString(), null, testMsg, 0);
    }

    /**
     * Closes the chat if the user is no longer logged in on return; super.onRestart runs either
     * way.
     */
    @Override
    protected void onRestart() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            finish();
        }
        super.onRestart();
    }

    /**
     * Order matters: login check, then layout, then conversation; without a conversation the
     * method returns before views, adapter and receiver exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LoginManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.a6);
        loadConversation();
        if (conversation == null) {
            return;
        }
        initChatSession();
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED");
        filter.addAction("ACTION_XMPP_MSG_SEND_FINISH");
        filter.addAction("ACTION_XMPP_MSG_RESEND_FINISH");
        // Registered on the application's LocalBroadcastManager and removed in onDestroy;
        // onReceive keeps only broadcasts for this conversation.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(sendReceiver, filter);
    }

    /**
     * 聊天消息广播接收器
     */
    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops intents without a ChatMessage and messages whose owner id, message type or
            // opposite id differ from the current conversation field.
            Serializable msgObj = intent.getSerializableExtra(BroadcastKeys.CHAT_MESSAGE_ACTION);
            if (msgObj != null) {
                final ChatMessage tempMessage = (ChatMessage) msgObj;
                if (tempMessage.getOwnerId().equals(conversation.getOwnerId())
                        && tempMessage.getMessageType() == conversation.getMessageType()
                        && tempMessage.getOppositeId().equals(conversation.getOppositeId())) {
                    switch (intent.getAction()) {
                        case "ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED":
                            try {
                                /**
                                 * 当前消息应来自当前聊天的用户
                                 * 并把消息添加到list，并重新绑定消息数据源
                                 * 界面Activity onMessageReceived方法
                                 */
                                messages.add(tempMessage);
                                chatAdapter.notifyDataSetChanged();
                                sendEmptyUiMessage(scrollToBottomWhat);
                                onMessageReceived(tempMessage);
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                            }
                            break;
                        // A send finished: the list entry's send state is refreshed, then the
                        // subclass hook runs.
                        case "ACTION_XMPP_MSG_SEND_FINISH":
                            refreshMessage(tempMessage);
                            onExtraMessageSent(tempMessage);
                            break;
                        case "ACTION_XMPP_MSG_RESEND_FINISH":
                            refreshMessage(tempMessage);
                            // The state is refreshed whatever the outcome; the toast appears when
                            // SEND_STATE_EXTRA is false or missing.
                            if (!intent.getBooleanExtra(BroadcastKeys.SEND_STATE_EXTRA, false)) {
                                ToastUtils.show("消息重发失败");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(sendReceiver);
    }

    /**
     * 初始化聊天会话界面
     */
    private void initChatSession() {
        /**登录IM**/
        if (LoginManager.getInstance().getUser() == null || StringUtils.isEmpty(LoginManager.getInstance().getUser().getAccid()) || StringUtils.isEmpty(LoginManager.getInstance().getUser().getImToken())) {
            // Without a user or IM credentials the login screen is opened while the setup below
            // goes on.
            startActivity(new Intent(this, LoginActivity.class));
        }
        chatTitle = getResources().getString(R.string.ah);
        // Posting these rather than appending them here defers them until the handler runs, by
        // which point loadRecentMessages and initAdapter below have filled the list and created
        // chatAdapter.
        final Object messagesToSend = getIntent().getSerializableExtra("EXTRA_ABOUT_TO_SEND_MESSAGE");
        if (messagesToSend != null) {
            // 待发送列表消息需要添加到消息列表底部
            AppUtil.sendDelayedMessage(mUiHandler, loadMessagesWhat, true, (ArrayList) messagesToSend, 0);
        }
        initViews();
        // Marks the conversation read for the logged-in user.
        ConversationStore.markAsRead(conversation.getOppositeId(), LoginManager.getInstance().getUser().getUserID());
        // 在自己聊界面，清掉自己通知栏显示的信息
        if (ChatImManager.currentConversation != null) {
            // When ChatImManager.currentConversation is this same chat for the same owner,
            // notification 998 is cancelled and the field cleared.
            if (ChatImManager.currentConversation.getOwnerId().equals(LoginManager.getInstance().getUser().getUserID())
                    && ChatImManager.currentConversation.getOppositeId().equals(conversation.getOppositeId())) {
                NotificationManager nManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                nManager.cancel(998);

                ChatImManager.currentConversation = null;
            }
        }
        // Clearing here keeps a rerun from onNewIntent from stacking a second copy of the history
        // on the first.
        if (messages != null) {
            if (messages.size() > 0) {
                messages.clear();
            }
        }

        // Subclass hooks run after the fixed views exist but before history is loaded and
        // chatAdapter is created, so they cannot rely on chatAdapter yet.
        initExtraViews();
        initRefresh();
        initExtraData();
        initExtraListeners();
        restoreDraft();
        loadRecentMessages();
        initAdapter();
        // Scrolls to the end shortly after the adapter has been set.
        sendEmptyUiMessageDelayed(scrollToBottomWhat, 50);

        // Fade between transparent and 0.65 alpha for the mask behind the picture popup, both
        // using the platform short animation time.
        showAnimation = new AlphaAnimation(0.0f, 0.65f);
        hideAnimation = new AlphaAnimation(0.65f, 0.0f);
        showAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        hideAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * Reuses this activity for a new chat intent: the conversation is reloaded and the full
     * session setup, including initViews and the history load, runs again. The receiver is not
     * registered again; it keeps filtering against the conversation field, which now holds the new
     * chat.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadConversation();
        initChatSession();
    }

    /**
     * 还原上次编辑的文本内容
     */
    private void restoreDraft() {
        // Only a conversation with content type 9999, the value saveDraft writes, holds a draft,
        // stored under DRAFT_CONTENT in the remark JSON. A missing key gives an empty string and
        // leaves the field as is; invalid JSON is ignored.
        if (conversation.getContentType() == 9999) {
            String content = "";
            try {
                content = new JSONObject(conversation.getRemark()).optString("DRAFT_CONTENT");
                if (!StringUtils.isEmpty(content)) {
                    inputEdit.setText(content);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 取聊天记录并添加到消息列表
     */
    protected void loadRecentMessages() {
        // Newest page of 20 messages at offset 0 for the logged-in user and this opposite id;
        // onRefresh continues from the current list size.
        ArrayList<ChatMessage> messagesTemp = ChatMessageDao.queryMessages(LoginManager.getInstance().getUser().getUserID(), conversation.getOppositeId(), 0, 20);
        if (messagesTemp != null) {
            messages.addAll(messagesTemp);
            int messageSize = messagesTemp.size();
            for (int i = 0; i < messageSize; i++) {
                ChatMessage messageTemp = messagesTemp.get(i);
                // Messages still listed in ChatSender.pendingMessageIds are given send state 1; id
                // 0 never matches.
                if (messageTemp.getMessageId() != 0 && ChatSender.getInstance().pendingMessageIds.contains(messageTemp.getMessageId())) {
                    messageTemp.setSendState(1);
                }
            }
        }
    }

    /**
     * 初始化适配器
     */
    protected void initAdapter() {
        // Created last in initChatSession; broadcast and UI handling that touches chatAdapter
        // depends on it existing.
        chatAdapter = new ChatListAdapter(BaseChatActivity.this, messages, this, this);
        chatAdapter.setUrlClickListener(this);
        chatAdapter.setMyPhotoUrl(LoginManager.getInstance().getUser().getAvatarUrl());
        messageList.setAdapter(chatAdapter);
    }

    /**
     * Any exception while reading the extra, building the file path or checking the vcard finishes
     * the activity.
     */
    private void loadConversation() {
        // 取Conversation对象
        try {
            conversation = (Conversation) getIntent().getSerializableExtra("EXTRA_DATA");
            recordDir = ChatImManager.buildChatFilePath(conversation.getMessageType(), conversation.getChatType(), conversation.getOppositeId());
            ensureVcard();
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Inserts a contact card from the conversation's name, photo and sex only when none exists for
     * this owner and opposite id, so repeat opens leave stored data alone.
     */
    private void ensureVcard() {
        if (VcardDao.queryVcard(conversation.getOwnerId(), conversation.getOppositeId()) == null) {
            VcardDao.insertVcard(new Vcard(conversation.getOwnerId(), conversation.getOppositeId(), conversation.getOppositeChatId(), conversation.getName(),
                    conversation.getPhotoUrl(), 0, conversation.getSex(), VcardDao.resolveStatus(conversation.getMessageType(), conversation.getChatType()), ""));
        }
    }

    /**
     * Called from initChatSession after initExtraViews and initRefresh, before the draft and
     * history are loaded.
     */
    protected abstract void initExtraData();

    /**
     * First of the setup hooks, called right after initViews, so the fixed views are available.
     */
    protected abstract void initExtraViews();

    /**
     * Called after initExtraData and before restoreDraft.
     */
    protected abstract void initExtraListeners();

    /**
     * Receives every UI message after the base switch, including the base codes.
     */
    protected abstract void onExtraUiMessage(Message msg);

    /**
     * Called whenever an action is refused because inputEnabled is false.
     */
    protected abstract void handleInputLocked();

    /**
     * Optional hook, called after an arriving message is appended and the scroll posted;
     * exceptions from it are logged by the receiver.
     */
    protected void onMessageReceived(ChatMessage msg) {
    }

    /**
     * Called after each send-finish broadcast for this conversation has refreshed the list.
     */
    protected abstract void onExtraMessageSent(ChatMessage msg);

    /**
     * 发送消息
     */
    protected void notifySendFinish(ChatMessage message) {
        // Hands a newly created message to ChatSender with the send-finish action.
        ChatSender.getInstance().send(conversation.getOppositeChatId(), message, "ACTION_XMPP_MSG_SEND_FINISH");
    }

    /**
     * 发送文本消息
     *
     * @param textContent
     */
    protected void sendTextMessage(String textContent) {
        // Adds a content type 1 message to the list, saves and broadcasts a conversation copy
        // whose preview holds the text and time, then hands the message to ChatSender. Callers
        // check the login state and reject empty input first.
        ChatMessage textMessage = ChatImManager.createChatMessage(conversation);
        textMessage.setMessageContentType(1);
        textMessage.setTextContent(textContent);

        messages.add(textMessage);
        chatAdapter.notifyDataSetChanged();

        Conversation tempConversation = conversation.clone();
        tempConversation.setContent(textMessage.getTextContent());
        tempConversation.setTime(textMessage.getTimestamp());
        ConversationStore.saveConversation(tempConversation, false);
        broadcastConversationSent(tempConversation);

        sendEmptyUiMessage(scrollToBottomWhat);
        notifySendFinish(textMessage);
    }

    /**
     * 发送图片消息
     */
    protected void sendPictureMessage(String curPath, Uri curUri, boolean fromCamera, boolean selectPicture,boolean isRan) {
        // With isRan false and selectPicture true, the camera and gallery results, it only starts
        // compression on a thread and returns; fileSendWhat later calls back with selectPicture
        // false to add and send the message. isRan true adds the message without handing it to
        // ChatSender, and send state 2 is set only when selectPicture and isRan are both true.
        boolean waitToSend = false;
        String targetPath = curPath;
        if (!isRan) {
            waitToSend = true;
            if (selectPicture) {
                sendTask.prepare(fromCamera, curPath, curUri, fileSendWhat);//前处理
                new Thread(sendTask).start();
                return;
            } else {
                targetPath = curPath;
            }

        }
        ChatMessage pictureMessage = ChatImManager.createChatMessage(conversation);
        pictureMessage.setMessageContentType(3);
        pictureMessage.setMaxPictureLocalPath(targetPath);

        // Size is read from targetPath, which is empty in the isRan case.
        pictureMessage.setPictureSize(ChatImManager.getImageSize(targetPath));
        if (selectPicture && !waitToSend) {
            pictureMessage.setSendState(2);
        }
        pictureMessage.setTextContent("");
        messages.add(pictureMessage);
        chatAdapter.notifyDataSetChanged();
        if (waitToSend) {
            notifySendFinish(pictureMessage);
        }
        Conversation tempConversation = conversation.clone();
        // Picture messages leave the preview content empty.
        tempConversation.setContent("");
        tempConversation.setTime(pictureMessage.getTimestamp());
        ConversationStore.saveConversation(tempConversation, false);
        broadcastConversationSent(tempConversation);
        sendEmptyUiMessageDelayed(scrollToBottomWhat, 0);
    }

    /**
     * 发送语音消息
     */
    protected void sendVoiceMessage(String voiceDataLocalPath, int durationTime) {
        // Same flow as sendTextMessage with content type 2, the recorded file path and the
        // duration in whole seconds; the preview content is empty.
        ChatMessage voiceMessage = ChatImManager.createChatMessage(conversation);
        voiceMessage.setMessageContentType(2);
        voiceMessage.setVoiceDuration(durationTime);
        voiceMessage.setVoiceDataLocalPath(voiceDataLocalPath);
        voiceMessage.setTextContent("");

        messages.add(voiceMessage);
        chatAdapter.notifyDataSetChanged();

        Conversation tempConversation = conversation.clone();
        tempConversation.setContent("");
        tempConversation.setTime(voiceMessage.getTimestamp());
        ConversationStore.saveConversation(tempConversation, false);
        broadcastConversationSent(tempConversation);

        sendEmptyUiMessage(scrollToBottomWhat);
        notifySendFinish(voiceMessage);
    }

    /**
     * Used by the resend action in onClick; passes the chosen message to ChatSender with the
     * resend-finish action.
     */
    private void broadcastResendFinish(ChatMessage chatMessage) {
        ChatSender.getInstance().send(conversation.getOppositeChatId(),
                chatMessage,"ACTION_XMPP_MSG_RESEND_FINISH");
    }

    /**
     * 广播发会话更新消息
     *
     * @param conversationSent
     */
    protected void broadcastConversationSent(Conversation conversationSent) {
        // Tells local receivers of ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED about the updated
        // conversation, carried under LIST_MESSAGE_ACTION.
        Intent intent = new Intent();
        intent.setAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED");
        intent.putExtra(BroadcastKeys.LIST_MESSAGE_ACTION, conversationSent);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Only the TOP direction set in initRefresh loads anything: the next 20 older messages at
     * offset messages.size() go to the front of the list. Example: with 20 rows shown the query is
     * offset 20, count 20; an empty page shows a toast, and the spinner is stopped in both cases.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:// 加载更早的消息
                ArrayList<ChatMessage> pagedLocalMessages = ChatMessageDao.queryMessages(LoginManager.getInstance().getUser().getUserID(), conversation.getOppositeId(), messages.size(), 20);

                if (pagedLocalMessages != null && pagedLocalMessages.size() > 0) {
                    messages.addAll(0, pagedLocalMessages);
                    chatAdapter.notifyDataSetChanged();
                } else {
                   ToastUtils.show("没有更多数据了");
                }
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Base click handling for tool buttons, send, resend, tip and the direct camera and gallery
     * views; onExtraClick runs afterwards.
     */
    @Override
    public void onClick(View v) {
        // While recording every click is ignored, including the subclass hook.
        if (recording) {
            return;
        }
        Message delayedMessage = null;
        switch (v.getId()) {
            // Voice tool: the keyboard stays and the panel switch is not delayed.
            case R.id.fm:
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }
                    KeyboardUtils.showKeyboard(this, inputEdit);
                    sendButton.setVisibility(View.VISIBLE);
                    hideKeyboardForButton(R.id.fm);
                    delayedMessage = mUiHandler.obtainMessage(toolPanelWhat, R.id.fm, 0);
                    selectToolButton(voiceToolButton);
                } else {
                    handleInputLocked();
                }
                break;
            // 发送
            case R.id.fk:
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }
                    // Text is sent only when launchFlags is 6; other values not caught by
                    // checkLoginState leave the click without effect.
                    if (BaseApplication.launchFlags == 6) {
                        String content = inputEdit.getText().toString().trim();
                        if (!StringUtils.isEmpty(content)) {
                            inputEdit.setText("");
                            sendTextMessage(content);
                        } else {
                            ToastUtils.show("请输入要发送的内容");
                        }
                    }
                } else {
                    handleInputLocked();
                }
                break;
            // 功能
            case R.id.fn:
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }
                    hideKeyboardForButton(R.id.fn);
                    delayedMessage = mUiHandler.obtainMessage(toolPanelWhat, R.id.fn, 0);
                    selectToolButton(photoToolButton);
                } else {
                    handleInputLocked();
                }
                break;
            // 拍照或相册
            case R.id.fo:
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }

                    hideKeyboardForButton(R.id.fo);
                    delayedMessage = mUiHandler.obtainMessage(toolPanelWhat, R.id.fo, 0);
                    // Opens the camera and gallery popup and also switches panels after 300 ms,
                    // which hides all three panels for this id.
                    showToolPopup();
                    selectToolButton(cameraToolButton);
                } else {
                    handleInputLocked();
                }
                break;
            case R.id.fp:
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }
                    hideKeyboardForButton(R.id.fp);
                    delayedMessage = mUiHandler.obtainMessage(toolPanelWhat, R.id.fp, 0);
                    selectToolButton(locationToolButton);
                } else {
                    handleInputLocked();
                }
                break;
            case R.id.fe:
                tipLayout.setVisibility(View.GONE);
                break;
            case R.id.wf:
                // The resend control carries a row position in tag R.id.t; the resend goes out
                // only when launchFlags is 6.
                Object objTemp = v.getTag(R.id.t);
                if (objTemp != null) {
                    if (isInputEnabled()) {
                        if (checkLoginState()) {
                            return;
                        }
                        if (BaseApplication.launchFlags == 6) {
                            ChatMessage messageSelected = (ChatMessage) chatAdapter.getItem(((Integer) objTemp).intValue());
                            broadcastResendFinish(messageSelected);
                        }
                    } else {
                        handleInputLocked();
                    }
                }
                break;
            // Direct gallery and camera actions; the camera file is kept in pickedFile so
            // onActivityResult can find it.
            case R.id.y://相册
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }
                    FileUtils.pickPhoto(this);
                } else {
                    handleInputLocked();
                }
               break;
            case R.id.a0://相机
                if (inputEnabled) {
                    if (checkLoginState()) {
                        return;
                    }
                    pickedFile = FileUtils.takePhoto(this, recordDir);
                } else {
                    handleInputLocked();
                }
                break;
        }
        // 面板操作延时处理
        if (delayedMessage != null) {
            // Panel switches wait 300 ms after the keyboard was hidden; the voice button, which
            // keeps the keyboard, switches at once.
            sendUiMessageDelayed(delayedMessage, v.getId() != R.id.fm ? 300 : 0);
        }
        // Runs for every click that did not return early, whether or not the base handled it.
        onExtraClick(v);

    }

    /**
     * @return 是否需要拦截
     */
    private boolean checkLoginState() {
        // Returns true when the action must stop: launchFlags 11, 1, 7 and 8 show a login dialog,
        // with empty text for 11, and 3 and 4 show a wait toast. Any other value lets the action
        // continue.
        boolean valiable = false;
        if (BaseApplication.launchFlags == 11) {
            showLoginDialog("");
            valiable = true;
        } else if (BaseApplication.launchFlags == 3) {
            valiable = true;
            ToastUtils.show("正在连接服务器，请稍后...");
        } else if (BaseApplication.launchFlags == 4) {
            valiable = true;
            ToastUtils.show("正在登录，请稍后...");
        } else if (BaseApplication.launchFlags == 1) {
            valiable = true;
            showLoginDialog("检测到您还没登录，确定前往登录？");
        } else if (BaseApplication.launchFlags == 7) {
            valiable = true;
            showLoginDialog("检测到您当前账号被踢出，确定前往登录？");
        } else if (BaseApplication.launchFlags == 8) {
            valiable = true;
            showLoginDialog("检测到您当前账号被踢出，确定前往登录？");
        }
        return valiable;
    }


    /**
     * 前往登录
     */
    private void showLoginDialog(String content) {
        // Confirming opens LoginActivity; the second callback does nothing.
        DialogUtils.showDialogWithTitle(this, "", content, "", "", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(BaseChatActivity.this, LoginActivity.class));
            }
        }, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * Closes the picture popup before the window goes away, then saves the draft when a
     * conversation is known; after the early finish in onCreate, conversation is still null and
     * nothing is saved.
     */
    @Override
    public void finish() {
        if (toolPopup != null && toolPopup.isShowing()) {
            try {
                toolPopup.dismiss();
            } catch (Exception e) {

            }
        }
        if (conversation != null) {
            saveDraft();
        }
        super.finish();
    }

    /**
     * Non-empty text is stored as remark JSON with key DRAFT_CONTENT and content type 9999, on the
     * stored conversation or, if none exists, on a new one with empty content after the vcard is
     * refreshed. With empty text, a stored conversation of type 9999 that has content is set back
     * to type 1 with an empty remark, and one with no content is deleted.
     */
    private void saveDraft() {
        Conversation tmpConversation = ConversationStore.queryConversation(conversation.getOwnerId(), conversation.getOppositeId());
        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
            HashMap<String, String> remarkMap = new HashMap<String, String>();
            remarkMap.put("DRAFT_CONTENT", inputEdit.getText().toString());
            JSONObject obj = new JSONObject(remarkMap);
            if (tmpConversation != null) {
                tmpConversation.setContentType(9999);
                tmpConversation.setRemark(obj.toString());
                ConversationStore.saveConversation(tmpConversation, false);
            } else {
                VcardDao.updateVcard(new Vcard(conversation.getOwnerId(), conversation.getOppositeId(), conversation.getOppositeChatId(), conversation.getName(),
                        conversation.getPhotoUrl(), 0, conversation.getSex(), VcardDao.resolveRole(conversation.getMessageType()), ""));
                // The new record uses DateUtils.formatTime(0.0) as its time.
                ConversationStore.saveConversation(new Conversation(conversation.getOwnerId(), conversation.getOppositeId(), "", 9999, DateUtils.formatTime(0.0), conversation.getMessageType(), conversation.getChatType(), obj.toString()), false);
            }
        } else {
            if (tmpConversation != null) {
                if (!StringUtils.isEmpty(tmpConversation.getContent())) {
                    if (tmpConversation.getContentType() == 9999) {
                        tmpConversation.setContentType(1);
                        tmpConversation.setRemark("");
                        ConversationStore.saveConversation(tmpConversation, false);
                    }
                } else {
                    ConversationStore.deleteConversation(conversation.getOwnerId(), conversation.getOppositeId());
                }
            }
        }
    }

    /**
     * Builds the popup once and reuses it. The background drawable lets the popup detect outside
     * touches, and with focus off those touches arrive as ACTION_OUTSIDE in the interceptor, which
     * fades the mask and dismisses the popup.
     */
    private void showToolPopup() {
        if (toolPopup == null) {
            View popupView = View.inflate(this, R.layout.cy, null);
            popupPickButton = (Button) popupView.findViewById(R.id.wg);
            popupCaptureButton = (Button) popupView.findViewById(R.id.wh);
            popupCancelButton = (Button) popupView.findViewById(R.id.tm);
            toolPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toolPopup.setBackgroundDrawable(new BitmapDrawable());
            toolPopup.setOutsideTouchable(true);
            toolPopup.setFocusable(false);
            toolPopup.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (toolPopup != null && toolPopup.isShowing() && !isFinishing()) {
                            try {
                                maskView.startAnimation(hideAnimation);
                                maskView.setAlpha(0.0f);
                                maskView.setVisibility(View.GONE);
                                toolPopup.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Button callbacks: R.id.wg starts the camera into pickedFile and R.id.wh
                    // opens the gallery; every button then hides the mask and closes the popup.
                    switch (v.getId()) {
                        case R.id.tm://取消
                            if (toolPopup != null && toolPopup.isShowing()) {
                                toolPopup.setAnimationStyle(R.anim.a3);
                                try {
                                    toolPopup.dismiss();
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case R.id.wg://相机
                            pickedFile = FileUtils.takePhoto(BaseChatActivity.this, recordDir);
                            break;
                        case R.id.wh://相册
                            FileUtils.pickPhoto(BaseChatActivity.this);
                            break;
                    }
                    maskView.startAnimation(hideAnimation);
                    maskView.setAlpha(0.0f);
                    maskView.setVisibility(View.GONE);
                    if (toolPopup != null && toolPopup.isShowing()) {
                        try {
                            toolPopup.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            popupPickButton.setOnClickListener(listener);
            popupCaptureButton.setOnClickListener(listener);
            popupCancelButton.setOnClickListener(listener);
        }
        // Re-applied on each show because the cancel button changes the animation style before
        // dismissing.
        toolPopup.setAnimationStyle(R.style.ht);

        // Anchored to the bottom of the activity's content view, with the mask raised to 0.65
        // alpha behind it.
        toolPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(showAnimation);
        maskView.setAlpha(0.65f);
    }

    /**
     * Rows carry their list position in tag R.id.t; the subclass decides whether to consume the
     * long click, given messageList as the view. Views without the tag are not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean consume = false;
        Object objTemp = v.getTag(R.id.t);
        if (objTemp != null) {
            consume = onExtraLongClick(messageList, ((Integer) objTemp).intValue());
        }
        return consume;
    }

    protected abstract void onExtraClick(View v);

    protected abstract boolean onExtraLongClick(View v, int position);

    /**
     * Returns true only to block the input field while input is locked; list and hold-button
     * touches are never consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        switch (v.getId()) {
            // 隐藏输入栏
            case R.id.fg:
                // A press on the list closes what is open, in this order: the tool panel, else the
                // keyboard, else the photo panel.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !recording) {
                    if (toolPanelOpen) {
                        toggleToolPanel();
                    } else if (inputEdit.hasFocus()) {
                        KeyboardUtils.hideKeyboard(this);
                        inputEdit.clearFocus();
                    } else {
                        if (panelPhoto.isShown()) {
                            panelPhoto.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            case R.id.fj:// 输入框
                if (!inputEnabled) {
                    handleInputLocked();
                    consume = true;
                }
                break;
            case R.id.fr:// 按住说话
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any voice being played is stopped before recording starts.
                        if (chatAdapter.isMediaPlaying) {//播放中停止语音播放
                            chatAdapter.stopMediaPlayer();
                        }
                        startRecording();
                        slideUp = false;//不是上滑取消录音
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (recording) {
                            float move = event.getY() - touchStartY;
                            // Example: a finger at y = -60 in the button's coordinates gives move
                            // -60, below -50, so releasing there cancels the recording.
                            if (move < -50.0) {
                                slideUp = true;
                                recordHintText.setText(getResources().getString(R.string.e5));
                                slideUpIcon.setVisibility(View.VISIBLE);
                                voiceLevelIcon.setVisibility(View.GONE);
                            } else {
                                slideUp = false;
                                recordHintText.setText(getResources().getString(R.string.k0));
                                slideUpIcon.setVisibility(View.GONE);
                                voiceLevelIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP://ACTION_UP 和ACTION_CANCEL 结束录音
                    case MotionEvent.ACTION_CANCEL:
                        // Release sends the recording unless the finger was slid up.
                        if (recording) {
                            stopRecording(!slideUp);
                        }
                        // Released before the recorder thread finished starting: recordStopPending
                        // makes the recordStartWhat handler discard the recording.
                        if (recordStarting) {//录音还没开始
                            recordStopPending = true;
                        }
                        break;
                }
                break;
        }
        return consume;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text, even spaces only, shows the send button; the send click trims and rejects
        // empty content.
        inputNotEmpty = s.length() > 0;
        if (!inputNotEmpty) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request 151 uses pickedFile, set when the camera was started, and 152 the content Uri in
     * data; both hand off to sendPictureMessage for compression and close the tool panel if open.
     * A cancelled or empty result returns early, so the subclass hook is skipped for that request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 151:
                if (pickedFile != null && resultCode == Activity.RESULT_OK) {
                    String pathTemp = pickedFile.getPath();
                    if (!StringUtils.isEmpty(pathTemp)) {
                        sendPictureMessage("file:///" + pathTemp, null, true, true, false);
                    }
                    if (toolPanelOpen) {
                        toggleToolPanel();
                    }
                } else {
                    return;
                }
                break;
            case 152:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    final Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPictureMessage("",selectedImage, false, true, false);
                    }
                    if (toolPanelOpen) {
                        toggleToolPanel();
                    }
                } else {
                    return;
                }
                break;
        }
        onExtraActivityResult(requestCode, resultCode, data);
    }

    protected abstract void onExtraActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * On the UI thread it resets state, disables list item clicks and shows the recording panel;
     * the worker creates the folder and a temp file and starts an AMR-NB recorder at 8000 Hz on
     * the microphone. The worker sets recording and clears recordStarting before posting the
     * result, so the handler sees both flags already final.
     */
    private void startRecording() {
        if (!FileUtils.isStorageAvailable()) {
            ToastUtils.show("SD卡无效或存储空间不足");
        } else {
            recordStarting = true;
            recordFile = null;
            mediaRecorder = null;
            // Duration is measured from the touch, so it includes recorder start-up time.
            recordStartTime = System.currentTimeMillis();
            recording = false;
            chatAdapter.setItemClickable(false);
            voiceLevelIcon.setVisibility(View.VISIBLE);
            recordingPanel.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    File fileTemp = new File(recordDir);
                    if (!fileTemp.exists()) {
                        fileTemp.mkdirs();
                    }
                    if (fileTemp != null) {
                        try {
                            // Each recording gets a new Record_ file in recordDir; the empty
                            // suffix gives it no extension.
                            recordFile = File.createTempFile("Record_", "", fileTemp);
                            mediaRecorder = new MediaRecorder();
                            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            // 设置录音的OutputFormat（输出文件的格式）
                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// amr格式
                            // 设置录音的AudioEncoder（声音文件的编码格式）
                            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// Amr窄带
                            // 设置录音的OutputFile（输出文件的存放位置）
                            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                            // 设置录音的AudioSamplingRate（声音文件的频率）
                            mediaRecorder.setAudioSamplingRate(8000);
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                            // Set only after start succeeds; slide tracking and release handling
                            // in onTouch depend on it.
                            recording = true;

                        } catch (Exception ex) {
                            AppLogger.logException(ex);
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                    recordStarting = false;
                    // The result goes to handleUiMessage on the UI handler; failure leads to
                    // stopRecording(false).
                    sendEmptyUiMessage(success ? recordStartWhat : recordFailWhat);
                }
            }).start();
        }
    }

    /**
     * Resets the flags and UI first, so it serves cancels, start failures and timeouts alike, then
     * stops and releases the recorder if one was created.
     */
    private void stopRecording(boolean send) {
        recordStopPending = false;
        recording = false;
        holdToTalkButton.setText("");
        recordingPanel.setVisibility(View.GONE);
        chatAdapter.setItemClickable(true);
        // Whole seconds since the touch: 1900 ms gives 1, anything under 1000 ms gives 0 and is
        // not sent.
        final int second = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        recordTimer.cancel();
        if (recordFile != null && mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // no valid audio data
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {

                }
            }
            // release runs even when stop threw, and clearing the field makes updateRecordLevel
            // stop sampling.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (send) {
            if (second > 0) {
                if (recordFile != null) {
                    if (!StringUtils.isEmpty(recordFile.getPath())) {
                        sendVoiceMessage(recordFile.getPath(), second);
                    } else {
                        ToastUtils.show(R.string.g_);
                    }
                } else {
                    ToastUtils.show(R.string.g_);
                }
            } else {
                ToastUtils.show(R.string.ie);
            }
        } else {
            ToastUtils.show("");
        }
    }

    /**
     * 更新音量显示
     */
    private void updateRecordLevel() {
        // Maps the peak amplitude since the previous read to one of six images in 4000-wide bands
        // starting at 12000; for example 17500 falls in 16000 to 19999 and shows R.drawable.kz.
        if (mediaRecorder != null) {
            int max = mediaRecorder.getMaxAmplitude();
            if (max < 12000) {
                voiceLevelIcon.setImageResource(R.drawable.kx);
            } else if (max >= 12000 && max < 16000) {
                voiceLevelIcon.setImageResource(R.drawable.ky);
            } else if (max >= 16000 && max < 20000) {
                voiceLevelIcon.setImageResource(R.drawable.kz);
            } else if (max >= 20000 && max < 24000) {
                voiceLevelIcon.setImageResource(R.drawable.l0);
            } else if (max >= 24000 && max < 28000) {
                voiceLevelIcon.setImageResource(R.drawable.l1);
            } else if (max >= 28000) {
                voiceLevelIcon.setImageResource(R.drawable.l2);
            }
        }
    }

    /**
     * For the camera button id all three panels are hidden; an unknown id changes nothing.
     */
    private void switchPanel(int btnId) {
        switch (btnId) {
            case R.id.fn:
                panelPhoto.setVisibility(View.VISIBLE);
                panelVoice.setVisibility(View.GONE);
                panelLocation.setVisibility(View.GONE);
                break;
            case R.id.fo:
                panelVoice.setVisibility(View.GONE);
                panelPhoto.setVisibility(View.GONE);
                panelLocation.setVisibility(View.GONE);
                break;
            case R.id.fm:
                panelVoice.setVisibility(View.VISIBLE);
                panelPhoto.setVisibility(View.GONE);
                panelLocation.setVisibility(View.GONE);
                break;
            case R.id.fp:
                panelLocation.setVisibility(View.VISIBLE);
                panelVoice.setVisibility(View.GONE);
                panelPhoto.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows or hides both halves of the tool panel together and flips toolPanelOpen.
     */
    private void toggleToolPanel() {
        if (!toolPanelOpen) {
            toolPanelTop.setVisibility(View.VISIBLE);
            toolPanelBottom.setVisibility(View.VISIBLE);
        } else {
            toolPanelTop.setVisibility(View.GONE);
            toolPanelBottom.setVisibility(View.GONE);
        }
        toolPanelOpen = !toolPanelOpen;
    }

    /**
     * Pulling is allowed only from the top, which onRefresh treats as loading older messages.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * Only http and https links open WebViewActivity with the url extra; other schemes are
     * ignored.
     */
    @Override
    public void onUrlClick(View v, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * The voice tool button keeps the keyboard; every other id hides it and clears focus from the
     * input field.
     */
    private void hideKeyboardForButton(int viewId) {
        if (viewId != R.id.fm) {
            KeyboardUtils.hideKeyboard(this);
            inputEdit.clearFocus();
        }
    }

    /**
     * Selects the clicked button and deselects the other three.
     */
    private void selectToolButton(ImageButton buttonClicked) {
        for (ImageButton temp : toolButtons) {
            if (buttonClicked == temp) {
                buttonClicked.setSelected(true);
            } else {
                temp.setSelected(false);
            }
        }
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * Subclasses call this to unlock input; until then every action is refused through
     * handleInputLocked.
     */
    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * 消息菜单
     *
     * @param aMessage 当前操作消息对象
     * @param aMenuIds 菜单项列表
     */
    protected void showMessageMenu(ChatMessage aMessage, ArrayList<MessageMenuItem> aMenuIds) {
        // Builds a popup with one white 14 sp TextView per item, using the item id as view id and
        // the message as tag R.id.t; a click closes the popup and goes through onClick, so
        // onExtraClick receives the item id.
        View view = LayoutInflater.from(this).inflate(R.layout.bq, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout menuPanel = (LinearLayout) view.findViewById(R.id.t6);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 1;
        OnClickListener menuListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    try {
                        popup.dismiss();
                    } catch (Exception e) {
                    }
                }
                BaseChatActivity.this.onClick(v);
            }
        };
        int menuTextColor = getResources().getColor(android.R.color.white);
        int padding = UiUtil.dpToPx(12);// 菜单项内边距
        for (int index = 0; index < aMenuIds.size(); index++) {
            MessageMenuItem menuItem = aMenuIds.get(index);

            TextView itemView = new TextView(this);
            itemView.setId(menuItem.menuId);
            itemView.setText(menuItem.menuText);
            itemView.setTextColor(menuTextColor);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            itemView.setPadding(padding, padding, padding, padding);

            // Background depends on position: a single item has its own shape, otherwise the
            // first, last and middle items differ; all but the first get a 1 px left margin.
            if (aMenuIds.size() == 1) {
                itemView.setBackgroundResource(R.drawable.cd);
            } else {
                if (index == 0) {
                    itemView.setBackgroundResource(R.drawable.cb);
                } else if (index == aMenuIds.size() - 1) {
                    itemView.setBackgroundResource(R.drawable.cc);
                    itemView.setLayoutParams(params);
                } else {
                    itemView.setBackgroundResource(R.drawable.ca);
                    itemView.setLayoutParams(params);
                }
            }
            itemView.setTag(R.id.t, aMessage);
            itemView.setOnClickListener(menuListener);
            menuPanel.addView(itemView);
        }
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(android.R.style.Animation_Toast);
        // measure(0, 0) measures with unspecified size so width and height are known before the
        // popup is shown.
        popup.getContentView().measure(0, 0);// 获得view的宽高

        int height = popup.getContentView().getMeasuredHeight();
        int width = popup.getContentView().getMeasuredWidth();
        // messageList must be a ChatListView, whose last touch point anchors the menu. Example:
        // width 200 and touch x 500 give x 400; height 80 and touch y 900 give y 820, just above
        // the finger.
        ChatListView listView = (ChatListView) messageList;

        popup.showAtLocation(listView, Gravity.NO_GRAVITY, listView.lastTouchX
                - width / 2, listView.lastTouchY - height);
    }

    /**
     * Removes the message from the database, then from the list, and rewrites the conversation
     * preview from the newest remaining message with layout type 0 or 1: its text, or empty for
     * content types 3 and 2. With no such message the preview is a single space, and layout type 0
     * messages are also removed through ChatImManager by getNim_msg_id.
     */
    protected void deleteMessage(ChatMessage message) {
        boolean deleteResult = false;
        if (ChatMessageDao.deleteMessage(message.getMessageId())) {
            messages.remove(message);
            chatAdapter.notifyDataSetChanged();
            deleteResult = true;
            try {
                // 刷新会话框列表
                String content = " ";
                for (int i = messages.size() - 1; i >= 0; i--) {
                    ChatMessage msgTmp = messages.get(i);
                    if (msgTmp.getLayoutType() == 0 || msgTmp.getLayoutType() == 1) {
                        if (msgTmp.getMessageContentType() == 3) {
                            content = "";
                        } else if (msgTmp.getMessageContentType() == 2) {
                            content = "";
                        } else {
                            content = msgTmp.getTextContent();
                        }
                        break;
                    }
                }
                Conversation con = new Conversation(conversation.getOwnerId(), conversation.getOppositeId(), conversation.getOppositeChatId(), conversation.getName(), conversation.getPhotoUrl(), conversation.getSex(),
                        content, conversation.getTime(), 0, conversation.getMessageType(), conversation.getChatType(), conversation.getRemark());

                ConversationStore.saveConversation(con, false);
                if (message.getLayoutType() == 0) {
                    ChatImManager.deleteMessageByUuid(message.getNim_msg_id());
                }
            } catch (Exception ex) {
                deleteResult = true;
            }
        }
        // The toast shows only when the database delete returned false.
        if (!deleteResult) {
            ToastUtils.show("");
        }
    }

    /**
     * Compresses the picked or captured image off the UI thread with ChatImManager.compressImage
     * into recordDir, then posts resultWhat with the new path, or with an empty string when
     * compression gave none; fileSendWhat decides what to send.
     */
    private class PathResolveTask implements Runnable {
        private boolean fromCamera = false;
        private String localPath = "";
        private Uri selectedImage = null;
        private int resultWhat = 0;

        public void prepare(boolean aCamera, String aLocalPath, Uri aUri,
                            int aWhat) {
            this.fromCamera = aCamera;
            this.localPath = aLocalPath;
            this.selectedImage = aUri;
            this.resultWhat = aWhat;
        }

        @Override
        public void run() {
            String picPath = ChatImManager.compressImage(BaseChatActivity.this,
                    fromCamera, localPath, selectedImage, recordDir);
            if (!StringUtils.isEmpty(picPath)) {
                localPath = picPath;
                AppUtil.sendDelayedMessage(mUiHandler, resultWhat, true,
                        localPath, 0);
            } else {
                AppUtil.sendDelayedMessage(mUiHandler, resultWhat, false, "", 0);
            }
        }
    }

}
