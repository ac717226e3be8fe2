/*
 * Runs a patient-to-doctor chat screen. It reads the doctor from the launching intent and loads
 * the newest 20 stored messages for that doctor. It shows them in a list whose adapter picks one
 * of four row layouts, and it sends text, voice and image messages over an XMPP chat. Saving and
 * sending work is queued on a single-thread executor, and the list is redrawn by signalling
 * refreshHandler. Receivers for new messages and connection state are registered in loadIntentData
 * and removed in onNewIntent and onDestroy, so those calls must stay paired. The public static
 * doctorId and isForeground fields let other code see which chat is open and whether it is
 * visible.
 */
package com.hk515.patient.mine;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk515.db.ChatMessageManager;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.entity.ChatReturnDataInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.api.DoctorApi;
import com.hk515.patient.smart_hospital.OndutyDoctorListActivity;
import com.hk515.util.ErrorMessages;
import com.hk515.util.FileUtil;
import com.hk515.utils.NumberFormatUtils;
import com.hk515.util.PathUtils;
import com.hk515.util.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.view.DropdownListView;
import com.hk515.view.MessageDialog;
import com.hk515.view.MessageMenuDialog;
import com.hk515.view.ScoreDialog;
import com.hk515.xmpp.XmppConnectionManager;
import com.hk515.xmpp.XmppMessageFactory;
import com.hk515.xmpp.XmppNotification;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;

