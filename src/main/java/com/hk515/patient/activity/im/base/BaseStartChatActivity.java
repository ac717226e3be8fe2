/*
 * Base screen for composing a question to a doctor: the user enters a title and body, attaches up
 * to five images and five voice recordings, and submits. Each attachment becomes a ChatItem with
 * its own view in a container, and its upload starts as soon as it is added through DoctorChatApi.
 * Upload results come back on mUiHandler and update the item's status and spinner, with retries.
 * Voice capture starts a MediaRecorder on a worker thread and coordinates with touches on the
 * popup's record button through shared flags. Submission checks the input, the login state and
 * upload completion, then hands off to the subclass through postToHandler and finishes when the
 * reply arrives; title and body text are saved to and restored from ViewStateCache under draftKey.
 */
package com.hk515.patient.activity.im.base;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.im.chat.DoctorChatApi;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.imagePager.ImagePagerActivity;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @描述: 开始IM页面基类
 */
public abstract class BaseStartChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Views bound in initView. They stay null when the user is not logged in, because initView
     * then finishes without inflating the layout.
     */
    public EditText contentEdit;
    public EditText titleEdit;
    public LinearLayout imageContainer;
    public LinearLayout voiceContainer;
    public ImageView addImageButton;
    public ImageView addVoiceButton;
    public TextView voiceCountText;
    public TextView imageCountText;
    public TitleBar titleBar;
    public TextView submitButton;

    /**
     * Message codes for mUiHandler: a finished submission, one attachment's upload result, and the
     * recorder thread reporting that its setup succeeded or failed.
     */
    private final int uploadDoneWhat = 701;
    private final int sendItemWhat = 747;
    private final int recordStartedWhat = 779;
    private final int recordFailedWhat = 780;
    private final int mediaWhat = 801;
    private final String imageTag = "IMAGE";
    private final String voiceTag = "VOICE";
    private final int maxItems = 5;
    protected View recordingPanel;
    protected ImageView volumeIcon;
    protected TextView recordHintText;
    /**
     * Time the current recording began; stopRecording derives the whole-second duration from it.
     */
    private long recordStartTime = 0;
    private float touchStartY = 0;
    /**
     * Recording state shared with the worker thread in startRecording. starting is true while the
     * recorder is being set up, and recording becomes true once it has started. stopRequested
     * records a release that arrived during setup, and cancelRequested is set while the finger is
     * dragged up to cancel.
     */
    private boolean recording = false;
    private boolean starting = false;
    private boolean stopRequested = false;
    private boolean cancelRequested = false;
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * Updates the volume icon every 250 ms and caps a recording at 60 seconds: when it runs out,
     * onFinish stops the recording and keeps it, just as a normal release would.
     */
    private CountDownTimer volumeTimer = new CountDownTimer(60 * 1000, 250) {

        @Override
        public void onTick(long ms) {
            updateRecordingIcon();
        }

        @Override
        public void onFinish() {
            stopRecording(true);
        }
    };
    /**
     * The item currently playing and its player; playVoice and stopPlaying keep these three fields
     * in step.
     */
    private boolean playing = false;
    private ChatItem playingItem = null;
    private MediaPlayer voicePlayer;
    /**
     * Attachments in the order they were added. isAllUploaded reads their status, and the image
     * pager uses the image order for its start index.
     */
    public List<ChatItem> imageItems = new ArrayList<>();
    public List<ChatItem> voiceItems = new ArrayList<>();
    private PopupWindow popupWindow;
    private Button cameraButton;
    private Button galleryButton;
    private Button fileButton;
    private View maskView;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private Button voiceButton;
    private ImageView cancelIcon;
    private File pickedImageFile;
    private String chatDirectory = "";
    /**
     * Item views keyed by their generated tag, which is a UUID, a colon and the container tag, so
     * every key ends in IMAGE or VOICE.
     */
    public Map<String, View> itemViews = new HashMap<String, View>();
    /**
     * Key for the saved draft text, set by subclasses through setDraftKey before onResume restores
     * from it. draftEnabled is cleared by suspendDraftSave so that onPause stops saving.
     */
    private String draftKey = "";
    private boolean draftEnabled = true;

    /**
     * Runs on the UI thread for upload results, for the subclass's submission reply and for the
     * recorder thread. After the shared cases it passes every message on to handleChildMessage;
     * any exception raised inside is logged rather than thrown.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        try {
            ImageView upload;
            switch (msg.what) {
                // Submission reply posted by the subclass after startUpload. arg1 1001 with a
                // non-null obj counts as success, and the data is handed over and the screen
                // closed only while the user is still logged in.
                case uploadDoneWhat:
                    titleBar.setClickable(true);
                    StatusViewUtils.dismissLoading();
                    if (msg.arg1 == 1001 && msg.obj != null) {
                        if (LoginManager.getInstance().isLoggedIn()) {
                            onDataReceived(msg.obj);
                            finish();
                        }
                    } else {
                        ToastUtils.show("获取医生数据失败，请稍后再试");
                    }
                    break;
                case sendItemWhat:
                    // Per-item upload result. The spinner is stopped first whatever the outcome;
                    // an exception here, such as a drawable that is not an animation, is ignored.
                    ChatItem item = (ChatItem) msg.obj;
                    upload = (ImageView) item.itemView.findViewById(R.id.wf);
                    try {
                        ((AnimationDrawable) upload.getDrawable()).stop();
                    } catch (Exception e) {
                    }
                    // On success the indicator is hidden and the item is marked uploaded with
                    // status 0.
                    if (msg.arg1 == 1001) {
                        upload.setVisibility(View.GONE);
                        item.status = 0;
                        break;
                    }
                    // On failure with fewer than four retries, the same item is resent. Traced
                    // through: retryCount goes 0 to 1, 1 to 2, 2 to 3 and 3 to 4 on the first four
                    // failures, so the fifth failed attempt falls through and is marked failed.
                    if (item != null && item.getRetryCount() < 4) {
                        item.setRetryCount(item.getRetryCount() + 1);
                        DoctorChatApi.uploadChatItem(this, mUiHandler, sendItemWhat, item.getUploadType(), item);
                        break;
                    }
                    // Once retries run out, the error icon is shown and status is set to 2, which
                    // isAllUploaded treats as not done.
                    upload.setVisibility(View.VISIBLE);
                    upload.setImageResource(R.drawable.ie);
                    item.status = 2;
                    break;
                // The recorder thread has finished setup. If the finger was lifted in the
                // meantime, the recording is discarded without sending; otherwise the UI switches
                // into recording mode and the volume timer starts.
                case recordStartedWhat:
                    if (stopRequested) {
                        stopRecording(false);
                        break;
                    }
                    if (recording) {
                        voiceButton.setText("松开结束");
                        recordHintText.setText(getResources().getString(R.string.k0));
                        volumeIcon.setVisibility(View.VISIBLE);
                        volumeTimer.start();
                    }
                    break;
                // On a failed setup, stopRecording(false) resets the state and the panel and shows
                // the cancelled toast.
                case recordFailedWhat:
                    stopRecording(false);
                    break;
                default:
                    break;
            }
            handleChildMessage(msg);
        } catch (Exception e2) {
            LogUtils.AppLogger.error(e2);
        }
    }

    /**
     * Shows the form only to a logged-in user; anyone else is sent to LoginActivity and the screen
     * closes. chatDirectory is set here and is used for recordings, camera output and compressed
     * images.
     */
    @Override
    protected void initView() {
        if (LoginManager.getInstance().isLoggedIn()) {
            getWindow().setSoftInputMode(3);
            chatDirectory = Environment.getExternalStorageDirectory().getPath() + "/_hk515Patient/chat/guide/";
            setContentView(R.layout.ap);
            contentEdit = (EditText) findViewById(R.id.l4);
            titleEdit = (EditText) findViewById(R.id.l0);
            imageContainer = (LinearLayout) findViewById(R.id.l8);
            voiceContainer = (LinearLayout) findViewById(R.id.ld);
            addImageButton = (ImageView) findViewById(R.id.l9);
            addVoiceButton = (ImageView) findViewById(R.id.le);
            voiceCountText = (TextView) findViewById(R.id.lc);
            imageCountText = (TextView) findViewById(R.id.l7);
            titleBar = (TitleBar) findViewById(R.id.ck);
            submitButton = (TextView) titleBar.findViewById(R.id.sr);
            recordingPanel = findViewById(R.id.g4);
            volumeIcon = (ImageView) findViewById(R.id.g5);
            recordHintText = (TextView) findViewById(R.id.g7);
            cancelIcon = (ImageView) findViewById(R.id.g6);
            submitButton.setOnClickListener(this);
            addImageButton.setOnClickListener(this);
            addVoiceButton.setOnClickListener(this);
            // The container tags become the suffix of every item tag, which onClick uses to tell
            // an image deletion from a voice deletion.
            imageContainer.setTag("IMAGE");
            voiceContainer.setTag("VOICE");
            // Fill both count hints from the containers' current children.
            updateCountHint(R.string.ek);
            updateCountHint(R.string.eo);
            maskView = findViewById(R.id.g8);
            // The mask fades between transparent and 65% opacity when the attach menu opens and
            // closes.
            fadeInAnimation = new AlphaAnimation(0.0f, 0.65f);
            fadeOutAnimation = new AlphaAnimation(0.65f, 0.0f);
            fadeInAnimation.setDuration(getResources().getInteger(17694720));
            fadeOutAnimation.setDuration(getResources().getInteger(17694720));
            // While a finger is on the body field, the parent is asked not to intercept touches,
            // so the field can scroll its own text. The request is lifted on action 1.
            this.contentEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (v.getId()) {
                        case R.id.l4:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (event.getAction() & 255) {
                                case 1:
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                    }
                    return false;
                }
            });
            // Single-line input keeps the IME action as Done, while turning off horizontal
            // scrolling lets the text wrap visually over up to ten lines.
            this.contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            this.contentEdit.setSingleLine(true);
            this.contentEdit.setMaxLines(10);
            this.contentEdit.setHorizontallyScrolling(false);
            this.contentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Subclass setup runs last, so every view above is already bound when it runs.
            initChatView();
            return;
        }
        ToastUtils.show("您还未登陆，请先登陆");
        startActivity(new Intent(this, LoginActivity.class));
        activityUpIn();
        finish();
    }

    /**
     * Checks run in this order: title, body, login state, then upload completeness, and the first
     * failing check shows its message and stops. checkLoginStatus returns true when it has blocked
     * the submission, so the code continues only on false. If some attachment is not yet uploaded,
     * the user can confirm to submit anyway.
     */
    protected void submitQuestion() {
        if (StringUtils.isEmpty(this.titleEdit.getText().toString().trim())) {
            ToastUtils.show("请填写问题描述");
        } else if (StringUtils.isEmpty(this.contentEdit.getText().toString().trim())) {
            ToastUtils.show("请填写详细内容");
        } else if (!checkLoginStatus()) {
            if (isAllUploaded()) {
                startUpload();
            } else {
                DialogUtils.showConfirmDialog(this, "有部分文件没有上传完成，是否仍然咨询医生？", "确定", "取消", new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        BaseStartChatActivity.this.startUpload();
                    }
                }, null);
            }
        }
    }

    /**
     * Dispatches clicks from the title bar's submit button, the two add buttons and the views
     * inside each attachment item, which carry their ChatItem under tag R.id.t.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.bf:
                Object tag = view.getTag(R.id.t);
                if (tag != null) {
                    ChatItem image = (ChatItem) tag;
                    Intent intent;
                    switch (image.kind) {
                        // Opens the pager on all attached images, starting at the tapped image's
                        // position in imageItems; saving from the pager is turned off.
                        case "IMAGE":
                            intent = new Intent(this, ImagePagerActivity.class);
                            intent.putExtra("image_index", imageItems.indexOf(image));
                            ArrayList<String> urls = new ArrayList<>();
                            for (ChatItem item : imageItems) {
                                urls.add(item.path.replace("file://", "file:///"));
                            }
                            intent.putExtra("image_urls", urls);
                            intent.putExtra("can_save", false);
                            startActivity(intent);
                            return;
                        case "VOICE":
                            playVoice(image);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case R.id.l9:
                KeyboardUtils.hideSoftInput(this);
                showImageMenu();
                return;
            case R.id.le:
                KeyboardUtils.hideSoftInput(this);
                showVoiceMenu();
                return;
            case R.id.sr:
                submitQuestion();
                return;
            case R.id.ze:
                Object voiceItem = view.getTag(R.id.t);
                if (voiceItem != null) {
                    playVoice((ChatItem) voiceItem);
                    return;
                }
                return;
            // Delete button: the tag suffix picks the container, list and hint to update.
            case R.id.zf:
                String itemTag = (String) view.getTag();
                Object chatItem = view.getTag(R.id.t);
                if (itemTag.endsWith("IMAGE")) {
                    removeItem(imageContainer, itemTag, addImageButton, view);
                    if (chatItem != null) {
                        imageItems.remove(chatItem);
                    }
                    updateCountHint(R.string.ek);
                    return;
                } else if (itemTag.endsWith("VOICE")) {
                    removeItem(voiceContainer, itemTag, addVoiceButton, view);
                    if (chatItem != null) {
                        voiceItems.remove(chatItem);
                    }
                    updateCountHint(R.string.eo);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Receives the payload of a successful submission just before the screen finishes.
     */
    public abstract void onDataReceived(Object data);

    /**
     * Called at the end of initView for subclass-specific view setup.
     */
    public abstract void initChatView();

    /**
     * Starts the submission. handleUiMessage expects a reply on this handler with the given what
     * code and treats arg1 1001 with a non-null obj as success.
     */
    public abstract void postToHandler(Handler handler, int i);

    /**
     * Receives every UI message after the base class has handled its own codes.
     */
    public abstract void handleChildMessage(Message message);

    /**
     * Touch handling for the hold-to-talk button in the voice popup. It always returns false, so
     * the button keeps its own touch behaviour.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.fr:
                switch (event.getAction()) {
                    // Action 0 starts setup on a worker thread and clears any cancel left over
                    // from an earlier gesture.
                    case 0:
                        startRecording();
                        this.cancelRequested = false;
                        return false;
                    // Actions 1 and 3 end the gesture. If recording is running, it is stopped and
                    // the file is kept unless the user dragged up to cancel. If setup is still in
                    // progress, stopRequested makes the recordStartedWhat case discard the
                    // recording once it has started.
                    case 1:
                    case 3:
                        if (this.recording) {
                            stopRecording(!this.cancelRequested);
                        }
                        if (this.starting) {
                            this.stopRequested = true;
                            return false;
                        }
                        return false;
                    // Action 2: while recording, a position more than 50 pixels above touchStartY
                    // marks the recording for cancellation and swaps the volume icon for the
                    // cancel icon; moving back below that line undoes it. For example, y = 40 with
                    // touchStartY 100 gives -60, which cancels.
                    case 2:
                        if (this.recording) {
                            if (event.getY() - this.touchStartY < -50.0f) {
                                this.cancelRequested = true;
                                this.recordHintText.setText(getResources().getString(R.string.e5));
                                this.cancelIcon.setVisibility(View.VISIBLE);
                                this.volumeIcon.setVisibility(View.GONE);
                                return false;
                            }
                            this.cancelRequested = false;
                            this.recordHintText.setText(getResources().getString(R.string.k0));
                            this.cancelIcon.setVisibility(View.GONE);
                            this.volumeIcon.setVisibility(View.VISIBLE);
                            return false;
                        }
                        return false;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * Back closes the attach popup if it is showing, instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && this.popupWindow != null && this.popupWindow.isShowing()) {
            dismissPopup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs storage; without it nothing is set up and only a toast is shown. Otherwise it clears
     * the previous file and recorder, notes the start time and shows the recording panel. The file
     * and recorder setup then runs on a new thread, which reports back through mUiHandler.
     */
    private void startRecording() {
        if (!FileUtils.isSdCardAvailable()) {
            ToastUtils.show("SD卡无效或存储空间不足");
            return;
        }
        this.starting = true;
        this.recordFile = null;
        this.recorder = null;
        this.recordStartTime = System.currentTimeMillis();
        this.recording = false;
        this.volumeIcon.setVisibility(View.VISIBLE);
        this.recordingPanel.setVisibility(View.VISIBLE);
        this.cancelIcon.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean started = true;
                // The chat directory is created if needed, and a Record_*.mp3 temp file made
                // inside it becomes the recorder's output.
                File directory = new File(BaseStartChatActivity.this.chatDirectory);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                if (directory != null) {
                    try {
                        BaseStartChatActivity.this.recordFile = File.createTempFile("Record_", ".mp3", directory);
                        BaseStartChatActivity.this.recorder = new MediaRecorder();
                        BaseStartChatActivity.this.recorder.setAudioSource(1);
                        BaseStartChatActivity.this.recorder.setOutputFormat(3);
                        BaseStartChatActivity.this.recorder.setAudioEncoder(1);
                        BaseStartChatActivity.this.recorder.setOutputFile(BaseStartChatActivity.this.recordFile.getAbsolutePath());
                        BaseStartChatActivity.this.recorder.setAudioSamplingRate(8000);
                        BaseStartChatActivity.this.recorder.prepare();
                        BaseStartChatActivity.this.recorder.start();
                        // Set only after start() succeeds, so the touch handler stops this
                        // recorder on release.
                        BaseStartChatActivity.this.recording = true;
                    } catch (Exception e) {
                        started = false;
                        LogUtils.AppLogger.error(e);
                    }
                } else {
                    started = false;
                }
                // Cleared before the message is posted, so when the UI thread handles it, starting
                // is already false in either case.
                BaseStartChatActivity.this.starting = false;
                BaseStartChatActivity.this.mUiHandler.sendEmptyMessage(started
                        ? BaseStartChatActivity.this.recordStartedWhat
                        : BaseStartChatActivity.this.recordFailedWhat);
            }
        }).start();
    }

    /**
     * Ends a recording or a failed setup. The flags, button label, panel and timer are always
     * reset, and the recorder is stopped and released only when both recordFile and recorder were
     * set. With sendFile true, a whole-second length of at least 1 adds the file as a voice item:
     * 1.8 s gives 1 and is sent, while 0.9 s gives 0 and only shows R.string.ie.
     */
    private void stopRecording(boolean sendFile) {
        this.stopRequested = false;
        this.recording = false;
        if (this.voiceButton != null) {
            this.voiceButton.setText("按住 说话");
        }
        this.recordingPanel.setVisibility(View.GONE);
        int seconds = (int) ((System.currentTimeMillis() - this.recordStartTime) / 1000);
        this.volumeTimer.cancel();
        if (!(this.recordFile == null || this.recorder == null)) {
            try {
                this.recorder.setOnErrorListener(null);
                this.recorder.setOnInfoListener(null);
                // stop() can throw a RuntimeException; it is caught and, after a 100 ms pause, the
                // recorder is released anyway.
                this.recorder.stop();
            } catch (RuntimeException e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                }
            }
            this.recorder.release();
            this.recorder = null;
            // The voice popup is closed once a recorder has been released.
            dismissPopup();
        }
        if (sendFile) {
            if (seconds > 0) {
                if (this.recordFile != null && !StringUtils.isEmpty(this.recordFile.getPath())) {
                    addVoiceMessage(this.recordFile.getPath(), seconds);
                    return;
                } else {
                    ToastUtils.show(R.string.g_);
                    return;
                }
            }
            ToastUtils.show(R.string.ie);
            return;
        }
        ToastUtils.show("录音已取消");
    }

    /**
     * Maps the recorder's peak amplitude since the last call to one of six icons, in bands of 4000
     * starting at 12000. For example, 17500 falls in the 16000 to 20000 band and shows kz.
     */
    private void updateRecordingIcon() {
        if (this.recorder != null) {
            int maxAmp = this.recorder.getMaxAmplitude();
            if (maxAmp < 12000) {
                this.volumeIcon.setImageResource(R.drawable.kx);
            } else if (maxAmp >= 12000 && maxAmp < 16000) {
                this.volumeIcon.setImageResource(R.drawable.ky);
            } else if (maxAmp >= 16000 && maxAmp < 20000) {
                this.volumeIcon.setImageResource(R.drawable.kz);
            } else if (maxAmp >= 20000 && maxAmp < 24000) {
                this.volumeIcon.setImageResource(R.drawable.l0);
            } else if (maxAmp >= 24000 && maxAmp < 28000) {
                this.volumeIcon.setImageResource(R.drawable.l1);
            } else if (maxAmp >= 28000) {
                this.volumeIcon.setImageResource(R.drawable.l2);
            }
        }
    }

    /**
     * Builds a new bottom popup each time, with camera, gallery and a third button. Any of the
     * three closes the popup, and a touch outside it (action 4) closes it too; the mask behind it
     * fades in to 0.65 opacity.
     */
    protected void showImageMenu() {
        this.popupWindow = null;
        View menuView = View.inflate(this, R.layout.cy, null);
        this.cameraButton = (Button) menuView.findViewById(R.id.wg);
        this.galleryButton = (Button) menuView.findViewById(R.id.wh);
        this.fileButton = (Button) menuView.findViewById(R.id.tm);
        this.popupWindow = new PopupWindow(menuView, -1, -2, false);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != 4) {
                    return false;
                }
                if (BaseStartChatActivity.this.popupWindow != null && BaseStartChatActivity.this.popupWindow.isShowing()) {
                    BaseStartChatActivity.this.dismissPopup();
                }
                return true;
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.wg:
                        // The camera target file is kept so that onActivityResult can read the
                        // photo from it.
                        BaseStartChatActivity.this.pickedImageFile = FileUtils.takePhoto(BaseStartChatActivity.this, chatDirectory);
                        break;
                    case R.id.wh:
                        FileUtils.pickFromGallery(BaseStartChatActivity.this);
                        break;
                }
                BaseStartChatActivity.this.dismissPopup();
            }
        };

        this.cameraButton.setOnClickListener(onClickListener);
        this.galleryButton.setOnClickListener(onClickListener);
        this.fileButton.setOnClickListener(onClickListener);
        this.popupWindow.setAnimationStyle(R.style.ht);
        this.popupWindow.showAtLocation((View) findViewById(android.R.id.content), 80, 0, 0);
        this.maskView.setVisibility(0);
        this.maskView.startAnimation(this.fadeInAnimation);
        this.maskView.setAlpha(0.65f);
    }

    /**
     * Bottom popup holding the hold-to-talk button; the button's touches go to this activity's
     * onTouch.
     */
    protected void showVoiceMenu() {
        this.popupWindow = null;
        View menuView = View.inflate(this, R.layout.f0, null);
        this.voiceButton = (Button) menuView.findViewById(R.id.fr);
        this.voiceButton.setOnTouchListener(this);
        this.popupWindow = new PopupWindow(menuView, -1, -2, true);
        this.popupWindow.setAnimationStyle(R.style.ht);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.showAtLocation((View) findViewById(android.R.id.content), 80, 0, 0);
        this.popupWindow.showAtLocation(getWindow().getDecorView(), 80, 0, 0);
    }

    /**
     * Fades and hides the mask, then closes the popup if it is showing; an exception from dismiss
     * is ignored.
     */
    private void dismissPopup() {
        this.maskView.startAnimation(this.fadeOutAnimation);
        this.maskView.setAlpha(0.0f);
        this.maskView.setVisibility(8);
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            try {
                this.popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Two request codes come back here. 152 carries the chosen image as a URI in the result
     * Intent, while 151 relies on pickedImageFile, set before the camera was opened. Only result
     * code -1 is handled; any other result leaves the attachments unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 152:
                if (data != null && resultCode == -1) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        handleImageResult("", imageUri, false);
                        return;
                    }
                    return;
                }
                return;
            case 151:
                if (this.pickedImageFile != null && resultCode == -1) {
                    String imagePath = this.pickedImageFile.getPath();
                    if (!StringUtils.isEmpty(imagePath)) {
                        handleImageResult("file:///" + imagePath, null, true);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * ChatImManager.compressImage receives either the file path or the URI, as flagged by
     * fileExists, and returns the path of the image to attach; an empty result means failure and
     * only shows a toast. On success the item is added, the hint is updated and the upload starts
     * as type 1, with its result arriving as sendItemWhat.
     */
    private void handleImageResult(String selectedImage, Uri selectedImageUri, boolean fileExists) {
        boolean success = false;
        String result = ChatImManager.compressImage(this, fileExists, selectedImage, selectedImageUri, this.chatDirectory);
        if (!StringUtils.isEmpty(result)) {
            selectedImage = result;
            success = true;
        }
        if (success) {
            ChatItem item = addImageItem(this.imageContainer, this.addImageButton, selectedImage);
            updateCountHint(R.string.ek);
            // remoteUrl holds whatever ChatImManager.getImageSize returns for the compressed path.
            item.remoteUrl = ChatImManager.getImageSize(item.path);
            item.setUploadType(1);
            DoctorChatApi.uploadChatItem(this, this.mUiHandler, this.sendItemWhat, 1, item);
            return;
        }
        ToastUtils.show("图片压缩失败");
    }

    /**
     * Adds a finished recording as a voice item and starts its upload as type 2 right away.
     */
    private void addVoiceMessage(String path, int duration) {
        ChatItem item = addVoiceItem(this.voiceContainer, this.addVoiceButton, path, duration);
        updateCountHint(R.string.eo);
        item.setUploadType(2);
        DoctorChatApi.uploadChatItem(this, this.mUiHandler, this.sendItemWhat, 2, item);
    }

    /**
     * Inflates an item view, sets this activity as click listener on its delete and image views,
     * starts the uploading animation and inserts the view just before the container's last child,
     * the add button. The tag joins a random UUID with the container tag, giving each item its own
     * key in itemViews.
     */
    private ChatItem addImageItem(LinearLayout container, View addButton, String path) {
        View itemView = getLayoutInflater().inflate(R.layout.dr, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.bf);
        ImageView deleteView = (ImageView) itemView.findViewById(R.id.zf);
        ImageView upload = (ImageView) itemView.findViewById(R.id.wf);
        String itemTag = UUID.randomUUID().toString() + ":" + ((String) container.getTag());
        deleteView.setTag(itemTag);
        deleteView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        upload.setImageDrawable(getResources().getDrawable(R.drawable.a2));
        ((AnimationDrawable) upload.getDrawable()).start();
        upload.setVisibility(View.VISIBLE);
        ImageLoaderHelper.displayImage(path.replace("file://", "file:///"), imageView, R.drawable.j3);
        // Once the container holds more than five children, the add button is removed, leaving
        // five items. Example: four items plus the button make five children, and adding one more
        // child removes the button.
        container.addView(itemView, container.getChildCount() - 1);
        this.itemViews.put(itemTag, itemView);
        if (container.getChildCount() > 5) {
            container.removeView(addButton);
        }
        // New items start with status 1 and keep it until their upload result arrives.
        ChatItem chatItem = new ChatItem(path, "IMAGE", 1, itemView);
        deleteView.setTag(R.id.t, chatItem);
        imageView.setTag(R.id.t, chatItem);
        this.imageItems.add(chatItem);
        return chatItem;
    }

    /**
     * Works like addImageItem, but the image is hidden. The duration text, shown as seconds
     * followed by two apostrophes, becomes the click target for playback.
     */
    private ChatItem addVoiceItem(LinearLayout container, View addButton, String path, int duration) {
        View v = getLayoutInflater().inflate(R.layout.dr, null);
        ((ImageView) v.findViewById(R.id.bf)).setVisibility(4);
        TextView tv = (TextView) v.findViewById(R.id.ze);
        tv.setText(duration + "''");
        ImageView im = (ImageView) v.findViewById(R.id.zf);
        ImageView upload = (ImageView) v.findViewById(R.id.wf);
        String tag = UUID.randomUUID().toString() + ":" + ((String) container.getTag());
        im.setTag(tag);
        im.setOnClickListener(this);
        tv.setOnClickListener(this);
        upload.setImageDrawable(getResources().getDrawable(R.drawable.a2));
        ((AnimationDrawable) upload.getDrawable()).start();
        upload.setVisibility(View.VISIBLE);
        container.addView(v, container.getChildCount() - 1);
        this.itemViews.put(tag, v);
        if (container.getChildCount() > 5) {
            container.removeView(addButton);
        }
        ChatItem item = new ChatItem(path, "VOICE", 1, v);
        item.duration = duration;
        im.setTag(R.id.t, item);
        tv.setTag(R.id.t, item);
        this.voiceItems.add(item);
        return item;
    }

    /**
     * Tapping the item that is playing stops it, and tapping another item stops the current one
     * first. The playing item's view stays highlighted until stopPlaying restores its background.
     */
    private void playVoice(ChatItem item) {
        if (this.playing) {
            if (item == this.playingItem) {
                stopPlaying();
                return;
            } else {
                stopPlaying();
            }
        }
        this.voicePlayer = new MediaPlayer();
        this.playing = true;
        this.playingItem = item;
        this.playingItem.itemView.setBackgroundColor(getResources().getColor(R.color.j));
        try {
            // The player reads from the file descriptor, so the stream is closed before prepare.
            FileInputStream fis = new FileInputStream(new File(item.path));
            this.voicePlayer.setDataSource(fis.getFD());
            fis.close();
            this.voicePlayer.prepare();
            this.voicePlayer.start();
            // Set after start; when playback ends, the highlight and the player are cleared.
            this.voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlaying();
                }
            });
        } catch (Exception e) {
            // Any failure while opening or preparing the file clears the state as if playback had
            // ended.
            LogUtils.AppLogger.error("Voice Playing Error", e);
            ToastUtils.show("语音播放错误");
            stopPlaying();
        }
    }

    /**
     * Restores the highlighted item's background, clears the playing state and releases the
     * player.
     */
    private void stopPlaying() {
        if (this.playingItem != null) {
            this.playingItem.itemView.setBackgroundColor(getResources().getColor(R.color.b9));
        }
        this.playing = false;
        this.playingItem = null;
        this.voicePlayer.release();
        this.voicePlayer = null;
    }

    /**
     * Removes the item's view and its map entry. A full container has five items and no button;
     * after one removal it has four children, and if the last one is not the add button, the
     * button is appended again, giving four items plus the button.
     */
    private void removeItem(LinearLayout container, String tag, View addButton, View item) {
        ChatItem chatItem = (ChatItem) item.getTag(R.id.t);
        if (chatItem != null) {
            container.removeView(chatItem.itemView);
        }
        this.itemViews.remove(tag);
        int index = container.getChildCount();
        if (index == 4 && container.getChildAt(index - 1) != addButton) {
            container.addView(addButton);
        }
    }

    /**
     * Picks the image or voice label, container and button from hintRes, then formats the hint
     * with the used and remaining slots. The add button counts as a child, so three items plus the
     * button give childCount 4, shown as 3 used and 2 left. Five children with no button at the
     * end mean the container is full: it shows 5 and 0, and an open attach popup is closed.
     */
    private void updateCountHint(@StringRes int hintRes) {
        TextView ctr;
        String hint;
        LinearLayout lin;
        View addButton;
        if (hintRes == R.string.ek) {
            ctr = this.imageCountText;
            lin = this.imageContainer;
            addButton = this.addImageButton;
        } else {
            ctr = this.voiceCountText;
            lin = this.voiceContainer;
            addButton = this.addVoiceButton;
        }
        int usedCount = lin.getChildCount();
        if (usedCount != 5 || lin.getChildAt(usedCount - 1) == addButton) {
            hint = getString(hintRes, new Object[]{Integer.valueOf(usedCount - 1), Integer.valueOf((5 - usedCount) + 1)});
        } else {
            hint = getString(hintRes, new Object[]{Integer.valueOf(5), Integer.valueOf(0)});
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                dismissPopup();
            }
        }
        ctr.setText(hint);
    }

    /**
     * True only when every image item and every voice item has status 0; with no attachments it is
     * true.
     */
    private boolean isAllUploaded() {
        boolean uploaded = true;
        for (ChatItem chatItem : this.imageItems) {
            if (chatItem.status != 0) {
                uploaded = false;
                break;
            }
        }
        if (uploaded) {
            for (ChatItem chatItem : this.voiceItems) {
                if (chatItem.status == 0) {
                    continue;
                } else {
                    uploaded = false;
                }
            }
        }
        return uploaded;
    }

    /**
     * Blocks the title bar and shows a loading view until the subclass's reply arrives as
     * uploadDoneWhat.
     */
    private void startUpload() {
        this.titleBar.setClickable(false);
        StatusViewUtils.showLoading(this, "请稍候");
        postToHandler(this.mUiHandler, this.uploadDoneWhat);
    }

    protected void setDraftKey(String key) {
        draftKey = key;
    }

    /**
     * Restores both fields from the draft stored under draftKey.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ViewStateCache.restoreText(titleEdit, draftKey);
        ViewStateCache.restoreText(contentEdit, draftKey);
    }

    /**
     * Saves both fields and writes the cache through the application, unless suspendDraftSave has
     * turned saving off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (draftEnabled) {
            ViewStateCache.saveText(titleEdit, draftKey);
            ViewStateCache.saveText(contentEdit, draftKey);
            ViewStateCache.persist(getApplication());
        }
    }

    /**
     * Drops both fields from the cache under draftKey and stops later pauses from saving them
     * again.
     */
    protected void suspendDraftSave() {
        ViewStateCache.removeViews(draftKey, new TextView[]{titleEdit, contentEdit});
        draftEnabled = false;
    }

    /**
     * Reads BaseApplication.launchFlags: codes 1, 7, 8 and 11 offer to go to login, and 3 and 4
     * show a wait message. Each of those returns true, so submitQuestion stops; any other value
     * returns false.
     */
    private boolean checkLoginStatus() {
        if (BaseApplication.launchFlags == 11) {
            showLoginDialog("登录账号或者密码出错，确定重新登录？");
            return true;
        } else if (BaseApplication.launchFlags == 3) {
            ToastUtils.show("正在连接服务器，请稍后...");
            return true;
        } else if (BaseApplication.launchFlags == 4) {
            ToastUtils.show("正在登录，请稍后...");
            return true;
        } else if (BaseApplication.launchFlags == 1) {
            showLoginDialog("检测到您还没登录，确定前往登录？");
            return true;
        } else if (BaseApplication.launchFlags == 7) {
            showLoginDialog("检测到您当前账号被踢出，确定前往登录？");
            return true;
        } else if (BaseApplication.launchFlags != 8) {
            return false;
        } else {
            showLoginDialog("检测到您当前账号被踢出，确定前往登录？");
            return true;
        }
    }

    /**
     * Confirm opens LoginActivity; the cancel callback does nothing.
     */
    private void showLoginDialog(String hintContent) {
        DialogUtils.showDialogWithTitle(this, "提示语", hintContent, "确定", "取消", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                BaseStartChatActivity.this.startActivity(new Intent(BaseStartChatActivity.this, LoginActivity.class));
            }
        }, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * One attachment and its upload state. status is 1 while pending, 0 after a successful upload
     * and 2 once retries run out; uploadType is 1 for images and 2 for voice. kind is IMAGE or
     * VOICE and decides what a tap on the item does.
     */
    public class ChatItem {
        private int uploadType;
        public String path = "";
        public String label = "";
        public String kind = "";
        public int duration = 0;
        public String remoteUrl = "";
        public String note = "";
        public int status = 1;
        public View itemView = null;
        /**
         * Number of resends made after failures; handleUiMessage stops resending once this reaches
         * four.
         */
        private int retryCount;

        public ChatItem(String path, String kind, int status, View itemView) {
            this.path = path;
            this.kind = kind;
            this.status = status;
            this.itemView = itemView;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int count) {
            retryCount = count;
        }

        public int getUploadType() {
            return uploadType;
        }

        public void setUploadType(int type) {
            uploadType = type;
        }
    }
}
