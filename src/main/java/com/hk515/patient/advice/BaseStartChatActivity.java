/*
 * Composes a consultation request with a question, a detail text, and image and voice attachments,
 * and leaves loading and sending to subclasses through four abstract hooks. Images come from the
 * camera or the gallery through onActivityResult and are compressed. Voice clips come from a
 * press-and-hold button whose recorder starts on a worker thread. Each new attachment gets a row
 * with a spinner and is uploaded at once with MSG_COMPRESS; the result comes back through
 * handleUiMessage, which retries it or marks it failed. submit checks the two text fields and
 * every item's status, then calls dispatchMessage with MSG_UPLOAD, whose reply ends the activity.
 */
package com.hk515.patient.advice;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.message.GuideChatLauncher;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.utils.AppCacheUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.FileUtil;
import com.hk515.patient.utils.ImageLoader2;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.utils.image_pager.ImagePagerActivity;
import com.hk515.patient.view.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BaseStartChatActivity extends BaseActivity implements OnClickListener, OnTouchListener {
	/**
	 * Package-private view fields that subclasses can read; they are bound in initView, so they
	 * are null if the user was not logged in.
	 */
	EditText detailEdit, questionEdit;
	LinearLayout imageContainer, voiceContainer;
	ImageView voiceIcon, imageIcon;
	TextView voiceCountText, imageCountText, sendText;
	TitleBar titleBar;
	private PopupWindow popupWindow;
	private Button cameraButton, albumButton, cancelPopupButton, voiceButton;
	private View maskView;
	protected View recordLayout;
	private AlphaAnimation fadeInAnimation, fadeOutAnimation;
	private File cameraFile, recordFile;
	private MediaPlayer mediaPlayer;
	private MediaRecorder recorder;

	/**
	 * The what codes handled in handleUiMessage: MSG_UPLOAD answers the final send, MSG_COMPRESS
	 * answers one attachment upload, and the two RECORD codes report how the recorder thread
	 * ended.
	 */
	private final int MSG_UPLOAD = 701;
	private final int MSG_COMPRESS = 747;
	private final int MSG_RECORD_START = 779;
	private final int MSG_RECORD_FAILED = 780;
	private final int MSG_UNUSED = 801;

	/**
	 * Each attachment container is tagged with one of these, and each delete button's tag ends
	 * with one, so onClick can tell which list a row belongs to.
	 */
	private final String TYPE_IMAGE = "IMAGE";
	private final String TYPE_VOICE = "VOICE";
	private final int MAX_ITEMS = 5;
	private long recordStartTime = 0;
	private float touchStartY = 0;
	/**
	 * recordStarting is true while the worker thread prepares the recorder. recordCancelled
	 * records a finger lift during that window, and willCancel records a finger dragged up to
	 * discard the clip.
	 */
	private boolean recording = false, recordStarting = false, recordCancelled = false, willCancel = false;
	protected TextView recordHint;
	protected ImageView volumeIcon;
	private ImageView cancelIcon;
	/**
	 * Caps a recording at 60 seconds: every 250 ms it refreshes the volume image, and when time
	 * runs out it stops and keeps the clip as if the finger had been lifted.
	 */
	private CountDownTimer recordTimer = new CountDownTimer(60000, 250) {
		@Override
		public void onTick(long i) {
			updateVolumeIcon();
		}

		@Override
		public void onFinish() {
			stopRecording(true);
		}
	};
	private boolean playing = false;
	private ChatItem playingItem = null;

	protected abstract void loadData();

	protected abstract void dispatchMessage(Handler handler, int msg);

	protected abstract void onUiMessage(Message msg);

	protected abstract void onDataReceived(Object data);

	/**
	 * Attachment models, one per row in the matching container; allUploaded scans both lists, and
	 * the gallery viewer takes its image order from imageItems.
	 */
	List<ChatItem> imageItems = new ArrayList<ChatItem>(), voiceItems = new ArrayList<ChatItem>();
	private String chatDir = "";
	/**
	 * Rows keyed by their delete button's "uuid:TYPE" tag; entries are added by the add methods
	 * and removed by removeItem.
	 */
	Map<String, View> viewsByKey = new HashMap<String, View>();

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Exceptions from any case are logged and dropped, so a bad message never ends the
		// activity. onUiMessage is called after the switch for every message, including the ones
		// handled here.
		try {
			switch (msg.what) {
			case MSG_UPLOAD:
				DialogUtils.dismissLoadingDialog();
				// 1001 with a payload is the success reply. The result goes to the subclass and
				// the screen closes only if the user is still logged in; otherwise nothing
				// happens.
				if (msg.arg1 == 1001 && msg.obj != null) {
					if (UserManager.getInstance().isLoggedIn()) {
						onDataReceived(msg.obj);
						finish();
					}
				} else {
					ToastUtils.showToast("获取医生数据失败，请稍后再试");
				}
				break;
			case MSG_COMPRESS:
				final ChatItem chatItem = (ChatItem) msg.obj;
				ImageView uploadIcon = (ImageView) chatItem.itemView.findViewById(R.id.wf);
				try {
					// Stops the spinner started in addImageItem/addVoiceItem; the cast is wrapped
					// because the drawable may already have been swapped for the failure image.
					final AnimationDrawable drawable = (AnimationDrawable) uploadIcon.getDrawable();
					drawable.stop();
				} catch (Exception ex) {
				}
				if (msg.arg1 == 1001) {// 提交成功
					uploadIcon.setVisibility(View.GONE);
					chatItem.status = 0;
				} else {
					// A failed upload is resent while retryCount is below 4, so it gets at most
					// four retries, five tries in all. After that it shows the failure image and
					// takes status 2, which makes allUploaded return false.
					if (chatItem != null && chatItem.getRetryCount() < 4) {
						chatItem.setRetryCount(chatItem.getRetryCount() + 1);
						GuideChatLauncher.uploadAttachment(this, mUiHandler, MSG_COMPRESS, chatItem.getType(), chatItem);
					} else {
						uploadIcon.setVisibility(View.VISIBLE);
						uploadIcon.setImageResource(R.drawable.ie);
						chatItem.status = 2;
					}
				}
				break;
			case MSG_RECORD_START:
				// If the finger lifted while the recorder thread was still starting, the recording
				// is thrown away now. If recording is false, the start succeeded but stopRecording
				// already ran, so the UI is left alone.
				if (!recordCancelled) {
					if (recording) {
						voiceButton.setText("松开结束");
						recordHint.setText(getResources().getString(R.string.k0));
						volumeIcon.setVisibility(View.VISIBLE);
						recordTimer.start();
					}
				} else {
					stopRecording(false);
				}
				break;
			case MSG_RECORD_FAILED:
				stopRecording(false);
				break;

			}

			onUiMessage(msg);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	protected void initView() {
		// A guest is sent to the login screen and this activity finishes before any view is bound;
		// loadData is called only on the logged-in path.
		if (!UserManager.getInstance().isLoggedIn()) {
			ToastUtils.showToast("您还未登陆，请先登陆");
			this.startActivity(new Intent(this, LoginActivity.class));
			activityUpIn();
			finish();
		} else {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Photos and recordings are written under this folder on external storage;
			// startRecording creates it if needed.
			chatDir = Environment.getExternalStorageDirectory().getPath() + "/_medAppPatient/chat/guide/";
			setContentView(R.layout.ap);
			detailEdit = (EditText) findViewById(R.id.l4);
			questionEdit = (EditText) findViewById(R.id.l0);
			imageContainer = (LinearLayout) findViewById(R.id.l8);
			voiceContainer = (LinearLayout) findViewById(R.id.ld);
			imageIcon = (ImageView) findViewById(R.id.l9);
			voiceIcon = (ImageView) findViewById(R.id.le);
			voiceCountText = (TextView) findViewById(R.id.lc);
			imageCountText = (TextView) findViewById(R.id.l7);
			titleBar = (TitleBar) findViewById(R.id.ck);
			sendText = (TextView) titleBar.findViewById(R.id.sr);
			recordLayout = findViewById(R.id.g4);
			volumeIcon = (ImageView) findViewById(R.id.g5);
			recordHint = (TextView) findViewById(R.id.g7);
			cancelIcon = (ImageView) findViewById(R.id.g6);
			sendText.setOnClickListener(this);
			imageIcon.setOnClickListener(this);
			voiceIcon.setOnClickListener(this);
			imageContainer.setTag(TYPE_IMAGE);
			voiceContainer.setTag(TYPE_VOICE);
			// Sets both counters from the containers' starting child count (see showCountText).
			showCountText(R.string.ek);
			showCountText(R.string.eo);
			maskView = findViewById(R.id.g8);
			// The mask behind the photo popup fades to 65% opacity; dismissPopup plays the
			// reverse.
			fadeInAnimation = new AlphaAnimation(0f, 0.65f);
			fadeOutAnimation = new AlphaAnimation(0.65f, 0f);
			fadeInAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			fadeOutAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			// 触发滑动事件
			detailEdit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While a finger is on the detail field, the parent is told not to intercept
					// touches so the field can scroll its own text; on ACTION_UP the parent may
					// intercept again.
					if (R.id.l4 == v.getId()) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
					}
					return false;
				}
			});
			// singleLine followed by maxLines 10 and horizontallyScrolling false lets the text
			// wrap over up to 10 lines while the keyboard still shows a Done action instead of a
			// newline key.
			detailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			detailEdit.setSingleLine(true);
			detailEdit.setMaxLines(10);
			detailEdit.setHorizontallyScrolling(false);
			detailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l9:
			KeyboardUtil.hideKeyboard(this);
			showCameraPopup();
			break;
		case R.id.le:
			KeyboardUtil.hideKeyboard(this);
			showVoicePopup();
			break;
		case R.id.sr:
			submit();
			break;
		// Tapping the duration label of a voice row plays or stops that clip.
		case R.id.ze:
			Object tagObj = v.getTag(R.id.t);
			if (tagObj != null)
				playVoice((ChatItem) tagObj);
			break;
		case R.id.zf:
			// The delete button's string tag is "uuid:IMAGE" or "uuid:VOICE", set in
			// addImageItem/addVoiceItem; the suffix picks the container, icon and list.
			String tag = (String) v.getTag();
			Object obj = v.getTag(R.id.t);
			if (tag.endsWith(TYPE_IMAGE)) {
				removeItem(imageContainer, tag, imageIcon, v);
				if (obj != null)
					imageItems.remove(obj);
				showCountText(R.string.ek);
			} else if (tag.endsWith(TYPE_VOICE)) {
				removeItem(voiceContainer, tag, voiceIcon, v);
				if (obj != null)
					voiceItems.remove(obj);
				showCountText(R.string.eo);
			}
			break;
		case R.id.bf:
			Object tagObj2 = v.getTag(R.id.t);
			if (tagObj2 != null) {
				ChatItem chatItem = (ChatItem) tagObj2;
				switch (chatItem.tag) {
				case TYPE_IMAGE:
					Intent intent = new Intent(BaseStartChatActivity.this, ImagePagerActivity.class);
					// Opens the viewer on the tapped image's position within all current images,
					// with saving turned off.
					intent.putExtra("image_index", imageItems.indexOf(chatItem));
					ArrayList<String> imgList = new ArrayList<String>();
					for (ChatItem item : this.imageItems) {
						imgList.add(item.path.replace("file://", "file:///"));
					}
					intent.putExtra("image_urls", imgList);
					intent.putExtra("can_save", false);
					startActivity(intent);
					break;
				case TYPE_VOICE:
					playVoice(chatItem);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both text fields must be non-empty. If any attachment has not finished uploading (status 0),
	 * the user confirms before sending anyway; cancelling does nothing.
	 */
	protected void submit() {
		// 检验
		if (StringUtils.isEmpty(questionEdit.getText().toString())) {
			ToastUtils.showToast("请填写问题描述");
		} else if (StringUtils.isEmpty(detailEdit.getText().toString())) {
			ToastUtils.showToast("请填写详细内容");
		} else {
			// 判断是否需要提示为上传状态
			if (allUploaded()) {
				doSend();
			} else {
				DialogUtils2.showConfirmDialog(this, "有部分文件没有上传完成，是否仍然咨询医生？", "确定", "取消",
						new DialogUtils2.ConfirmListener() {
							@Override
							public void onConfirm() {
								doSend();
							}
						}, null);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.fr:
			// Press starts the recorder thread. Release sends the clip unless the finger was
			// dragged up to cancel. A release while the recorder is still starting sets
			// recordCancelled so the MSG_RECORD_START handler can stop it.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下
				startRecording();
				willCancel = false;
				break;
			case MotionEvent.ACTION_UP:// 松开
			case MotionEvent.ACTION_CANCEL:
				if (recording)
					stopRecording(!willCancel);
				if (recordStarting)
					recordCancelled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移到按钮上方50个像素以外时取消录音
				if (recording) {
					// For example, a y 60 pixels above touchStartY gives dy -60, which switches
					// the hint and image to the cancel state; moving back below the line restores
					// them.
					float dy = event.getY() - touchStartY;
					if (dy < -50) {
						willCancel = true;
						recordHint.setText(getResources().getString(R.string.e5));
						cancelIcon.setVisibility(View.VISIBLE);
						volumeIcon.setVisibility(View.GONE);
					} else {
						willCancel = false;
						recordHint.setText(getResources().getString(R.string.k0));
						cancelIcon.setVisibility(View.GONE);
						volumeIcon.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			break;
		}
		// Returns false so the button still gets its normal press handling.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first and leaves the activity only when no popup is showing.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (popupWindow != null) && popupWindow.isShowing()) {
			dismissPopup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startRecording() {
		if (!FileUtil.isSdCardAvailable()) {
			ToastUtils.showToast("SD卡无效或存储空间不足");
		} else {
			// Resets the state before the thread runs so a stale recorder or file from a past clip
			// is not stopped or sent again. recordStartTime is the base for the length computed in
			// stopRecording.
			recordStarting = true;
			recordFile = null;
			recorder = null;
			recordStartTime = System.currentTimeMillis();
			recording = false;
			volumeIcon.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.VISIBLE);
			cancelIcon.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = false;
					File chatPath = new File(chatDir);
					if (!chatPath.exists()) {
						chatPath.mkdirs();
					}
					if (chatPath != null) {
						try {
							// AMR narrowband at 8 kHz goes into a file that ends in .mp3;
							// playVoice later plays this same path.
							recordFile = File.createTempFile("Record_", ".mp3", chatPath);
							recorder = new MediaRecorder();
							recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
							recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							recorder.setOutputFile(recordFile.getAbsolutePath());
							recorder.setAudioSamplingRate(8000);
							recorder.prepare();
							recorder.start();
							recording = true;
							success = true;
						} catch (Exception ex) {
							LogUtils.logException(ex);
						}
					}
					// recordStarting is cleared before the result is posted, so touch handling
					// after this point calls stopRecording directly instead of setting
					// recordCancelled.
					recordStarting = false;
					mUiHandler.sendEmptyMessage(success ? MSG_RECORD_START : MSG_RECORD_FAILED);
				}
			}).start();
		}
	}

	private void stopRecording(boolean finish) {
		// Clears the flags, hides the overlay and stops the timer before the file is judged, so
		// this method can run from a finger lift, the timer's end or a failed start.
		recordCancelled = false;
		recording = false;
		if (voiceButton != null) {
			voiceButton.setText("按住 说话");
		}
		recordLayout.setVisibility(View.GONE);
		// Whole seconds, rounded down: 2.7 s gives 2, and anything under one second gives 0, which
		// is rejected below with a toast.
		int seconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
		recordTimer.cancel();

		if (recordFile != null && recorder != null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				// MediaRecorder.stop throws a RuntimeException if no data was captured, such as
				// after a very short press; the error is swallowed so that release still runs.
				recorder.stop();
			} catch (RuntimeException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
			}
			recorder.release();
			recorder = null;
			dismissPopup();
		}

		// finish is false when the clip is cancelled, the start fails or the finger lifts during
		// start-up; only a true value with at least one second adds the clip.
		if (finish) {
			if (seconds > 0) {
				if (recordFile == null || StringUtils.isEmpty(recordFile.getPath())) {
					ToastUtils.showToast(R.string.g_);
				} else {
					sendVoice(recordFile.getPath(), seconds);
				}
			} else {
				ToastUtils.showToast(R.string.ie);
			}
		} else {
			ToastUtils.showToast("录音已取消");
		}
	}

	private void updateVolumeIcon() {
		if (recorder != null) {
			// Peak amplitude since the last call, sorted into six images in steps of 4000; for
			// example 17500 falls in 16000–19999 and shows the third image.
			int amp = recorder.getMaxAmplitude();
			if (amp < 12000) {
				volumeIcon.setImageResource(R.drawable.kx);
			} else if (amp >= 12000 && amp < 16000) {
				volumeIcon.setImageResource(R.drawable.ky);
			} else if (amp >= 16000 && amp < 20000) {
				volumeIcon.setImageResource(R.drawable.kz);
			} else if (amp >= 20000 && amp < 24000) {
				volumeIcon.setImageResource(R.drawable.l0);
			} else if (amp >= 24000 && amp < 28000) {
				volumeIcon.setImageResource(R.drawable.l1);
			} else if (amp >= 28000) {
				volumeIcon.setImageResource(R.drawable.l2);
			}
		}
	}

	protected void showCameraPopup() {
		// A new popup is built on every call, so the buttons are bound to the current view. It is
		// not focusable, so taps outside arrive as ACTION_OUTSIDE and close it through the
		// interceptor.
		popupWindow = null;
		final View popupView = View.inflate(this, R.layout.cy, null);
		cameraButton = (Button) popupView.findViewById(R.id.wg);
		albumButton = (Button) popupView.findViewById(R.id.wh);
		cancelPopupButton = (Button) popupView.findViewById(R.id.tm);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (popupWindow != null && popupWindow.isShowing()) {
						dismissPopup();
					}
					return true;
				}
				return false;
			}
		});
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.wg:
					// cameraFile is kept so onActivityResult can find the captured photo; each of
					// the three buttons also closes the popup.
					cameraFile = FileUtil.takePhoto(BaseStartChatActivity.this, chatDir);
					break;
				case R.id.wh:
					FileUtil.pickPhoto(BaseStartChatActivity.this);
					break;
				default:
					break;
				}
				dismissPopup();
			}
		};
		cameraButton.setOnClickListener(listener);
		albumButton.setOnClickListener(listener);
		cancelPopupButton.setOnClickListener(listener);
		popupWindow.setAnimationStyle(R.style.ht);
		popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
		maskView.setVisibility(View.VISIBLE);
		maskView.startAnimation(fadeInAnimation);
		// setAlpha keeps the mask at 65% once the fade-in animation ends.
		maskView.setAlpha(0.65f);
	}

	protected void showVoicePopup() {
		// Unlike the photo popup, this one is focusable and shows no mask.
		popupWindow = null;
		View view = View.inflate(this, R.layout.f0, null);
		voiceButton = (Button) view.findViewById(R.id.fr);
		voiceButton.setOnTouchListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setAnimationStyle(R.style.ht);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
		popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void dismissPopup() {
		// The mask is faded out, but the popup is dismissed only if it is showing, so this can be
		// called more than once.
		maskView.startAnimation(fadeOutAnimation);
		maskView.setAlpha(0);
		maskView.setVisibility(View.GONE);
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 151 is handled as a camera capture written to cameraFile, and 152 as a gallery pick
		// whose content URI is in the result data. A cancelled or empty result adds nothing.
		case 151:
			if (cameraFile != null && resultCode == RESULT_OK) {
				String path = cameraFile.getPath();
				if (!StringUtils.isEmpty(path)) {
					handleImageResult("file:///" + path, null, true);
				}
			}
			break;
		case 152:
			if (data != null && resultCode == RESULT_OK) {
				Uri selectedUri = data.getData();
				if (selectedUri != null) {
					handleImageResult("", selectedUri, false);
				}
			}
			break;
		}
	}

	private void handleImageResult(String cameraFilePath, Uri uri, boolean deleteOriginal) {
		boolean fileExists = false;
		// The compressed file's path replaces the camera path; for a gallery pick the URI is the
		// source. An empty return means compression failed and no row is added.
		String filePath = ImManager.compressImage(this, deleteOriginal, cameraFilePath, uri, chatDir);
		if (!StringUtils.isEmpty(filePath)) {
			fileExists = true;
			cameraFilePath = filePath;
		}
		if (fileExists) {
			ChatItem img = addImageItem(imageContainer, imageIcon, cameraFilePath);
			showCountText(R.string.ek);
			// Type 1 marks an image and 2 a voice clip; the same value is passed to
			// uploadAttachment, and the retry in handleUiMessage reads it back with getType.
			img.thumbnail = ImManager.getThumbnail(img.path);
			img.setType(1);
			GuideChatLauncher.uploadAttachment(this, mUiHandler, MSG_COMPRESS, 1, img);
		} else {
			ToastUtils.showToast("图片压缩失败");
		}
	}

	private void sendVoice(String filePath, int duration) {
		ChatItem anim = addVoiceItem(voiceContainer, voiceIcon, filePath, duration);
		showCountText(R.string.eo);
		anim.setType(2);
		GuideChatLauncher.uploadAttachment(this, mUiHandler, MSG_COMPRESS, 2, anim);
	}

	private ChatItem addImageItem(LinearLayout container, View icon, String filePath) {
		// The row is inserted just before the container's last child so the add icon stays at the
		// end. Once the container holds more than five children, the icon is removed, leaving five
		// rows.
		View layout = getLayoutInflater().inflate(R.layout.dr, null);
		ImageView img = (ImageView) layout.findViewById(R.id.bf);
		ImageView delete = (ImageView) layout.findViewById(R.id.zf);
		ImageView anim = (ImageView) layout.findViewById(R.id.wf);
		String tag = (String) container.getTag();
		// A random prefix gives each row a unique key even though all rows of a type share the
		// container tag.
		tag = UUID.randomUUID().toString() + ":" + tag;
		delete.setTag(tag);
		delete.setOnClickListener(this);
		img.setOnClickListener(this);
		anim.setImageDrawable(getResources().getDrawable(R.drawable.a2));
		((AnimationDrawable) anim.getDrawable()).start();
		anim.setVisibility(View.VISIBLE);
		// The image view is tagged with the model so a tap opens the viewer; the delete button
		// gets the same model so removal can find its row and list entry.
		ImageLoader2.displayImage(filePath.replace("file://", "file:///"), img, R.drawable.j3);
		container.addView(layout, container.getChildCount() - 1);
		viewsByKey.put(tag, layout);
		if (container.getChildCount() > 5) {
			container.removeView(icon);
		}
		// Status 1 means upload pending; handleUiMessage changes it to 0 on success or 2 after the
		// last failed retry.
		ChatItem chatItem = new ChatItem(filePath, "IMAGE", 1, layout);
		delete.setTag(R.id.t, chatItem);
		img.setTag(R.id.t, chatItem);
		imageItems.add(chatItem);
		return chatItem;
	}

	private ChatItem addVoiceItem(LinearLayout container, View icon, String filePath, int duration) {
		View layout = getLayoutInflater().inflate(R.layout.dr, null);
		final ImageView img = (ImageView) layout.findViewById(R.id.bf);
		// Voice rows reuse the image row layout with the picture hidden; the duration label shows
		// the seconds followed by two single quotes.
		img.setVisibility(View.INVISIBLE);
		TextView dur = (TextView) layout.findViewById(R.id.ze);
		dur.setText(duration + "''");
		ImageView delete = (ImageView) layout.findViewById(R.id.zf);
		ImageView anim = (ImageView) layout.findViewById(R.id.wf);
		String tag = (String) container.getTag();
		tag = UUID.randomUUID().toString() + ":" + tag;
		delete.setTag(tag);
		delete.setOnClickListener(this);
		dur.setOnClickListener(this);
		anim.setImageDrawable(getResources().getDrawable(R.drawable.a2));
		((AnimationDrawable) anim.getDrawable()).start();
		anim.setVisibility(View.VISIBLE);
		container.addView(layout, container.getChildCount() - 1);
		viewsByKey.put(tag, layout);
		if (container.getChildCount() > 5) {
			container.removeView(icon);
		}
		ChatItem chatItem = new ChatItem(filePath, "VOICE", 1, layout);
		chatItem.duration = duration;
		delete.setTag(R.id.t, chatItem);
		dur.setTag(R.id.t, chatItem);
		voiceItems.add(chatItem);
		return chatItem;
	}

	private void playVoice(ChatItem chatItem) {
		// A tap on the clip that is playing stops it. A tap on another clip stops the current one
		// and then starts the new one, so only one clip plays at a time.
		if (playing) {
			if (chatItem == playingItem) {
				stopPlaying();
				return;
			} else {
				stopPlaying();
			}
		}
		mediaPlayer = new MediaPlayer();
		playing = true;
		playingItem = chatItem;
		playingItem.itemView.setBackgroundColor(getResources().getColor(R.color.j));
		try {
			File file = new File(chatItem.path);
			@SuppressWarnings("resource")
			FileInputStream fis = new FileInputStream(file);
			// The player is fed a file descriptor from a stream instead of a path; the stream is
			// closed once the source is set.
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Playback that ends on its own resets the row highlight and frees the player, just
			// like a second tap.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
		} catch (Exception e) {
			LogUtils.logException("Voice Playing Error", e);
			ToastUtils.showToast("语音播放错误");
			stopPlaying();
			return;
		}
	}

	private void stopPlaying() {
		if (playingItem != null) {
			// Restores the highlighted row's normal background before the item is cleared.
			playingItem.itemView.setBackgroundColor(getResources().getColor(R.color.b9));
		}
		playing = false;
		playingItem = null;
		mediaPlayer.release();
		mediaPlayer = null;
	}

	private void removeItem(LinearLayout container, String tag, View icon, View view) {
		Object obj = view.getTag(R.id.t);
		if (obj != null) {
			container.removeView(((ChatItem) obj).itemView);
		}
		viewsByKey.remove(tag);
		int count = container.getChildCount();
		// For example, a full container holds five rows and no icon; after one delete it has four
		// children, so the icon is added back at the end and another item can be added.
		if (count == MAX_ITEMS - 1) {
			count = container.getChildCount();
			if (container.getChildAt(count - 1) != icon) {
				container.addView(icon);
			}
		}
	}

	/**
	 * Inner class so it can point to its row in this activity. status is 1 pending, 0 uploaded, 2
	 * failed; type is 1 for an image and 2 for voice; retryCount counts resends after a failed
	 * upload.
	 */
	public class ChatItem {
		public String path = "", remoteUrl = "", tag = "", thumbnail = "";
		public int duration = 0;
		public String name = "";
		public int status = 1;
		public View itemView = null;
		private int type;
		private int retryCount;

		public ChatItem(String path, String tag, int status, View view) {
			this.path = path;
			this.tag = tag;
			this.status = status;
			this.itemView = view;
		}

		public int getRetryCount() {
			return this.retryCount;
		}

		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}

		public int getType() {
			return this.type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

	private void showCountText(final @StringRes int textRes) {
		TextView textView = null;
		LinearLayout containerLayout = null;
		View icon = null;
		// The string resource picks the pair: R.string.ek means the image container, anything else
		// the voice container. Both strings are formatted with the used count and the remaining
		// count.
		if (textRes == R.string.ek) {
			textView = imageCountText;
			containerLayout = imageContainer;
			icon = imageIcon;
		} else {
			textView = voiceCountText;
			containerLayout = voiceContainer;
			icon = voiceIcon;
		}
		String text = "";
		int count = containerLayout.getChildCount();
		// Five children can mean five rows, or four rows plus the icon; the last child tells them
		// apart. Five rows gives 5 used and 0 left and closes an open popup. Otherwise one child
		// is taken to be the icon: three children gives 2 used and 3 left.
		if (count == MAX_ITEMS) {
			count = containerLayout.getChildCount();
			if (containerLayout.getChildAt(count - 1) != icon) {
				text = getString(textRes, MAX_ITEMS, MAX_ITEMS - MAX_ITEMS);
				if (popupWindow != null && popupWindow.isShowing())
					dismissPopup();
			} else {
				text = getString(textRes, MAX_ITEMS - 1, MAX_ITEMS - (MAX_ITEMS - 1));
			}
		} else {
			text = getString(textRes, count - 1, MAX_ITEMS - (count - 1));
		}
		textView.setText(text);
	}

	/**
	 * True only when every image and then every voice item has status 0; an empty list counts as
	 * uploaded.
	 */
	private boolean allUploaded() {
		boolean allUploaded = true;
		for (ChatItem item : imageItems) {
			if (item.status != 0) {
				allUploaded = false;
				break;
			}
		}
		if (allUploaded) {
			for (ChatItem item : voiceItems) {
				if (item.status != 0) {
					allUploaded = false;
					break;
				}
			}
		}
		return allUploaded;
	}

	private void doSend() {
		// The loading dialog stays up until handleUiMessage gets MSG_UPLOAD back through the
		// handler passed to the subclass.
		DialogUtils.showLoadingDialog(this, "请稍候");

		dispatchMessage(mUiHandler, MSG_UPLOAD);
	}

	private String draftText = "";

	/**
	 * Subclasses set this before onResume; the same value goes to every restore, save and clear
	 * call for both text fields.
	 */
	protected void setDraft(String draft) {
		this.draftText = draft;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppCacheUtils.restoreText(questionEdit, draftText);
		AppCacheUtils.restoreText(detailEdit, draftText);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// clearDraft turns this off, so text that has been cleared is not saved again when the
		// activity pauses.
		if (saveDraftOnPause) {
			AppCacheUtils.saveText(questionEdit, draftText);
			AppCacheUtils.saveText(detailEdit, draftText);
			AppCacheUtils.saveCache(this.getApplication());
		}
	}

	private boolean saveDraftOnPause = true;

	protected void clearDraft() {
		AppCacheUtils.clearText(draftText, new TextView[] { questionEdit, detailEdit });
		saveDraftOnPause = false;
	}

}
