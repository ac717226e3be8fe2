/*
 * Lets a patient apply to bind with a doctor in one of two modes chosen from the intent. In
 * picture mode each photo is compressed, shown as a thumbnail and uploaded as soon as it is added.
 * In form mode the diagnosed disease, last visit date and last treatment are typed in. initData
 * reads the extras, inflates both content layouts but attaches only the one for the mode, and
 * fetches the doctor when none was passed; upload results return through handleUiMessage into each
 * ImageItem's status, and the submit button checks those statuses or the form fields before one
 * validation request is sent. Form text is kept per doctor as a draft across pause and resume
 * until a submit succeeds.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.chat.DoctorChatApi;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.imagePager.ImagePagerActivity;
import com.hk515.patient.common.view.uiView.DatePickerDialog;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.event.DoctorBindEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyBindDoctorActivity extends BaseActivity implements View.OnClickListener {
    private final String IMAGE_KEY = "Image";
    private final String BIND_TYPE_KEY = "Bind_type";

    private final int TYPE_APPLY = 0;
    private final int TYPE_FORM = 1;

    private final int SOURCE_DEFAULT = 0;
    private final int SOURCE_FORM = 1;
    private final int SOURCE_OTHER = 2;

    private final int MAX_PICTURES = 5;
    private final int MSG_UPLOAD = 0x2EB;
    private final int FLAG_ONE = 1;

    /**
     * Folder for camera shots and compressed copies; it stays empty until initData sets it, so the
     * photo popup and compression must not run before that.
     */
    private String saveDir = "";

    /**
     * Page mode; initData overwrites this and falls back to TYPE_FORM, not this initializer, when
     * the intent has no extra.
     */
    private int bindType = TYPE_APPLY;
    /**
     * Sent unchanged as validateSource on submit and passed on when the form page opens the
     * picture page.
     */
    private int sourceFrom = SOURCE_FORM;

    private PopupWindow photoPopup;
    private Button cancelButton;
    private TextView agreementText;
    private Button takePhotoButton;
    private Button pickAlbumButton;
    private View maskView;
    private AlphaAnimation showAnim;
    private AlphaAnimation hideAnim;
    private RelativeLayout contentContainer;
    private File cameraFile;
    /**
     * Cleared after a successful submit so that the onPause that follows does not write the
     * just-removed draft back into the cache.
     */
    private boolean needSaveDraft = true;
    /**
     * Chooses where a successful submit goes: true only when a doctor object was passed in and the
     * page is in form mode, as set in initData.
     */
    private boolean returnToHome = true;

    private View formView;
    private TextView subtitleText;
    private RelativeLayout dateLayout;
    private Calendar calendar;
    private DatePickerDialog datePicker;
    private Button submitButton;

    private View infoView;
    private RelativeLayout tipLayout;
    private RelativeLayout infoRowLayout;
    private TextView picCountText;
    private LinearLayout picContainer = null;
    private ImageView addPicButton = null;
    /**
     * Thumbnail views keyed by the random key that addPictureView also tags on each delete button.
     */
    private Map<String, View> picViewMap = new HashMap<String, View>();
    /**
     * Every picture added, in display order, whatever its upload state; submit and the preview
     * pager both read it.
     */
    private List<ImageItem> imageList = new ArrayList<ImageItem>();
    /**
     * Size string per item, measured from the compressed file when it is added and merged into
     * that item's JSON at submit.
     */
    private Map<ImageItem, String> imageSizeMap = new HashMap<ImageItem, String>();
    private TextView tipText;

    private TextView dateText;
    private EditText diseaseEdit;
    private EditText solutionEdit;
    private String disease;
    private String solution;
    private String lastTreatDate;
    private TitleBar titleBar;

    private DoctorInfo doctor;
    private String doctorId;
    private DoctorItem doctorItem;

    /**
     * One picture on the page: its local path, its thumbnail view and its upload state, which the
     * upload callback updates and submitBind reads.
     */
    public class ImageItem {
        public String path = "";
        /**
         * Starts at 1 because addPictureView creates each item and starts its upload at the same
         * moment.
         */
        public int uploadStatus = 1;    // 0: uploaded, 1: uploading, 2: failed
        public View itemView = null;
        private int retryCount;
        /**
         * Turned into the JSON object sent for this image at submit; in the code shown it starts
         * empty and only imageSize is added to the copy.
         */
        public Map<String, Object> params = new HashMap<String, Object>();

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public ImageItem(String path, int uploadStatus, View itemView) {
            this.path = path;
            this.uploadStatus = uploadStatus;
            this.itemView = itemView;
        }

        // 上传用的fileData：压缩后图片的Base64
        public String getCompressedPath() {
            return FileUtils.encodeFileBase64(path);
        }

    }

    /**
     * Handles the result of an image upload: msg.obj carries the ImageItem and arg1 the result
     * code, where only 1001 counts as success.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        try {
            switch (msg.what) {
                case MSG_UPLOAD: {
                    ImageItem item = (ImageItem) msg.obj;
                    // The item's animated image is stopped in both branches; on success it is
                    // hidden, on final failure it is swapped for a static error drawable.
                    ImageView loadingView = (ImageView) item.itemView.findViewById(R.id.wf);
                    AnimationDrawable animation = (AnimationDrawable) loadingView.getDrawable();
                    animation.stop();
                    if (msg.arg1 == 1001) {
                        loadingView.setVisibility(View.GONE);
                        item.uploadStatus = 0;
                    } else {
                        // retry the upload up to three times before marking it as failed
                        if (item.getRetryCount() < 3) {
                            item.setRetryCount(item.getRetryCount() + 1);
                            DoctorChatApi.uploadBindImage(this, mUiHandler, MSG_UPLOAD, FLAG_ONE, item);
                        } else {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.setImageResource(R.drawable.ie);
                            item.uploadStatus = 2;
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    protected void initView() {
        // Only the shared views are looked up here; the mode-specific ones are found in
        // initLayouts once the mode is known.
        setContentView(R.layout.ag);

        doctorItem = (DoctorItem) findViewById(R.id.cm);
        titleBar = (TitleBar) findViewById(R.id.ck);
        agreementText = (TextView) findViewById(R.id.j1);
        submitButton = (Button) findViewById(R.id.j0);
        contentContainer = (RelativeLayout) findViewById(R.id.iz);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Intent extras decide mode, doctor and source; these must be read before initLayouts,
        // which attaches the content for the mode.
        bindType = getIntent().getIntExtra(BIND_TYPE_KEY, TYPE_FORM);
        doctorId = getIntent().getStringExtra("DoctorId");
        doctor = (DoctorInfo) getIntent().getSerializableExtra("DoctorObj");
        sourceFrom = getIntent().getIntExtra("Source_From", SOURCE_FORM);
        initLayouts(bindType);

        // Traced cases: doctor passed and picture mode sets returnToHome false; no doctor sets it
        // false and loads the doctor from the server; doctor passed and form mode leaves it true.
        if (doctor != null) {
            doctorItem.setData(doctor);

            if (bindType == TYPE_APPLY) {
                returnToHome = false;
            }
        } else {
            loadDoctorInfo();
            returnToHome = false;
        }

        calendar = Calendar.getInstance();
        maskView = findViewById(R.id.g8);
        // The mask fades between 0 and 0.65 opacity behind the photo popup, using the platform's
        // short animation time.
        showAnim = new AlphaAnimation(0f, 0.65f);
        hideAnim = new AlphaAnimation(0.65f, 0f);
        showAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        hideAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        // Picture mode gets the agreement link and an initial count line; form mode gets a link
        // that opens this page again in picture mode.
        if (bindType == TYPE_APPLY) {
            setPageCode("SQBD1000");
            setAgreementSpan();
            refreshPicCount();
        } else {
            setPageCode("SQBD1100");
            setBindSpan();
        }

        saveDir = Environment.getExternalStorageDirectory().getPath() + "/_appPatient/doctor/bind/";
        ToastUtils.show("\u73b0\u5728\u63d0\u4ea4\u7533\u8bf7\uff0c\u533b\u751f\u5c06\u5feb\u901f\u5ba1\u6838\uff0c\u901a\u8fc7\u540e\u53ef\u83b7\u5f97\u514d\u8d39\u54a8\u8be2\u673a\u4f1a");
    }

    /**
     * Inflates both content layouts into contentContainer but attaches only the one for bindType;
     * the other stays detached while its child views are still looked up and configured.
     */
    private void initLayouts(int bindType) {
        // When attachToRoot is true, inflate returns contentContainer itself, so the lookups below
        // search the whole container and still find the newly added children.
        infoView = this.getLayoutInflater().inflate(R.layout.dc, contentContainer, bindType == TYPE_APPLY);
        tipLayout = (RelativeLayout) infoView.findViewById(R.id.x9);
        picContainer = (LinearLayout) infoView.findViewById(R.id.l8);
        addPicButton = (ImageView) infoView.findViewById(R.id.l9);
        picCountText = (TextView) infoView.findViewById(R.id.l7);
        infoRowLayout = (RelativeLayout) infoView.findViewById(R.id.x6);
        tipText = (TextView) infoView.findViewById(R.id.x8);
        subtitleText = (TextView) infoView.findViewById(R.id.x7);

        formView = this.getLayoutInflater().inflate(R.layout.db, contentContainer, bindType == TYPE_FORM);
        diseaseEdit = (EditText) formView.findViewById(R.id.x1);
        solutionEdit = (EditText) formView.findViewById(R.id.x5);
        dateText = (TextView) formView.findViewById(R.id.x4);
        dateLayout = (RelativeLayout) formView.findViewById(R.id.x2);
        String info = getString(R.string.k9);
        tipText.setText(StringUtils.formatColored(this, R.string.k8, info, R.color.c0));
        tipText.setLineSpacing(UiUtil.dpToPxWithContext(this, 5), 1);

        dateLayout.setOnClickListener(this);
        addPicButton.setOnClickListener(this);

        // keep the parent from intercepting scrolls inside the multi-line input
        solutionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (R.id.x5 == v.getId()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });
        // A single-line field with horizontal scrolling off wraps its text up to ten lines, and
        // the keyboard shows a Done action instead of a newline.
        solutionEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        solutionEdit.setSingleLine(true);
        solutionEdit.setMaxLines(10);
        solutionEdit.setHorizontallyScrolling(false);
        solutionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.j0: {
                // A user who is not logged in is sent to add patient info as the main account
                // instead of submitting.
                if (LoginManager.getInstance().isLoggedIn()) {
                    if (bindType == TYPE_APPLY) {
                        // An empty list counts as all uploaded here, so it falls through to the
                        // size check below and gets the add-a-picture toast.
                        if (!allImagesUploaded()) {
                            // Some uploads done and some not: the user can confirm, and submitBind
                            // then sends only the uploaded ones. None done: only a toast is shown.
                            if (hasUploadedImage()) {
                                DialogUtils.showConfirmDialog(ApplyBindDoctorActivity.this, "\u6709\u90e8\u5206\u56fe\u7247\u6ca1\u6709\u4e0a\u4f20\u6210\u529f\uff0c\u786e\u8ba4\u63d0\u4ea4\u7ed1\u5b9a\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        submitBind();
                                    }
                                }, null);
                                break;
                            } else {
                                ToastUtils.show("\u8bf7\u786e\u8ba4\u6709\u81f3\u5c11\u6709\u4e00\u5f20\u56fe\u7247\u6210\u529f\u63d0\u4ea4");
                                break;
                            }

                        }

                        if (imageList.size() == 0) {
                            ToastUtils.show("\u8bf7\u6dfb\u52a0\u56fe\u7247");
                            break;
                        }

                        submitBind();

                    } else if (bindType == TYPE_FORM) {
                        if (checkFormValid() == true) {
                            submitBind();
                        }
                    }
                } else {
                    Intent intent = new Intent(this, AddPatientInfoActivity.class);
                    intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
                    startActivity(intent);
                    activityLeftIn();
                }
                break;
            }
            case R.id.x2: {
                showDatePicker();
                break;
            }

            case R.id.zf: {
                // The delete button carries the view key as its plain tag and the ImageItem under
                // R.id.t, both set in addPictureView.
                String key = (String) v.getTag();
                Object imageItemTag = v.getTag(R.id.t);
                removePictureView(picContainer, key, addPicButton, v);

                if (imageItemTag != null) {
                    imageList.remove(imageItemTag);
                }

                AppLogger.debug("------PicList capacity:" + imageList.size());
                // Runs after removePictureView so the count line reflects whether the add button
                // came back.
                refreshPicCount();
                break;
            }
            case R.id.l9: {
                showPhotoPopup();
                break;
            }
            case R.id.bf: {
                // The preview opens the pager at this item's position in imageList, with every
                // picture's path, and saving turned off.
                Object tag = v.getTag(R.id.t);
                if (tag != null) {
                    ImageItem item = (ImageItem) tag;
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    intent.putExtra("image_index", imageList.indexOf(item));
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (ImageItem imageItem : imageList) {
                        String path = imageItem.path.replace("file://", "file:///");
                        imageUrls.add(path);
                    }
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("can_save", false);
                    startActivity(intent);
                }

                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = "";
        switch (requestCode) {
            case 151: {
                if (cameraFile != null && resultCode == Activity.RESULT_OK) {
                    String path = cameraFile.getPath();
                    if (StringUtils.isEmpty(path)) {
                        break;
                    }
                    // Camera results are passed as a file URL string, while gallery results pass
                    // an empty path and the Uri, with fromCamera telling the compressor which one
                    // to use.
                    imagePath = "file:///" + path;
                    addPicture(imagePath, null, true);
                }
                break;
            }
            case 152: {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri originUri = data.getData();
                    if (originUri != null) {
                        addPicture("", originUri, false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && photoPopup != null && photoPopup.isShowing()) {
            dismissPhotoPopup();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bindType == TYPE_FORM) {
            ViewStateCache.restoreText(diseaseEdit, doctorId);
            ViewStateCache.restoreText(solutionEdit, doctorId);
            ViewStateCache.loadText(dateText, doctorId, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bindType == TYPE_FORM && needSaveDraft) {
            ViewStateCache.saveText(diseaseEdit, doctorId);
            ViewStateCache.saveText(solutionEdit, doctorId);

            String date = dateText.getText().toString();

            // The date is cached only when it is a real choice, not the placeholder text
            // R.string.aw and not empty.
            if (!date.equals(getText(R.string.aw)) && StringUtils.isNotEmpty(date)) {
                ViewStateCache.saveString(date, doctorId, dateText.getId());
            }

            // Writes the cached values out through the application after the form fields are
            // saved.
            ViewStateCache.persist(getApplication());
        }
    }

    /**
     * Fetches the doctor's details by id when no doctor object came with the intent; the callback
     * fills the doctor header.
     */
    private void loadDoctorInfo() {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("doctorId", doctorId);
        requestParams.put("doctorType", 1);

        RequestConfig config = new RequestConfig();
        config.setParams(requestParams);
        config.setActivity(this);
        config.setCallback(detailCallback);
        config.setView(findViewById(R.id.a2c));

        HttpManager.getInstance(this).getDoctorDetail(config);
    }

    private JsonCallback detailCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject paramHead, String paramBody) {
        }

        @Override
        public void onSuccessWithData(JSONObject paramHead, JSONObject paramJsonObject, String paramBody) {
            AppLogger.debug("------response" + paramJsonObject);
            // Replaces the doctor field, so later submits and the form-to-picture link carry this
            // loaded object.
            doctor = new DoctorInfo();
            GetEntity.getDoctorDetail(paramJsonObject, doctor);
            doctorItem.setData(doctor);
        }

        @Override
        public void onError(String paramString) {

        }
    };

    /**
     * Builds and sends the bind request: contentType 0 with the form text for form mode, or 1 with
     * empty text and the uploaded images for picture mode.
     */
    private void submitBind() {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        int contentType = 1;
        JSONArray imgUrls = new JSONArray();

        if (bindType == TYPE_FORM) {
            contentType = 0;
        } else if (bindType == TYPE_APPLY) {
            // The text fields are blanked so a picture-mode request never carries text left over
            // from an earlier form check.
            disease = "";
            solution = "";
            lastTreatDate = "";

            for (ImageItem item : imageList) {
                // Only items with status 0 are sent; the ones still uploading or failed are
                // skipped, which is the case the confirm dialog warns about.
                if (item.uploadStatus == 0) {
                    JSONObject jsonObject = new JSONObject(item.params);

                    try {
                        // putOpt skips the key when the size is null, so an item missing from
                        // imageSizeMap is sent without imageSize.
                        jsonObject.putOpt("imageSize", imageSizeMap.get(item));
                    } catch (JSONException e) {
                        AppLogger.error("\u7ed1\u5b9a\u8bf7\u6c42\u5904\u7406\u56fe\u7247\u5927\u5c0f\u51fa\u9519\uff1a" + e);
                    }
                    imgUrls.put(jsonObject);
                }
            }
        }

        // In form mode disease, lastTreatDate and solution come from the last checkFormValid call,
        // which must run first.
        requestParams.put("receiverUserId", doctorId);
        requestParams.put("contentType", contentType);
        requestParams.put("doctorDiagnoseDisease", disease);
        requestParams.put("lastTreatDate", lastTreatDate);
        requestParams.put("lastTreatSolution", solution);
        requestParams.put("validateSource", sourceFrom);
        requestParams.put("imgUrls", imgUrls);


        RequestConfig config = new RequestConfig();
        config.setErrorMessage("\u63d0\u4ea4\u7533\u8bf7");
        config.setCallback(submitCallback);
        config.setActivity(this);
        config.setParams(requestParams);
        HttpManager.getInstance(this).doctorValidatePatientMessage(config);

    }

    private JsonCallback submitCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject paramHead, String paramBody) {
        }

        @Override
        public void onSuccessWithData(JSONObject paramHead, JSONObject paramJsonObject, String paramBody) {
            // On success the draft is removed and needSaveDraft cleared before leaving, and a
            // DoctorBindEvent is posted for other screens.
            ViewStateCache.removeViews(doctorId, new TextView[]{diseaseEdit, solutionEdit, dateText});
            needSaveDraft = false;
            EventBus.getDefault().post(new DoctorBindEvent());
            ToastUtils.show("\u7533\u8bf7\u7ed1\u5b9a\u63d0\u4ea4\u6210\u529f");
            // With returnToHome the doctor home page is brought up with CLEAR_TOP; otherwise tab 2
            // is selected and every activity tracked by SysApplication is finished.
            if (returnToHome) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getBaseContext(), DoctorHomePageActivity.class);
                startActivity(intent);
            } else {
                switchFragment(2);
                SysApplication.getInstance().finishAll();
            }
            activityRightOut();
        }

        @Override
        public void onError(String paramString) {

        }
    };

    /**
     * Compresses the picked image into saveDir and, only when a compressed path comes back, adds
     * its thumbnail, records its size and starts its upload; otherwise it shows a toast and adds
     * nothing.
     */
    private void addPicture(String imagePath, Uri originUri, boolean fromCamera) {
        String path = imagePath;
        boolean compressSuccess = false;

        String compressPath = ChatImManager.compressImage(this, fromCamera, imagePath, originUri, saveDir);

        if (!StringUtils.isEmpty(compressPath)) {
            compressSuccess = true;
            // The compressed copy replaces the source path, so the thumbnail, the size and the
            // upload all use the compressed file.
            path = compressPath;
        }

        String imageSize = "";

        if (compressSuccess == true) {
            ImageItem item = addPictureView(picContainer, addPicButton, path);
            refreshPicCount();
            imageSize = ChatImManager.getImageSize(path);
            imageSizeMap.put(item, imageSize);
            DoctorChatApi.uploadBindImage(this, mUiHandler, MSG_UPLOAD, FLAG_ONE, item);
        } else {
            ToastUtils.show("\u56fe\u7247\u538b\u7f29\u5931\u8d25");
        }
    }


    /**
     * Inflates one thumbnail, inserts it before the add button, links it to a new ImageItem with
     * status 1 and adds that item to imageList; the caller starts the upload.
     */
    private ImageItem addPictureView(LinearLayout container, View removeView, String imagePath) {
        View v = getLayoutInflater().inflate(R.layout.dr, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.bf);
        ImageView deleteView = (ImageView) v.findViewById(R.id.zf);
        ImageView loadingImageView = (ImageView) v.findViewById(R.id.wf);

        String viewTag = (String) container.getTag();
        // A random UUID joined to the container's tag makes the key; a missing tag simply becomes
        // the text null after the colon.
        String key = UUID.randomUUID().toString() + ":" + viewTag;

        deleteView.setTag(key);
        deleteView.setOnClickListener(this);
        imageView.setOnClickListener(this);

        loadingImageView.setImageDrawable(getResources().getDrawable(R.drawable.a2));
        AnimationDrawable animation = (AnimationDrawable) loadingImageView.getDrawable();
        animation.start();
        loadingImageView.setVisibility(View.VISIBLE);
        ImageLoaderHelper.displayImage(imagePath.replace("file://", "file:///"), imageView, R.drawable.j3);
        // insert before the add button; hide the add button once the limit is reached
        container.addView(v, container.getChildCount() - 1);
        picViewMap.put(key, v);
        if (container.getChildCount() > 5) {
            container.removeView(removeView);
        }
        ImageItem item = new ImageItem(imagePath, 1, v);
        deleteView.setTag(R.id.t, item);
        imageView.setTag(R.id.t, item);
        imageList.add(item);
        AppLogger.debug("------PicList capacity:" + imageList.size());
        return item;
    }


    /**
     * Removes the item's thumbnail and its map entry, then puts the add button back when removal
     * leaves four children and the last one is not that button.
     */
    private void removePictureView(LinearLayout container, String key, View addPicView, View deleteView) {
        Object tag = deleteView.getTag(R.id.t);

        if (tag != null) {
            ImageItem item = (ImageItem) tag;
            container.removeView(item.itemView);
        }

        picViewMap.remove(key);

        int capacity = container.getChildCount();

        // Four children without the add button means four pictures after a delete from a full row
        // of five; with the button still there, four children means three pictures and nothing
        // changes.
        if (capacity == 4) {
            View v = container.getChildAt(capacity - 1);
            if (v != addPicView) {
                container.addView(addPicView);
            }

        }

    }

    /**
     * Shows how many pictures are in the row and how many more fit, from the container's child
     * count.
     */
    private void refreshPicCount() {
        TextView tempTextView = picCountText;
        LinearLayout tempLayout = picContainer;
        View tempAddView = addPicButton;

        int capacity = tempLayout.getChildCount();

        // Five children with the add button gone means five pictures and none left; otherwise the
        // add button is one of the children, so three children shows 2 used and 3 left.
        if (capacity == 5 && tempLayout.getChildAt(capacity - 1) != tempAddView) {
            tempTextView.setText(getString(R.string.ek, 5, 0));
        } else {
            tempTextView.setText(getString(R.string.ek, capacity - FLAG_ONE, 5 - capacity + 1));
        }
    }


    /**
     * Builds a new bottom popup each time with camera, album and cancel buttons, and fades in the
     * mask behind it.
     */
    private void showPhotoPopup() {
        photoPopup = null;
        View v = View.inflate(this, R.layout.cy, null);

        takePhotoButton = (Button) v.findViewById(R.id.wg);
        pickAlbumButton = (Button) v.findViewById(R.id.wh);
        cancelButton = (Button) v.findViewById(R.id.tm);

        photoPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set together with outside-touchable so touches outside the
        // popup can reach the interceptor below.
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
        photoPopup.setOutsideTouchable(true);
        photoPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                int action = event.getAction();

                // A touch outside the popup closes it and is consumed.
                if (action == MotionEvent.ACTION_OUTSIDE) {
                    if (photoPopup != null && photoPopup.isShowing()) {
                        dismissPhotoPopup();
                    }
                    result = true;
                }
                return result;
            }
        });

        View.OnClickListener popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.wg: {
                        // The returned file is kept so onActivityResult can find the photo once
                        // the camera returns.
                        cameraFile = FileUtils.openCamera(ApplyBindDoctorActivity.this, saveDir);
                        break;
                    }
                    case R.id.wh: {
                        FileUtils.openAlbum(ApplyBindDoctorActivity.this);
                        break;
                    }
                    default:
                        break;
                }
                // All three buttons, cancel included, close the popup after their action.
                dismissPhotoPopup();
            }
        };

        takePhotoButton.setOnClickListener(popupClickListener);
        pickAlbumButton.setOnClickListener(popupClickListener);
        cancelButton.setOnClickListener(popupClickListener);

        photoPopup.setAnimationStyle(R.style.ht);
        photoPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(showAnim);
        maskView.setAlpha(0.65f);
    }

    private void dismissPhotoPopup() {
        // The mask is reset to alpha 0 and hidden right after its fade-out starts.
        maskView.startAnimation(hideAnim);
        maskView.setAlpha(0);
        maskView.setVisibility(View.GONE);

        try {
            if (photoPopup != null && photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shows a text line with a clickable tail that opens this same page in picture mode, passing
     * the same doctor id, doctor object and source.
     */
    private void setBindSpan() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getText(R.string.ax));
        int startIndex = builder.length();
        builder.append(getText(R.string.at));
        // Only the appended part from startIndex to the end is clickable, drawn in color av
        // without underline.
        builder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Bundle configBundle = new Bundle();
                configBundle.putInt("Bind_type", TYPE_APPLY);
                configBundle.putString("DoctorId", doctorId);
                configBundle.putSerializable("DoctorObj", doctor);
                configBundle.putInt("Source_From", sourceFrom);
                ActivityNavigator.open((Activity) ApplyBindDoctorActivity.this, ApplyBindDoctorActivity.class, configBundle);
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.av));
                ds.setUnderlineText(false);
            }
        }, startIndex, builder.length(), 0);

        agreementText.setText(builder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what makes the ClickableSpan react to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Makes the whole agreement text one link that opens the agreement URL from resources in the
     * web view with its own page code.
     */
    private void setAgreementSpan() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getText(R.string.ar));
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle configBundle = new Bundle();
                configBundle.putString("pageCode", "SQBD1110");
                configBundle.putString("url", getString(R.string.kt));
                ActivityNavigator.open(ApplyBindDoctorActivity.this, WebViewActivity.class, configBundle);
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.av));
                ds.setUnderlineText(false);
            }
        }, 0, builder.length(), 0);
        agreementText.setText(builder);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * True when every item has status 0, and also true for an empty list.
     */
    private boolean allImagesUploaded() {
        for (ImageItem item : imageList) {
            if (item.uploadStatus != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * True as soon as one item has status 0; false for an empty list.
     */
    private boolean hasUploadedImage() {
        for (ImageItem item : imageList) {
            if (item.uploadStatus == 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Reads the three fields into the shared fields used by submitBind and shows a toast for what
     * is missing, returning true only when no message was set.
     */
    private boolean checkFormValid() {
        boolean result = false;
        String message = "";

        disease = diseaseEdit.getText().toString();
        lastTreatDate = dateText.getText().toString();
        solution = solutionEdit.getText().toString();

        int flag = 0;

        if (StringUtils.isEmpty(disease)) {
            flag++;
            message = "\u8bf7\u8f93\u5165\u533b\u751f\u8bca\u65ad\u75be\u75c5";
        }

        // The date counts as missing only when its text is exactly the placeholder R.string.aw;
        // any other text, empty included, passes.
        if (StringUtils.isNotEmpty(lastTreatDate) && getText(R.string.aw).toString().equals(lastTreatDate)) {
            flag++;
            message = "\u8bf7\u9009\u62e9\u4e0a\u6b21\u5c31\u8bca\u65e5\u671f";
        }

        if (StringUtils.isEmpty(solution)) {
            flag++;
            message = "\u8bf7\u8f93\u5165\u4e0a\u6b21\u533b\u751f\u7ed9\u7684\u8bca\u7597\u65b9\u6848";
        }

        // more than one missing field gets a general message
        if (flag > 1) {
            message = "\u8bf7\u5c06\u4fe1\u606f\u586b\u5199\u5b8c\u5168";
        }

        if (!StringUtils.isEmpty(message)) {
            ToastUtils.show(message);
        } else {
            result = true;
        }

        return result;
    }


    private void showDatePicker() {
        // The dialog starts from the current date text, which may be the placeholder, and the
        // callback writes the chosen date string back into dateText.
        datePicker = new DatePickerDialog(this, dateText.getText().toString(), dateSelectCallback);
        datePicker.show();
    }


    private DatePickerDialog.DatePickCallback dateSelectCallback = new DatePickerDialog.DatePickCallback() {
        @Override
        public void onDateSelected(DatePickerDialog datePickerDialog, String dateString) {
            dateText.setText(dateString);
        }
    };

    @Override
    public void onActivityArrowBack() {
        super.onActivityArrowBack();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
