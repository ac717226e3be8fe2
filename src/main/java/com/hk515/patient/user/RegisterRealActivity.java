/*
 * Collects a user's real-name profile: name, sex, birthday, certificate type and number, province
 * and city, plus a phone and auth code when the account has no phone. Certificate and region
 * selections live in a private SharedPreferences file. That file is wiped when the screen is
 * created or closed, and read back into realInfo and the labels on creation, restart and state
 * restore. Separate listener classes receive this activity and call its package-level methods
 * (selectMale, selectFemale, validate, clearAndFinish, showCompleteDialog). validate first copies
 * widget values into realInfo through collectInput, then checks them. The static saveUserInfo
 * stores a server reply's ReturnData object in the user session.
 */
package com.hk515.patient.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名资料
 */
public class RegisterRealActivity extends BaseActivity {


    private Button topCancelButton;
    private Button topSaveButton;
    private View birthdayRow;
    private View certificateTypeRow;
    private View cityRow;
    private View maleLayout;
    private View femaleLayout;
    private View phoneLayout;

    private TextView certificateTypeText;
    private TextView provinceText;
    private TextView cityText;
    TextView birthdayText;

    private EditText nameInput;
    private EditText certificateInput;
    private EditText phoneInput;
    private EditText authCodeInput;


    /**
     * Read from the auth code box by collectInput only when phoneRequired is true; validate
     * requires it to equal sentAuthCode.
     */
    private String inputAuthCode;
    private String sentAuthCode;

    RadioButton maleRadio;
    RadioButton femaleRadio;

    /**
     * One listener shared by the birthday, certificate type, city, male and female rows; it tells
     * them apart itself.
     */
    private View.OnClickListener clickListener = new RegisterRealClickListener(this);

    private SharedPreferences prefs;
    /**
     * Working copy of the form: restoreFromPrefs and collectInput write into it, and validate
     * reads from it.
     */
    UserInfo realInfo;

    Button authCodeButton;

    /**
     * True only between onResume and onPause.
     */
    boolean resumed = false;