/**
 * 问答详情
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Left empty because view setup is done by initViews, which onCreate calls.
	 */
	@Override
	protected void initView() {
	}

	// 屏幕宽高
	public static int screenWidth;
	/**
	 * Both sizes are written by initDisplayMetrics and read by the adapter to cap image thumbnails
	 * at a fifth of the screen height or a third of its width.
	 */
	public static int screenHeight;
	/**
	 * Local message store, used for the first page of history, unread counters, inserts, deletes
	 * and the per-doctor last-message summary.
	 */
	ChatMessageManager chatDao;
	// 当前页面在最前端
	public static boolean isForeground = false;
	// 此页面医生ID，用于推送信息和通知赋值之用
	public static long doctorId = 0;
	/**
	 * 与医生的聊天内容
	 */
	List<ChatMessageInfo> messages;
	// 暂存的图片
	Bitmap bitmap;
	// ui相关
	View inputLayout, moreChoiceLayout, listLayout;
	Button voiceButton, findButton, sendButton, choiceVoiceButton,
			choiceKeyboardButton;
	private Button moreButton, imageButton, cameraButton, topMoreButton;
	DropdownListView listView;
	ChatAdapter adapter;
	EditText inputEdit;
	String draftText = "";
	// 相机拍摄临时存储
	File tempPhotoFile;
	// 录音相关
	File recordFile;
	MediaRecorder recorder;
	MediaPlayer player;
	int pageIndex = 0;
	// 当前医生名称
	String doctorName;
	// 当前医生头像地址
	String doctorIconUrl;
	// 患者服务类型
	int serviceType;
	// 是否初次加载
	boolean isFirstLoad = true;
	// 继续图文服务的请求对象
	RequestInfo request;
	// 当前医生权限返回对象，从而确定是执行继续图文操作还是执行提示操作
	ChatReturnDataInfo returnData;
	// 评分窗
	ScoreDialog popupHelper;

	/**
	 * 录音音量
	 */
	protected double amplitude = 0d;
	// 是否开始录音
	protected boolean isRecording = false;
	/**
	 * Created in initViews as a single-thread executor, so queued save, send, voice and image
	 * tasks run one at a time in the order they were submitted.
	 */
	private ExecutorService executor;
	/**
	 * 主线程handler，用于定时刷新录音音量
	 */
	Handler mainHandler;

	/**
	 * Receives the replies to loadDoctorService and requestChatPermission. Each of those calls
	 * sets a different handler flag (7009 or 7002) on the shared request object before passing
	 * this handler.
	 */
	Handler xmppHandler = new RequestResultHandler(this);

	// 声音等级弹窗
	PopupWindow voicePopup;
	private View voiceDialogView;
	private ImageView voiceImage;
	protected float density;
	// 聊天通道
	Chat xmppChat;
	boolean isLoading = false;
	boolean autoScroll = true;
	// 录音时长(秒)
	int recordSeconds = 0;

	/**
	 * Shared connection manager obtained through getInstance. Its connection is checked before
	 * images are processed, before a chat is fetched and before any reconnect.
	 */
	private XmppConnectionManager xmppManager;

	/**
	 * The order of these calls matters. Metrics must exist before rows size their images,
	 * initViews finds the views and loads the intent's chat, and bindListeners attaches listeners
	 * to the views that initViews found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		setPageName("WDTW1200");
		initDisplayMetrics();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set to true while resumed and back to false in onPause, so it only reports true when the
		// screen is visible.
		isForeground = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the background clears the unread counters again, because messages may
		// have arrived while the screen was stopped.
		loadHistoryMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// A player is released here only if it is still playing. The adapter's resetPlaying is
		// what normally sets the shared player field back to null.
		if (player != null && player.isPlaying()) {
			player.release();
			player = null;
		}
		releasePendingRequests();
	}

	/**
	 * 功能描述 ：注销广播监听;
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both receivers that loadIntentData registered.
		unregisterReceiver(messageReceiver);
		unregisterReceiver(stateReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent switches the screen to another doctor. The receivers are removed first
		// because loadIntentData registers them again.
		if (intent != null && !"".equals(intent)) {
			unregisterReceiver(messageReceiver);
			unregisterReceiver(stateReceiver);
			loadIntentData(intent);
		}
	}

	/**
	 * @Title: onActivityResult
	 * @Description: 选择图片回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Images are handled only when a network is available and the XMPP connection is up;
		// otherwise the result is dropped with a toast. Request code 1 comes from openCamera and
		// code 2 from openGalleryPicker.
		if (!StringUtils.isNetworkUnavailable(this)
				&& xmppManager.getConnection().isConnected()) {
			switch (requestCode) {
			case 1:
				// 拍照返回
				if (tempPhotoFile != null && tempPhotoFile.exists()) {
					// The camera wrote its image into tempPhotoFile, so only the existence of that
					// file is checked here. Decoding and sending run on the executor rather than
					// on the UI thread.
					executor.execute(new CameraImageTask(this));
				}
				break;
			case 2:
				// 从相册中选择图片返回
				if (data != null && !data.equals("")) {
					executor.execute(new GalleryImageTask(this, data));
				}
				break;
			}
		} else {
			showToast("没有连接，不能发送图片！");
		}
	}

	/**
	 * Hides the bottom more button and shows the top-bar button instead, labelled as the doctor
	 * introduction.
	 */
	final void initMoreButtons() {
		hideView(R.id.btn_more);
		showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore, "医生介绍");
	}

	/**
	 * 聊天列表适配器
	 */
	class ChatAdapter extends BaseAdapter {
		// 左边消息页面
		private final int TYPE_LEFT = 0;
		// 右边消息界面
		private final int TYPE_RIGHT = 1;
		// 系统提示消息
		private final int TYPE_CENTER = 2;
		// 提示消息
		private final int TYPE_TIP = 3;

		/**
		 * Path of the voice file that startPlaying opens, so it must be set before startPlaying is
		 * called. An empty or missing path shows a toast and resets the playing state.
		 */
		String voicePath;
		/**
		 * 当前播放动画播放图片
		 */
		private ImageView playingImage;
		/**
		 * 当前播放语音动画
		 */
		private AnimationDrawable voiceAnimation;
		/**
		 * 当前播放语音的消息ID
		 */
		int playingMessageId = -1;
		/**
		 * Message type of the row that is playing. It is kept so resetPlaying can restore the idle
		 * icon for the correct side.
		 */
		private int playingType = TYPE_TIP;

		/**
		 * 当前是否有语音正在播放
		 */
		boolean isPlaying = false;

		private LayoutInflater inflater;

		/**
		 * 消息列表
		 */
		List<ChatMessageInfo> messages;

		/**
		 * The adapter keeps its own list, separate from the activity's messages field.
		 * loadIntentData fills it with addAll after the first page is loaded.
		 */
		public ChatAdapter() {
			this.playingImage = null;
			messages = new ArrayList<ChatMessageInfo>();
			this.inflater = LayoutInflater.from(ChatActivity.this);
		}

		@Override
		public int getItemViewType(int position) {
			return getMessageViewType(messages.get(position));
		}

		/**
		 * 获取消息布局类型
		 * 
		 * @param message
		 * @return
		 */
		public int getMessageViewType(ChatMessageInfo message) {
			// Message type 1 maps to left rows, 2 to right rows and 3 to the centre confirm row.
			// Any other value becomes a plain tip row.
			return message.getMessageType() == 1 ? TYPE_LEFT
					: message.getMessageType() == 2 ? TYPE_RIGHT
							: message.getMessageType() == 3 ? TYPE_CENTER
									: TYPE_TIP;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the four values getMessageViewType can return. The list recycles a
			// convertView only for the same type index, so the holder cast in getView relies on
			// this count.
			return 4;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final ChatMessageInfo message = messages.get(position);
			int type = getMessageViewType(message);
			// A new row inflates the layout for its type and caches the child views in a
			// ViewHolder tag. A recycled row comes from the same view type, so its holder already
			// has the fields this type uses.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				// Left and right layouts share the same view ids, so one block fills the holder
				// for both.
				case TYPE_RIGHT:
				case TYPE_LEFT:
					if (type == TYPE_LEFT) {
						convertView = inflater.inflate(R.layout.chat_left, null);
					} else {
						convertView = inflater.inflate(R.layout.chat_right, null);
					}
					// 聊天内容
					holder.contentText = (TextView) convertView
							.findViewById(R.id.txt_content);
					holder.timeText = (TextView) convertView
							.findViewById(R.id.txt_time);
					holder.avatarImage = (ImageView) convertView
							.findViewById(R.id.img_doc);
					holder.questionLayout = convertView
							.findViewById(R.id.rl_question);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.img_progressbar);
					holder.failedButton = (Button) convertView
							.findViewById(R.id.btn_failed);
					holder.bigVoiceImage = (ImageView) convertView
							.findViewById(R.id.img_bigyl);
					holder.contentImage = (ImageView) convertView
							.findViewById(R.id.img_content);
					holder.voiceLengthView = convertView
							.findViewById(R.id.voice_length);
					break;
				// Centre and tip rows fill only a few holder fields and leave the rest null. For
				// that reason the code below touches avatar, time and content views only for left
				// and right rows.
				case TYPE_CENTER:
					convertView = inflater.inflate(R.layout.chat_center, null);
					holder.cancelButton = (Button) convertView
							.findViewById(R.id.btn_cancel);
					holder.okButton = (Button) convertView
							.findViewById(R.id.btn_ok);
					holder.questionLayout = convertView
							.findViewById(R.id.rl_question);
					holder.tipText = ((TextView) convertView
							.findViewById(R.id.txt_tip));
					break;
				case TYPE_TIP:
					convertView = inflater.inflate(R.layout.chat_center_tip,
							null);
					holder.questionLayout = convertView
							.findViewById(R.id.rl_question);
					holder.tipText = ((TextView) convertView
							.findViewById(R.id.txt_tip));
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == TYPE_LEFT || type == TYPE_RIGHT) {
				// The progress bar is hidden by default; only the image branch below shows it
				// again while a send is running.
				holder.progressBar.setVisibility(View.GONE);
				// 聊天时间
				final String messageTime = message.getSendTime().trim();
				String sendTime = NumberFormatUtils.formatTime(messageTime)
						.trim();
				if (position == 0) {
					// 如果是第一条，显示时间
					NumberFormatUtils.showTime(sendTime,holder.timeText);
				} else {
					final String lastTime = messages.get(position - 1)
							.getSendTime().trim();
					// Both raw timestamps are compared with their last four characters removed, so
					// both must be at least four characters long. When the prefixes are equal, the
					// second row hides its time label and consecutive messages share one time
					// header.
					if (lastTime.substring(0, lastTime.length() - 4).equals(
							messageTime.substring(0,
									messageTime.length() - 4))) {
						// 判断与当前消息时间和上一条消息时间是否是同一分钟
						holder.timeText.setVisibility(View.GONE);
						holder.timeText.setText("");
					} else {
						// 如果不是同一分钟，显示时间
						NumberFormatUtils.showTime(sendTime,holder.timeText);
					}
				}

				// 头像加载
				if (message.getMessageType() == 2) {
					// Own messages (type 2) show the patient avatar chosen by sex. A value of 1
					// gives the woman drawable and any other value gives the man drawable.
					if (sex == 1)
						holder.avatarImage
								.setBackgroundResource(R.drawable.woman);
					else
						holder.avatarImage
								.setBackgroundResource(R.drawable.man);

					// A sendFailed value of 1 shows the resend button for this message. The else
					// branch hides the button again because rows are recycled.
					if (message.getSendFailed() == 1) {
						// 点击重新发送
						holder.failedButton.setVisibility(View.VISIBLE);
						holder.failedButton
								.setOnClickListener(new ResendClickListener(
										this, message));
					} else {
						holder.failedButton.setVisibility(View.GONE);
					}
				} else {
					if (StringUtils.isNotEmpty(doctorIconUrl)) {
						ImageLoader.getInstance().displayImage(doctorIconUrl,
								holder.avatarImage, createDoctorAvatarOptions());
					} else {
						holder.avatarImage
								.setImageResource(R.drawable.doctor_avatar_s);
					}
				}

				// Content type 1 is text, 2 is voice and 3 is an image. Each branch sets the
				// visibility of every content view, because a recycled row may last have shown a
				// different content type.
				switch (message.getContentType()) {
				case 1:
					// 文字消息
					holder.voiceLengthView.setVisibility(View.GONE);
					holder.bigVoiceImage.setVisibility(View.GONE);
					holder.contentImage.setVisibility(View.GONE);
					holder.contentText.setText(message.getContent());
					break;
				case 2:
					// 语音消息
					holder.voiceLengthView.setVisibility(View.VISIBLE);
					holder.questionLayout.setFocusable(false);
					holder.bigVoiceImage.setVisibility(View.VISIBLE);
					// Replaces the layout id of the voice icon with this message's id.
					holder.bigVoiceImage.setId(message.getMessageID());
					holder.contentImage.setVisibility(View.GONE);
					holder.contentText.setText("");

					// If this row holds the message that is playing, the newly bound icon view
					// takes over a fresh animation. This keeps the playing state visible when the
					// row is rebound during scrolling.
					if (isPlaying && playingMessageId == message.getMessageID()
							&& voiceAnimation != null) {
						playingImage = holder.bigVoiceImage;
						showMicIcon(message.getMessageType(),
								holder.bigVoiceImage);
						voiceAnimation = (AnimationDrawable) holder.bigVoiceImage
								.getDrawable();
						voiceAnimation.start();
					} else {
						showVoiceIcon(message.getMessageType(),
								holder.bigVoiceImage);
					}
					// 限定两个泡泡的宽度
					if (message.getVoiceDuration() >= 60) {
						holder.contentText.setText(" " + 60 + "'' ");
					} else {
						holder.contentText.setText(" "
								+ message.getVoiceDuration() + "'' ");
					}
					holder.voiceLengthView.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams laParams = holder.voiceLengthView
							.getLayoutParams();
					// The bubble grows by 4 pixels per second of audio, for example 15 seconds
					// gives 60 pixels. Unlike the label, this width is not capped.
					laParams.width = message.getVoiceDuration() * 4;
					holder.voiceLengthView.setLayoutParams(laParams);
					holder.questionLayout
							.setOnClickListener(new VoiceClickListener(
									this, message, holder));
					break;
				case 3:
					// 图片消息
					holder.voiceLengthView.setVisibility(View.GONE);
					holder.bigVoiceImage.setVisibility(View.GONE);
					holder.contentText.setText("");

					if (message.isSending()) {
						holder.progressBar.setVisibility(View.VISIBLE);
					} else {
						holder.progressBar.setVisibility(View.GONE);
					}

					String photoPath = message.getFilePath();
					if (StringUtils.isNotEmpty(photoPath)) {
						if (new File(photoPath.replace("file://", "")).exists()) {
							// 本地文件存在
							holder.contentImage.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(photoPath,holder.contentImage, createAddPicOptions());
							
						} else {
							// 本地文件不存在
							holder.contentImage.setVisibility(View.VISIBLE);
							holder.contentImage.setImageResource(R.drawable.addpic);
						}
						// photoSize holds "width,height", the format sendImage builds. Both parts
						// must parse as integers or parseInt throws.
						if(StringUtils.isNotEmpty(message.getPhotoSize())){
							String size[] = message.getPhotoSize().split(",");
							int phoW = Integer.parseInt(size[0]);
							int phoH = Integer.parseInt(size[1]);
							ViewGroup.LayoutParams imgGroupParams = holder.contentImage.getLayoutParams();	
							// Reset to wrap_content first, so that a recycled row does not keep
							// the capped size of an earlier image.
							imgGroupParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					        imgGroupParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							// Portrait images are limited to a fifth of the screen height and
							// landscape or square images to a third of its width, keeping the
							// aspect ratio. Images already within the limit keep wrap_content.
							if (phoH > phoW) {
								if(phoH > screenHeight/5){
									imgGroupParams.height = screenHeight/5;
									// The height is converted to float so the division is not done
									// in integers. For "600,1200" on a 1080x1920 screen, the
									// height becomes 384 and the width becomes 384/1200*600 = 192.
									imgGroupParams.width = (int) (Float.valueOf(String.valueOf(imgGroupParams.height))/phoH * phoW);
								}
							}else{
								if(phoW> screenWidth/3){
									imgGroupParams.width = screenWidth/3;
									// For "800,600" on a 1080-wide screen, 800 is more than 360,
									// so the width becomes 360 and the height becomes
									// 600*(360/800) = 270.
									imgGroupParams.height = (int) (phoH * (Float.valueOf(String.valueOf(imgGroupParams.width))/phoW));
								}
							}
							holder.contentImage.setLayoutParams(imgGroupParams);
						}
					} else {
						holder.contentImage.setVisibility(View.VISIBLE);
						holder.contentImage.setImageResource(R.drawable.addpic);
					}
					break;
				}
				// These listeners are set again on every bind, because a recycled row must not
				// keep the message or position of the row it showed before.
				holder.avatarImage.setOnClickListener(new AvatarClickListener(
						this, message));
				// 点击图片
				holder.contentImage
						.setOnClickListener(new ContentImageClickListener(
								this, message));
				holder.contentImage
						.setOnLongClickListener(new ContentImageLongClickListener(
								this, position, message));
			} else if (type == TYPE_CENTER) {
				// 中间提示内容
				holder.cancelButton.setOnClickListener(new CenterCancelClickListener(
						this, message, position));
				holder.okButton.setOnClickListener(new CenterOkClickListener(
						this, position, message));
			} else if (type == TYPE_TIP) {
				// 提示消息内容
				holder.tipText.setText(message.getContent());
			}
			// 长按消息
			holder.questionLayout
					.setOnLongClickListener(new MessageLongClickListener(
							this, position, message));
			return convertView;
		}

		/**
		 * 启动播放
		 * 
		 * @param holder
		 * @param message
		 */
		void startPlaying(ViewHolder holder, ChatMessageInfo message) {
			// The row is marked as playing before the file is opened, so that every failure path
			// can call resetPlaying to undo that state.
			showMicIcon(message.getMessageType(), holder.bigVoiceImage);
			voiceAnimation = (AnimationDrawable) holder.bigVoiceImage
					.getDrawable();
			voiceAnimation.start();
			playingImage = holder.bigVoiceImage;
			playingMessageId = message.getMessageID();
			playingType = message.getMessageType();
			isPlaying = true;

			if (StringUtils.isNotEmpty(voicePath)) {
				if (new File(voicePath).exists()) {
					// 如果存在本地语音文件，读取本地
					player = new MediaPlayer();
					try {
						File file = new File(voicePath);
						// 读取本地语音文件
						FileInputStream fis;
						fis = new FileInputStream(file);
						player.setDataSource(fis.getFD());
						// MediaPlayer documents that the caller may close the descriptor as soon
						// as setDataSource returns, so the stream is closed before prepare.
						fis.close();
						player.prepare();
						player.start();
						player.setOnCompletionListener(new VoiceCompletionListener(this));
					} catch (Exception e) {
						e.printStackTrace();
						showToast("语音播放错误！");
						resetPlaying();
					}
				} else {
					showToast("语音文件路径不存在！");
					resetPlaying();
				}
			} else {
				showToast("语音文件路径不存在！");
				resetPlaying();
			}
		}

		/**
		 * 显示语音播放动画图标
		 * 
		 * @param v
		 */
		private void showMicIcon(int type, ImageView v) {
			// Incoming messages (type 1) use the left-facing icon; every other type uses the
			// right-facing one.
			if (type == 1) {
				v.setImageResource(R.drawable.mic_voice_left);
			} else {
				v.setImageResource(R.drawable.mic_voice_right);
			}
		}

		private void showVoiceIcon(int type, ImageView v) {
			if (type == 1) {
				v.setImageResource(R.drawable.voice_left_icon3);
			} else {
				v.setImageResource(R.drawable.voice_right_icon3);
			}
		}

		/**
		 * Releases the player before resetPlaying sets the shared field to null, so playback
		 * actually stops rather than only losing its reference.
		 */
		final void stopPlaying() {
			if (player != null) {
				player.release();
			}
			resetPlaying();
		}

		/**
		 * 恢复语音播放默认状态
		 */
		void resetPlaying() {
			// The idle icon is restored only if the view still shows this animation, because a
			// recycled view may now hold another row's drawable. playingImage must be non-null, so
			// this should only be called after startPlaying.
			if (playingImage.getDrawable() == this.voiceAnimation) {
				showVoiceIcon(playingType, playingImage);
			}
			playingImage = null;
			isPlaying = false;

			if (this.voiceAnimation != null) {
				this.voiceAnimation.stop();
			}
			this.voiceAnimation = null;
			// Sets the reference to null without releasing it; callers that must stop audio go
			// through stopPlaying.
			player = null;
			// -1 means no message is playing, because that value is used for no message in this
			// adapter.
			playingMessageId = -1;
		}
	}

	/**
	 * 布局
	 */
	class ViewHolder {
		/**
		 * Only the fields used by the row's layout type are filled; the others stay null.
		 */
		TextView timeText;
		TextView contentText;
		ImageView avatarImage;
		View questionLayout;
		// 提示内容
		TextView tipText;
		// 语音长度
		View voiceLengthView;
		// 大图标
		ImageView bigVoiceImage;
		// 发送进度
		ProgressBar progressBar;
		// 失败
		Button failedButton;
		// 显示图片
		ImageView contentImage;
		// 取消
		Button cancelButton;
		// 确定
		Button okButton;
	}

	/**
	 * Registered for SEE_DOC_XMPP_MESSAGE_ACTION by registerMessageReceiver.
	 */
	private BroadcastReceiver messageReceiver = new ChatMessageReceiver(this);

	/**
	 * 监听XMPP连接状态
	 */
	private BroadcastReceiver stateReceiver = new XmppStateReceiver(this);

	// 刷新消息列表
	Handler refreshHandler = new RefreshHandler(this);

	/**
	 * 长按对话弹出操作弹窗
	 */
	void showMessageMenu(final View messageView,
			final int messageIndex, final ChatMessageInfo message,
			final int position) {
		
		// Text content uses menu mode 2 and any other content uses mode 1. Rows that are neither
		// incoming nor own messages (centre and tip) are always forced to mode 1.
		int mode = message.getContentType() == 1 ? 2 : 1;
		if (message.getMessageType() != 1 && message.getMessageType() != 2)
			mode = 1;
		MessageMenuDialog.show(this, listView, messageIndex,
				mode, message.getContent(),
				new MessageMenuListener(
						this, messageView, message, position));
	}

	/**
	 * Posted to mainHandler by startRecording and removed by stopRecording.
	 */
	Runnable amplitudeRunnable = new AmplitudeRunnable(this);

	/**
	 * 删除消息
	 */
	void deleteMessage(ChatMessageInfo message, int position) {
		// 是否是最后一条消息，若是，数据库更新
		int lastMessageId = 0;
		// The stored last-message id is read before the delete so it can be compared afterwards.
		// With at most one message on screen the DAO's id lookup is used; otherwise the id comes
		// from the stored last message, or stays 0 if there is none.
		if (messages.size() <= 1) {
			lastMessageId = chatDao.getLastMessageId(userId, doctorId);
		} else {
			ChatMessageInfo last = chatDao.getLastMessage(userId, doctorId);
			if (last != null)
				lastMessageId = last.getMessageID();
		}

		// 数据库删除
		if (chatDao.deleteMessage(message.getMessageID()) > 0) {
			// 替换最后一条消息
			if (lastMessageId == message.getMessageID()) {
				// When the deleted message was the stored last one, the summary is rewritten. It
				// becomes empty content with the deleted message's time if the screen held only
				// this message, or otherwise the message just before it on screen.
				if (messages.size() <= 1) {
					chatDao.updateLastMessage(userId, doctorId, "",
							message.getSendTime(), 1, 1);
				} else {
					ChatMessageInfo lastMessage = messages.get(position - 1);
					chatDao.updateLastMessage(userId, doctorId,
							lastMessage.getContent(), lastMessage.getSendTime(),
							lastMessage.getContentType(), 1);
				}
			} else {
				// 如果是只有一条消息，而且不是最后一条消息时，替换数据库
				if (messages.size() <= 1) {
					// With a single message on screen that was not the stored last one, the
					// summary is re-read from the store and written back.
					ChatMessageInfo lastMessage = chatDao
							.getLastMessage(userId, doctorId);
					if (lastMessage != null)
						chatDao.updateLastMessage(userId, doctorId,
								lastMessage.getContent(),
								lastMessage.getSendTime(),
								lastMessage.getContentType(), 1);
				}
			}

			// Voice and image messages on left or right rows also own a local file. A voice
			// message that is playing is stopped first, and then the file is removed; getFilePath
			// must not be null here.
			if ((message.getMessageType() == 1 || message.getMessageType() == 2)
					&& (message.getContentType() != 1)) {
				// 如果是语音正在播放则停止
				if (message.getContentType() == 2 && adapter.isPlaying
						&& message.getMessageID() == adapter.playingMessageId) {
					adapter.stopPlaying();
				}
				// 删除本地文件
				String filePath = message.getFilePath().replace("file://", "");
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			// 展示
			messages.remove(message);
			refreshHandler.sendEmptyMessage(0);
		} else {
			// Reached when the store reports no deleted rows, in which case the list is left
			// unchanged.
			showToast("删除失败");
		}
	}

	/**
	 * 初始化屏幕参数
	 */
	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void registerReceivers() {
		// The chat channel is refreshed before the receivers start listening.
		refreshXmppChat();
		// 接收新消息推送的监听
		registerMessageReceiver();
		// 接收XMPP连接状态的广播
		registerStateReceiver();
	}

	/**
	 * 接收新消息推送的监听
	 */
	private void registerMessageReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SEE_DOC_XMPP_MESSAGE_ACTION");
		// The action string must match the one used by whatever broadcasts new chat messages, or
		// nothing is received.
		registerReceiver(messageReceiver, intentFilter);
	}

	/**
	 * 接收XMPP连接状态的广播
	 */
	private void registerStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("XMPP_STATE");
		registerReceiver(stateReceiver, intentFilter);
	}

	private void cancelNotification() {
		// Cancels notification id 900117 only when the last notified message belongs to this
		// doctor, so notifications for other doctors stay.
		if (XmppNotification.lastMessage != null
				&& XmppNotification.lastMessage
						.getReceiveID() == doctorId) {// 通知属于当前聊天的医生
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(900117);
		}
	}

	/**
	 * 刷新聊天通道
	 * */
	final void refreshXmppChat() {
		// A chat is fetched only on a connected, authenticated connection; otherwise xmppChat
		// keeps its previous value.
		if (xmppManager.getConnection().isConnected() && xmppManager.getConnection().isAuthenticated()) {

			xmppChat = xmppManager.getChat(doctorId);
		}
	}

	/**
	 * 注册监听
	 */
	private void bindListeners() {
		// Each listener receives this activity so it can call back into the methods below.
		topMoreButton.setOnClickListener(new TopMoreClickListener(this));
		moreButton.setOnClickListener(new MoreClickListener(this));
		findButton.setOnClickListener(new FindClickListener(this));
		inputLayout.setOnTouchListener(new InputTouchListener(this));
		listLayout.setOnTouchListener(new ListLayoutTouchListener(this));
		listView.setOnTouchListener(new ListViewTouchListener(this));
		choiceVoiceButton.setOnClickListener(new ChoiceVoiceClickListener(this));
		choiceKeyboardButton
				.setOnClickListener(new ChoiceKeyboardClickListener(this));
		imageButton.setOnClickListener(new GalleryButtonClickListener(this));
		cameraButton.setOnClickListener(new CameraButtonClickListener(this));
		voiceButton.setOnTouchListener(new VoiceTouchListener(this));
		sendButton.setOnClickListener(new SendClickListener(this));
		inputEdit.addTextChangedListener(new InputTextWatcher(this));
		inputEdit.setOnClickListener(new InputClickListener(this));
		listView.setOnRefreshListenerHead(new RefreshHeadListener(this));
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		// The user fields are filled only for a logged-in user; otherwise they keep their current
		// values.
		userSession = UserManager.getInstance(this);
		if(userSession.isLoggedIn()){
			userInfo = userSession.getUserInfo();
			userId = userInfo.getUserID();
			sex = userInfo.getSex();
			realUserName = userInfo.getRealUserName();
		}

		// The executor, handler, connection manager and DAO must exist before loadIntentData runs
		// at the end of this method.
		executor = Executors.newSingleThreadExecutor();
		mainHandler = new Handler();
		xmppManager = XmppConnectionManager.getInstance(this);
		chatDao = ChatMessageManager
				.getInstance(this);
		moreButton = (Button) findViewById(R.id.btn_more);
		findButton = (Button) findViewById(R.id.btn_find);
		sendButton = (Button) findViewById(R.id.btn_send);
		voiceButton = (Button) findViewById(R.id.btn_voice);
		inputLayout = findViewById(R.id.rl_input);
		inputEdit = (EditText) findViewById(R.id.et_input);
		moreChoiceLayout = findViewById(R.id.rl_more_choice);
		choiceVoiceButton = (Button) findViewById(R.id.btn_choice_voice);
		choiceKeyboardButton = (Button) findViewById(R.id.btn_choice_keyboard);
		cameraButton = (Button) findViewById(R.id.btn_camera);
		imageButton = (Button) findViewById(R.id.btn_image);
		topMoreButton = (Button) findViewById(R.id.btnTopMore);
		listLayout = findViewById(R.id.ll_lv);
		listView = (DropdownListView) findViewById(R.id.lv);
		messages = new ArrayList<ChatMessageInfo>();// 初始化
		setClickListener(R.id.btn_back);
		// Runs last because it needs listView, chatDao and userId, all of which are set above.
		loadIntentData(getIntent());
	}

	/**
	 * @Method: resetVoiceButton
	 * @Description: 重置语音按钮格式
	 */
	final void resetVoiceButton() {
		// Dismisses voicePopup, so showVoicePopup must have created it before this is called.
		voiceButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.voice_normal));
		voiceButton.setText("按住    说话");
		voicePopup.dismiss();
	}

	/**
	 * @Method: showTextInput
	 * @Description: 切换到文字输入
	 */
	final void showTextInput() {
		choiceVoiceButton.setVisibility(View.VISIBLE);
		choiceKeyboardButton.setVisibility(View.GONE);
		inputLayout.setVisibility(View.VISIBLE);
		inputEdit.setVisibility(View.VISIBLE);
		voiceButton.setVisibility(View.GONE);
		findButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.chat_more));
	}

	final void showPromptDialog() {
		// For prompt type 2, doctor service type 0 or 4 shows the default tip. Type 3, or a type
		// equal to serviceType, asks the user to confirm, and any other type shows the default
		// tip. Every other prompt type shows the server's message, or DEFAULT_PROMPT when it is
		// empty.
		if (returnData.getPromptMessageType() == 2) {
			if (returnData.getDoctorServiceType() == 0
					|| returnData.getDoctorServiceType() == 4) {
				showDefaultPrompt();
			} else if (returnData.getDoctorServiceType() == 3
					|| returnData.getDoctorServiceType() == serviceType) {
				// 需要用户确认的提示
				MessageDialog.showConfirm(this,
						returnData.getPromptMessage(), "确定", "取消",
						new PromptConfirmListener(this), null);
			} else {
				showDefaultPrompt();
			}
		} else {
			// 提示消息为空时使用默认提示
			if (!StringUtils.isNotEmpty(returnData.getPromptMessage())) {
				returnData.setPromptMessage(ErrorMessages.DEFAULT_PROMPT);
			}
			MessageDialog.showTip(this, returnData.getPromptMessage(), "知道了", null);
		}
	}

	/**
	 * 显示默认消息提示
	 */
	private void showDefaultPrompt() {
		MessageDialog.showTip(this, ErrorMessages.SERVICE_TIP, "知道了",null);
	}

	/**
	 * 打开值班医生页面
	 */
	final void openOndutyDoctorList() {
		Intent i = new Intent(this, OndutyDoctorListActivity.class);
		startActivity(i);
		applyEnterAnimation();
	}

	/**
	 * 请求当前患者与医生的服务状态数据
	 */
	void loadDoctorService() {
		// Flag 7009 marks this request's reply for xmppHandler. showPromptDialog and
		// getServiceType read returnData, so they depend on this call having run first.
		request.setHandler_flag(7009);
		returnData = DoctorApi.loadServiceState(this, request, xmppHandler);
	}

	/**
	 * @Title: loadIntentData
	 * @param intent
	 */
	private void loadIntentData(Intent intent) {
		// 接受从其他界面传来的参数
		doctorId = intent.getLongExtra("doctorID", 0);
		// doctorId is static and falls back to 0 when the intent has no doctorID extra.
		doctorName = intent.getStringExtra("doctorName");
		doctorIconUrl = intent
				.getStringExtra("doctorIconUrl");
		/**
		 * 继续图文服务相关请求参数对象赋值
		 */
		request = new RequestInfo();
		request.setPatientUserID(userId);
		request.setDoctorUserID(doctorId);
		request.setEnterType(intent.getIntExtra("enterType", 0));
		// 根据传过来的doctorName设置标题
		if (StringUtils.isNotEmpty(doctorName)) {
			setTextById(R.id.topMenuTitle, doctorName);
		} else {
			setTextById(R.id.topMenuTitle, "医生姓名");
		}

		// 清除当前医生的通知
		cancelNotification();
		// 第一次加载聊天记录
		messages = chatDao.queryMessages(userId, doctorId, 0, 20);
		// 将未读消息置为已读
		loadHistoryMessages();
		adapter = new ChatAdapter();
		adapter.messages.addAll(messages);
		listView.setAdapter(adapter);
		// Selecting the index equal to the size scrolls the list to its newest row.
		listView.setSelection(messages.size());
		// This runs on every new intent, so receivers are registered again each time. onNewIntent
		// unregisters them before this runs, and onDestroy unregisters them at the end.
		registerReceivers();
		// 请求当前患者与医生的服务状态数据
		loadDoctorService();
	}

	/**
	 * 有消息时将未读消息置为已读
	 */
	private void loadHistoryMessages() {
		// Counters are cleared only when some messages were loaded. onRestart reuses the list from
		// the last load.
		if (messages.size() > 0) {
			// 将消息未读数置为0
			chatDao.clearUnreadCount(userId, doctorId);
			// 将最新一条消息未读数置为0
			chatDao.clearLastMessageUnread(userId, doctorId);
		}
	}

	/**
	 * 获取当前服务类型
	 */
	final int getServiceType() {
		// Enter type 4 always gives 4. Otherwise the last bought type is used when it is non-zero,
		// then the doctor's type unless that is 3, which maps to 2. For example, last bought 0 and
		// doctor type 3 gives 2, while doctor type 1 gives 1.
		if (request.getEnterType() == 4) {
			return 4;
		} else {
			return (returnData.getLastBoughtServiceType() != 0) ? returnData
					.getLastBoughtServiceType() : (returnData
					.getDoctorServiceType() != 3) ? returnData
					.getDoctorServiceType() : 2;
		}
	}

	private void createChatDir() {
		// 聊天文件夹
		String path = PathUtils.getChatFolder(userId, doctorId);
		File userFolder = new File(path);
		if (!userFolder.exists()) {
			userFolder.mkdirs();
		}
	}

	final void openGalleryPicker() {
		createChatDir();
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", false);

		// Request code 2 routes the picked image to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * 启动相机获取图片
	 */
	final void openCamera() {
		createChatDir();
		String path = PathUtils.getChatFolder(userId, doctorId);
		// One fixed temp file per chat folder is deleted and recreated empty each time, so the
		// camera writes into a fresh file.
		tempPhotoFile = new File(path + "temp.jpg");
		tempPhotoFile.delete();
		if (!tempPhotoFile.exists()) {
			try {
				tempPhotoFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				// If the file cannot be created, the camera is not launched.
				return;
			}
		}

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// EXTRA_OUTPUT tells the camera app to write the full image into tempPhotoFile; request
		// code 1 routes the result to the camera branch of onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
		startActivityForResult(intent, 1);
	}

	/**
	 * @Method: showVoicePopup
	 * @Description: 显示语音弹窗
	 */
	final void showVoicePopup() {
		// The popup and its view are created once and reused on later presses; only the settings
		// below are applied again.
		if (voicePopup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			voiceDialogView = layoutInflater.inflate(R.layout.voice_dialog, null);
			voicePopup = new PopupWindow(this);
			voiceImage = (ImageView) voiceDialogView.findViewById(R.id.SplashImageView);
		}

		voicePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		voicePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		voicePopup.setBackgroundDrawable(new ColorDrawable(0));
		voicePopup.setAnimationStyle(android.R.style.Animation_Toast);
		voicePopup.setOutsideTouchable(true);
		// 将view加入到窗口中显示
		voicePopup.setContentView(voiceDialogView);
		voicePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 根据音量更新录音弹窗图标
	 */
	final void updateVoiceIcon() {
		// Higher amplitude picks a later frame; for example, 1500 falls in the 1400 to 1600 band
		// and shows frame 04. A value exactly on a boundary such as 800 or 1200 matches no branch
		// and leaves the previous frame.
		if (amplitude < 800) {
			voiceImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude > 800 && amplitude < 1200) {
			voiceImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude > 1200 && amplitude < 1400) {
			voiceImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude > 1400 && amplitude < 1600) {
			voiceImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude > 1600 && amplitude < 1800) {
			voiceImage.setImageResource(R.drawable.record_animate_05);
		} else if (amplitude > 1800 && amplitude < 2000) {
			voiceImage.setImageResource(R.drawable.record_animate_06);
		} else if (amplitude > 2000 && amplitude < 3000) {
			voiceImage.setImageResource(R.drawable.record_animate_07);
		} else if (amplitude > 3000 && amplitude < 4000) {
			voiceImage.setImageResource(R.drawable.record_animate_08);
		} else if (amplitude > 4000 && amplitude < 5000) {
			voiceImage.setImageResource(R.drawable.record_animate_09);
		} else if (amplitude > 5000 && amplitude < 6000) {
			voiceImage.setImageResource(R.drawable.record_animate_10);
		} else if (amplitude > 6000 && amplitude < 8000) {
			voiceImage.setImageResource(R.drawable.record_animate_11);
		} else if (amplitude > 8000 && amplitude < 10000) {
			voiceImage.setImageResource(R.drawable.record_animate_12);
		} else if (amplitude > 10000 && amplitude < 12000) {
			voiceImage.setImageResource(R.drawable.record_animate_13);
		} else if (amplitude > 12000) {
			voiceImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * 功能描述 ：开始录音。
	 */
	final void startRecording() {
		// The amplitude polling starts here, before the storage checks; stopRecording is what
		// removes it.
		mainHandler.post(amplitudeRunnable);

		// 判断当前SD卡是否挂载
		if (!FileUtil.isSdCardMounted() || FileUtil.isSdCardReadOnly()) {
			showToast("sd卡无效");
			return;
		}

		// 判断SD卡存储空间
		if (!FileUtil.hasEnoughSpace()) {
			showToast("手机内存不足，请先释放内存！或是您未插入存储卡！");
			return;
		}

		String path = PathUtils.getChatFolder(userId, doctorId);
		File userFolder = new File(path);

		if (!userFolder.exists()) {
			userFolder.mkdirs();
		}

		try {
			// createTempFile gives each recording a unique name inside the chat folder.
			recordFile = File.createTempFile("Record_", ".mp3", userFolder);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AMR narrowband with an 8000 Hz sampling rate, the rate that AMR-NB encodes.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioSamplingRate(8000);
			// 设置录音保存的文件
			recorder.setOutputFile(recordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音或是发送录音
	 * 
	 * @param b
	 *            true 发送 false 不发送
	 */
	void stopRecording(boolean b) {
		// Polling stops first so the popup icon is no longer updated.
		mainHandler.removeCallbacks(amplitudeRunnable);

		// A null recordFile means no recording was ever started, so there is nothing to stop or
		// send.
		if (recordFile == null) {
			return;
		}

		if (recorder != null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				// Android's MediaRecorder.stop throws a RuntimeException when no valid audio was
				// captured, such as when it is stopped right after start; the listeners are
				// cleared before the call.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
				}
			}
			// reset and release run whether or not stop threw, so the recorder is always freed.
			recorder.reset();
			recorder.release();// 释放
			recorder = null;// 置空
		}
		if (b) {
			// One second or less counts as too short, so 1 is rejected and 2 is sent.
			if (recordSeconds <= 1) {
				MessageDialog.showTip(this, "录音时间太短", "知道了",null);
				return;
			} else {
				// The false and null arguments mark this as a new voice message rather than a
				// resend of a failed one.
				sendVoice(recordFile, recordSeconds, false, null);
			}
		}
	}

	/**
	 * 功能描述 ：在数据库中保存并发送消息。
	 * 
	 * @param sendText
	 *            发送的文本
	 * @param isSuccess
	 *            消息记录改变标志
	 * @param message
	 *            处理的消息内容
	 */
	void saveAndSendMessage(final String sendText,
			final boolean isSuccess, final ChatMessageInfo message) {
		// Queued on the single executor, so it runs after any earlier send.
		executor.execute(new SaveAndSendTask(this, isSuccess,
				message, sendText));
	}

	/**
	 * 发送图片
	 * 
	 * @param photo
	 */
	void sendImage(Bitmap photo) {
		ChatMessageInfo messageInfo = null;
		ChatMessageInfo imageSendingInfo = null;
		// The file name comes from the current time in milliseconds.
		String photoTime = System.currentTimeMillis() + ".jpg";
		String filePath = "";
		String messageContent = "";
		String photoSize = "";
		// May reconnect and refresh xmppChat before the send below.
		checkConnection();
		String sendTime = NumberFormatUtils.getTimeString(0);
		try {
			// 保存到本地并赋值file路径
			filePath = FileUtil.saveBitmap(photo, userId,
					doctorId, photoTime);

			// If saving fails the method returns, before any placeholder is added.
			if (StringUtils.isNotEmpty(filePath)) {
				filePath = "file://" + filePath;
			} else {
				return;
			}

			// A placeholder row with empty content and the sending flag is shown with a progress
			// bar while the image is encoded and sent.
			imageSendingInfo = new ChatMessageInfo(userId, realUserName,
					doctorId, doctorName, doctorIconUrl, "", sendTime, 1, 0,
					filePath, 0, "", "", 3, 2, "");// 正在加载
			imageSendingInfo.setSending(true);

			// 发送展示正在加载图片
			messages.add(imageSendingInfo);
			refreshHandler.sendEmptyMessage(0);
			messageContent = FileUtil.bitmapToString(photo);
			// 获得图片的宽高
			int photoHeight = photo.getHeight();
			int photoWith = photo.getWidth();
			// Built as "width,height", for example "800,600", which the adapter splits to size the
			// thumbnail.
			photoSize = photoWith+","+photoHeight;
			messageInfo = new ChatMessageInfo(userId, realUserName,
					doctorId, doctorName, doctorIconUrl, messageContent,
					sendTime, 1, 0, filePath, 0, "", photoSize,3, 2, "");
			xmppChat.sendMessage(XmppMessageFactory
					.createMessage(messageInfo,userInfo));
			messageInfo.setSending(false);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure record differs from the success record in empty content and one argument
			// changed from 0 to 1.
			messageInfo = new ChatMessageInfo(userId, realUserName,
					doctorId, doctorName, doctorIconUrl, "",
					sendTime, 1, 1, filePath, 0, "", photoSize,
					3, 2, "");
			messageInfo.setSending(false);
		} finally {
			// In both outcomes the placeholder is replaced by the stored record, whose id comes
			// from insertMessage. If the bitmap was never saved, messageInfo is still null and
			// nothing changes.
			if (messageInfo != null) {
				// 保存到数据库并刷新列表
				messageInfo.setMessageID((int) chatDao
						.insertMessage(messageInfo));
				messages.remove(imageSendingInfo);
				messages.add(messageInfo);
				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 消息发送处理
	 * 
	 * @param sendingMessage
	 */
	void sendMessage(final ChatMessageInfo sendingMessage) {
		// Queued on the executor behind any earlier send or save.
		executor.execute(new SendMessageTask(this, sendingMessage));
	}

	void sendVoice(final File voiceFile, final int duration,
			final boolean isFailedVoice, final ChatMessageInfo failedVoiceMsg) {
		// isFailedVoice and failedVoiceMsg tell the task whether it is resending an existing
		// message or sending a new recording.
		executor.execute(new SendVoiceTask(this,
				isFailedVoice, failedVoiceMsg, voiceFile, duration));
	}

	/**
	 * 检查连接
	 */
	final void checkConnection() {
		// With a network present, a connection that is not authenticated or not connected is
		// reconnected and the chat is fetched again. With no network, the not_network string is
		// posted to networkErrorHandler instead.
		if (!StringUtils.isNetworkUnavailable(this)) {
			if (!xmppManager.getConnection().isAuthenticated()
					|| !xmppManager.getConnection().isConnected()) {
				xmppManager.reconnect();
				xmppChat = xmppManager
						.getChat(doctorId);
			}
		} else {
			Message message = new Message();
			message.obj = getResources().getString(R.string.not_network);
			networkErrorHandler.sendMessage(message);
		}
	}

	/**
	 * 没有网络状态
	 */
	Handler networkErrorHandler = new NetworkErrorHandler(this);

	/**
	 * XMPP连接状态处理
	 */
	public Handler xmppStateHandler = new XmppStateHandler(this);

	/**
	 * Sets grade "0", flag 7002 and valid false on the shared request, then shows a loading
	 * dialog. The reply arrives at xmppHandler.
	 */
	final void requestChatPermission() {
		request.setMyGrade("0");
		request.setHandler_flag(7002);
		request.setValid(false);
		showLoadingDialog(getString(R.string.tip_init));
		pendingRequestB = DoctorApi.requestPermission(this, request, xmppHandler);
	}
}