    /**
     * Set in initViews: true when the logged-in user has no phone. It stays false when nobody is
     * logged in, so the phone checks are skipped.
     */
    private boolean phoneRequired = false;
    /**
     * validate rejects the form unless the entered phone equals this value; it starts empty.
     */
    private String boundPhone = "";

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_real);
        // Pans the window instead of resizing it when the keyboard opens, so the layout keeps its
        // size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setPageName("SMZL1000");
        initViews();
        bindListeners();
    }

    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    protected void onRestart() {
        super.onRestart();
        // Coming back from stopped reloads the certificate and region labels from the prefs file,
        // so values written there meanwhile are shown.
        restoreFromPrefs();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFromPrefs();
    }


    /**
     * Back does not go to the superclass: it clears the drafts and finishes, and the method
     * returns false for that key. Every other key is handled by the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearAndFinish();
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @SuppressLint("CommitPrefEdits")
    private void initViews() {
        // A fresh realInfo on each creation, so nothing carries over from an earlier instance.
        realInfo = new UserInfo();

        setTextById(R.id.topMenuTitle, "实名资料");
        setTextById(R.id.btnTopMore, "确定");
        setTextById(R.id.btn_top_cancel, "取消");
        showView(R.id.btnTopMore);
        showView(R.id.btn_top_cancel);
        hideView(R.id.btn_back);
        topCancelButton = (Button) findViewById(R.id.btn_top_cancel);
        topSaveButton = (Button) findViewById(R.id.btnTopMore);

        birthdayText = (TextView) findViewById(R.id.txt_birthday);
        certificateTypeText = (TextView) findViewById(R.id.txt_certificateType);
        provinceText = (TextView) findViewById(R.id.txt_provinceName);
        cityText = (TextView) findViewById(R.id.txt_city);
        nameInput = (EditText) findViewById(R.id.et_userNmae);
        certificateInput = (EditText) findViewById(R.id.et_certificate);
        maleRadio = (RadioButton) findViewById(R.id.rdo_male);
        femaleRadio = (RadioButton) findViewById(R.id.rdo_female);

        birthdayRow = findViewById(R.id.rl_birthday);
        certificateTypeRow = findViewById(R.id.rl_certificateType);
        cityRow = findViewById(R.id.rl_city);

        maleLayout = findViewById(R.id.lay_male);
        femaleLayout = findViewById(R.id.lay_female);

        phoneLayout = findViewById(R.id.ll_phone);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeButton = (Button) findViewById(R.id.btn_getAuthCode);

        userSession = UserManager.getInstance(this);
        // A logged-in user with a phone gets that phone copied into realInfo and the phone section
        // hidden. One without a phone must enter and verify it. When nobody is logged in, the
        // section's visibility is left as the layout sets it.
        if (userSession.isLoggedIn()) {
            userInfo = userSession.getUserInfo();
            if (StringUtils.isNotEmpty(userInfo.getPhone())) {
                phoneRequired = false;
                realInfo.setPhone(userInfo.getPhone());
                phoneLayout.setVisibility(View.GONE);
            } else {
                phoneRequired = true;
                phoneLayout.setVisibility(View.VISIBLE);
            }
        }


        prefs = getSharedPreferences("hk_yy_register.txt", Context.MODE_PRIVATE);
        // Clearing before restoring makes a new screen start blank; restoreFromPrefs then fills in
        // the certificate default.
        clearPrefs();
        restoreFromPrefs();
    }

    private void bindListeners() {
        birthdayRow.setOnClickListener(clickListener);
        certificateTypeRow.setOnClickListener(clickListener);
        cityRow.setOnClickListener(clickListener);
        maleLayout.setOnClickListener(clickListener);
        femaleLayout.setOnClickListener(clickListener);
        topCancelButton.setOnClickListener(new RegisterRealCancelListener(this));
        topSaveButton.setOnClickListener(new RegisterRealSaveListener(this));
        maleRadio.setOnCheckedChangeListener(new RegisterRealMaleCheckListener(this));
        femaleRadio.setOnCheckedChangeListener(new RegisterRealFemaleCheckListener(this));
    }

    final void selectMale() {
        maleRadio.setChecked(true);
        femaleRadio.setChecked(false);
    }

    final void selectFemale() {
        maleRadio.setChecked(false);
        femaleRadio.setChecked(true);
    }


    /**
     * Checks run in a fixed order and only the first failure is reported. Example: a valid name
     * with an empty birthday shows BIRTHDAY_EMPTY as a toast, returns false and skips the
     * certificate, city and phone checks. Returns true only when every check passes.
     */
    final boolean validate() {
        collectInput();
        String error = null;
        if (TextUtils.isEmpty(realInfo.getRealUserName())) {
            error = ErrorMessages.NAME_EMPTY;
        } else if (!DateUtils.isValidName(realInfo.getRealUserName())) {
            error = ErrorMessages.NAME_INVALID;
        } else if (TextUtils.isEmpty(realInfo.getBirthDate())) {
            error = ErrorMessages.BIRTHDAY_EMPTY;
        } else if (DateUtils.checkBirthDate(realInfo.getBirthDate()) < 0) {
            error = ErrorMessages.BIRTHDAY_INVALID;
        } else if (TextUtils.isEmpty(realInfo.getCertificateNum())) {
            error = ErrorMessages.CERTIFICATE_EMPTY;
        } else if (realInfo.getCertificateNum().contains(" ")) {
            error = ErrorMessages.CERTIFICATE_INVALID;
        } else if (DateUtils.hasInvalidChars(realInfo.getCertificateNum())) {
            error = ErrorMessages.CERTIFICATE_INVALID;
        } else if (TextUtils.isEmpty(realInfo.getCityName())) {
            error = ErrorMessages.CITY_EMPTY;
        } else if (phoneRequired) {
            if (TextUtils.isEmpty(realInfo.getPhone())) {
                error = ErrorMessages.PHONE_EMPTY;
            } else if (!DateUtils.isValidPhone(realInfo.getPhone())) {
                error = ErrorMessages.PHONE_INVALID;
            } else if (TextUtils.isEmpty(inputAuthCode)) {
                error = ErrorMessages.AUTH_CODE_EMPTY;
            } else if (!inputAuthCode.equals(sentAuthCode)) {
                error = ErrorMessages.AUTH_CODE_WRONG;
            } else if (!boundPhone.equals(realInfo.getPhone())) {
                error = ErrorMessages.PHONE_NOT_VERIFIED;
            }
        }
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }

    /**
     * Clears both this screen's prefs and the sp_set_individual file. commit writes synchronously,
     * so a restore right after sees empty values.
     */
    private void clearPrefs() {
        prefs.edit().clear().commit();
        getSharedPreferences("sp_set_individual.txt", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Missing keys fall back to 0 or "". The certificate number goes into realInfo only; the
     * certificate input box is not filled here.
     */
    private void restoreFromPrefs() {
        realInfo.setCertificateID(prefs.getLong("certificateID", 0));
        realInfo.setCertificateNum(prefs.getString("certificateValue", ""));
        realInfo.setCertificateName(prefs.getString("certificateName", ""));
        realInfo.setProvincesId(prefs.getLong("provinceID", 0));
        realInfo.setProvinceName(prefs.getString("provinceName", ""));
        realInfo.setCityID(prefs.getLong("cityID", 0));
        realInfo.setCityName(prefs.getString("cityName", ""));
        // With no saved certificate name, the label shows 身份证, ID 1 is set, and that ID is written
        // back so later reads find it.
        if (StringUtils.isNotEmpty(realInfo.getCertificateName())) {
            certificateTypeText.setText(realInfo.getCertificateName());
        } else {
            certificateTypeText.setText("身份证");
            realInfo.setCertificateID(1L);
            prefs.edit().putLong("certificateID", realInfo.getCertificateID()).commit();
        }
        // Labels change only when both names are saved. When city and province are equal, for
        // example both "X", the province label is blanked so the name appears once.
        if (StringUtils.isNotEmpty(realInfo.getProvinceName()) && StringUtils.isNotEmpty(realInfo.getCityName())) {
            String provinceName;
            if (realInfo.getCityName().equals(realInfo.getProvinceName())) {
                provinceName = "";
            } else {
                provinceName = realInfo.getProvinceName();
            }
            provinceText.setText(provinceName);
            cityText.setText(realInfo.getCityName());
        }
    }

    /**
     * Reads the form into realInfo; validate calls it before any check.
     */
    private void collectInput() {
        realInfo.setRealUserName(nameInput.getText().toString().trim());
        // Sex is 0 when the male radio is checked and 1 otherwise, including when neither is
        // checked.
        realInfo.setSex(maleRadio.isChecked() ? 0 : 1);
        realInfo.setBirthDate(birthdayText.getText().toString().trim());
        realInfo.setCertificateName(certificateTypeText.getText().toString().trim());
        realInfo.setCertificateNum(certificateInput.getText().toString().trim());
        realInfo.setCityName(cityText.getText().toString().trim());

        // Undoes the display rule in restoreFromPrefs: a blank province label means the province
        // equals the city. With an empty city, the province in realInfo keeps its earlier value.
        if (StringUtils.isNotEmpty(realInfo.getCityName())) {
            String provinceName = provinceText.getText().toString().trim();
            if (StringUtils.isNotEmpty(provinceName)) {
                realInfo.setProvinceName(provinceName);
            } else {
                realInfo.setProvinceName(realInfo.getCityName());
            }
        }
        if (phoneRequired) {
            // Phone and code are not trimmed, unlike the other fields.
            realInfo.setPhone(phoneInput.getText().toString());
            inputAuthCode = authCodeInput.getText().toString();
        }
    }

    @SuppressLint("CommitPrefEdits")
    final void clearAndFinish() {
        clearPrefs();
        finish();
        applyExitAnimation();
    }


    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context context, JSONObject obj) {
        UserManager userSession = UserManager.getInstance(context);
        try {
            JSONObject userData = obj.getJSONObject("ReturnData");
            if (userData != null && !userData.equals("null")
                    && !userData.equals("")) {
                // Login state is captured before saving, because saving logs the user in.
                // onUserLogin runs only for a user who was logged out before this reply.
                boolean isNewUser = !userSession.isLoggedIn();
                userSession.saveUserInfo(userData);
                if (isNewUser) {
                    StringUtils.onUserLogin(context, userSession.getUserInfo().getUserID());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CommitPrefEdits")
    final void showCompleteDialog() {
        // Copies the chosen city ID and name into sp_set_individual before showing the dialog.
        // This must happen while the register prefs still hold them, since clearAndFinish wipes
        // that file.
        getSharedPreferences("sp_set_individual.txt", Context.MODE_PRIVATE).edit().putLong("cityID", prefs.getLong("cityID", 0)).putString("cityName", prefs.getString("cityName", "")).commit();
        MessageDialog.showConfirm(this, "实名资料已经完成", "还可以绑定家庭成员为就诊人，帮Ta预约。", "立即添加", "取消", new RegisterRealCompleteAddListener(this), new RegisterRealCompleteCancelListener(this));
    }
}
