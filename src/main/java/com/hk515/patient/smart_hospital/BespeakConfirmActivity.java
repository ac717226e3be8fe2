/*
 * Confirms a doctor appointment. The schedule slot comes from the intent (PbId, TimeType,
 * WorkDate, DoctorId). On create, loadPatientFamilies asks BespeakRequests to fill the shared
 * families and papers lists. BespeakHandler receives the results, and only after that can the
 * patient's details be chosen. Three bottom popups let the user pick a visit time from papers, a
 * family member from families and a certificate type from the selected family. Each popup is built
 * once and reused. Separate listener classes receive this activity and work through its
 * package-visible fields. The OK listener leads to checkInputs, checkValidateCode and
 * submitBespeak, which sends the collected selections in one RequestInfo.
 */
package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.entity.CertificateInfo;
import com.hk515.entity.FamilyInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.BespeakRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程一：请求完基本信息之后，马上请求就诊人信息，就诊人信息请求好之后才可以进行输入人信息的设置。
 * 流程三：提交按钮。
 */
public class BespeakConfirmActivity extends BaseActivity {

    @Override
    protected void initView() {
    }

    /**
     * Package-visible fields hold the state that the listener and handler classes read and write,
     * such as selectedFamily, familyId, familyTime, cardTypeId and inputType.
     */
    private View cardTypeRow;
    int cardTypeId;
    EditText etUserName;
    EditText etCardNumber;
    EditText etCode;
    FamilyInfo selectedFamily;
    int inputType;
    View layCardType;
    View layDossier;
    TextView txtCardType;
    String familyName;
    String familyId;
    String familyTime;
    private View setFamilyName;
    private View setFamilyTime;
    PopupWindow papersPopup;
    PopupWindow familyPopup;
    PopupWindow cardTypePopup;
    private ListView familyListView;
    TextView txtFamilyName;
    TextView txtFamilyTime;
    String cardNumber = "";
    ListView papersListView;
    /**
     * Filled in place by BespeakRequests.requestBespeakInfo. Each entry's "ShowTime" value is the
     * text shown in the papers popup.
     */
    List<Map<String,String>> papers = new ArrayList<Map<String,String>>();
    /**
     * Filled by the same info request. It is also passed to submitBespeak.
     */
    List<FamilyInfo> families = new ArrayList<FamilyInfo>();
    private UserManager userManager;
    String hospitalName;
    String departmentName;
    String remark;
    String memo = "";
    String userName = "";
    private SimpleAdapter papersAdapter;
    boolean active = false;
    private FamilyAdapter familyAdapter;
    /**
     * One field shared by all three popups. Each popup builder stores its own cancel button here,
     * and each show method binds a listener to whatever button it currently holds.
     */
    private Button cancelButton;
    private String pbId;
    private int timeType;
    String workDate;
    private long doctorId;
    protected UserInfo userInfo;
    View layValidate;
    View layCode;
    String validateCode;
    /**
     * Tracks whether the activity is between onResume and onPause, for use outside the methods
     * shown here.
     */
    boolean resumed = false;
    private ListView cardTypeListView;
    boolean flag = true;
    private CardTypeAdapter cardTypeAdapter;
    private Button btnOk;
    private String inputCode;
    TextView txtValidate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bespeak_confirm);
        setPageName("ZHYY1411");
        readIntentExtras();
        initViews();
        setClickListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (!intent.equals("") && intent != null) {
            pbId = intent.getStringExtra("PbId");
            // Missing TimeType or DoctorId extras default to 0. Missing PbId or WorkDate extras
            // leave those fields null.
            timeType = intent.getIntExtra("TimeType", 0);
            workDate = intent.getStringExtra("WorkDate");
            doctorId = intent.getLongExtra("DoctorId", 0);
        }
    }

    private void initViews() {
        setClickListener(R.id.btn_back);
        layCardType = findViewById(R.id.lay_cardType);
        layDossier = findViewById(R.id.lay_dossier);
        cardTypeRow = findViewById(R.id.set_cardType);
        txtCardType = (TextView) findViewById(R.id.txt_cardType);
        setFamilyName = findViewById(R.id.set_familyName);
        txtFamilyName = (TextView) findViewById(R.id.txt_familyName);
        setFamilyTime = findViewById(R.id.set_familyTime);
        txtFamilyTime = (TextView) findViewById(R.id.txt_familyTime);
        etCardNumber = (EditText) findViewById(R.id.et_zjNumber);
        layCode = findViewById(R.id.lay_code);
        layValidate = findViewById(R.id.lay_validate);
        etCode = (EditText) findViewById(R.id.et_code);
        txtValidate = (TextView) findViewById(R.id.txt_validate);
        // A fresh local validation code is generated and displayed at start-up. checkValidateCode
        // compares the user's entry against it.
        validateCode = StringUtils.createValidateCode();
        txtValidate.setText(validateCode);
        userManager = UserManager.getInstance(this);
        userInfo = userManager.getUserInfo();
        setTextById(R.id.topMenuTitle, "预约确认");
        hideView(R.id.btnTopMore);
        btnOk = (Button) findViewById(R.id.btn_Ok);
        etUserName = (EditText) findViewById(R.id.et_userNmae);
        // The family and paper lists are requested as soon as the views exist, because the popups
        // are built from those lists.
        loadPatientFamilies();
    }

    public void setClickListeners() {
        txtValidate.setOnClickListener(new ValidateClickListener(this));
        setFamilyTime.setOnClickListener(new FamilyTimeClickListener(this));
        setFamilyName.setOnClickListener(new FamilyNameClickListener(this));
        cardTypeRow.setOnClickListener(new CardTypeClickListener(this));
        btnOk.setOnClickListener(new OkClickListener(this));
    }

    private void readInputs() {
        userName = etUserName.getText().toString().trim();
        cardNumber = etCardNumber.getText().toString().trim();
    }

    final boolean checkValidateCode() {
        inputCode = etCode.getText().toString().trim();
        String error = null;
        if (TextUtils.isEmpty(inputCode)) {
            error = "请输入验证码";
        } else if (!inputCode.equals(validateCode)) {
            validateCode = StringUtils.createValidateCode();
            txtValidate.setText(validateCode);
            error = "验证码输入不正确";
        }
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }

    /**
     * inputType selects which field is validated: 1 checks the record-number text in etUserName,
     * and 2 checks the certificate number. Any other value passes without checks.
     */
    final boolean checkInputs() {
        readInputs();
        String error = null;
        if (inputType == 1) {
            // An empty record number is accepted. Only a non-empty one longer than 30 characters
            // is rejected. For example, 31 characters fails and 30 passes.
            if (userName != null && !"".equals(userName)) {
                int len = userName.length();
                if (len > 30) {
                    error = "病历号长度不能超过30个字符";
                }
            }
        }
        if (inputType == 2) {
            if (TextUtils.isEmpty(cardNumber)) {
                error = "证件号码没有填写";
            }
        }
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }

    void showPapersPopup(View parent) {
        // The popup and its adapter are built only on the first call. Later calls reuse the same
        // window and only show it again.
        if (papersPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.test, null);
            papersPopup = new PopupWindow(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setOnKeyListener(new PapersKeyListener(this));
            container.setOnTouchListener(new PapersTouchListener(this));
            //然后找到ListView的控件
            papersListView = (ListView) container.findViewById(R.id.lv);
            cancelButton = (Button) container.findViewById(R.id.btn_cancel);
            // The adapter is created only if papers already has entries when the popup is first
            // built. It wraps the same list object that the info request fills.
            if (papers != null && !"".equals(papers) && papers.size() != 0) {
                //为ListView设置适配器
                papersAdapter = new SimpleAdapter(this, papers, R.layout.popup_papers_list, new String[]{"ShowTime"}, new int[]{R.id.txt_name});
                papersListView.setAdapter(papersAdapter);
            }
            //为PopupWindow的列表控件添加点击的事件
            papersListView.setOnItemClickListener(new PapersItemClickListener(this));
            if (papersPopup.isShowing()) {
                papersPopup.dismiss();
            }
        }
        papersPopup.setFocusable(true);
        papersPopup.setOutsideTouchable(true);
        // The popup is given a background drawable because PopupWindow needs one to dismiss on
        // outside touches and the back key on older platform versions.
        papersPopup.setBackgroundDrawable(new BitmapDrawable());
        papersPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        cancelButton.setOnClickListener(new PapersCancelListener(this));
    }

    void showFamilyPopup(View parent) {
        //记载布局文件
        if (familyPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = layoutInflater.inflate(R.layout.test, null);

            familyPopup = new PopupWindow(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setOnKeyListener(new FamilyKeyListener(this));
            container.setOnTouchListener(new FamilyTouchListener(this));
            cancelButton = (Button) container.findViewById(R.id.btn_cancel);
            familyListView = (ListView) container.findViewById(R.id.lv);
            // As with the papers popup, the family adapter is attached only when families holds
            // entries at first build. It shares that list object.
            if (families != null && !"".equals(families) && families.size() != 0) {
                familyAdapter = new FamilyAdapter(this, families);
                familyListView.setAdapter(familyAdapter);
            }
            //为PopupWindow的列表控件添加点击的事件
            familyListView.setOnItemClickListener(new FamilyItemClickListener(this));
            if (familyPopup.isShowing()) {
                familyPopup.dismiss();
            }
        }
        familyPopup.setTouchable(true);
        familyPopup.setFocusable(true);
        familyPopup.setOutsideTouchable(true);
        familyPopup.setBackgroundDrawable(new BitmapDrawable());
        //设置菜单显示的位置
        familyPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        cancelButton.setOnClickListener(new FamilyCancelListener(this));
    }

    void showCardTypePopup(View parent) {
        //记载布局文件
        if (cardTypePopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contrainer = layoutInflater.inflate(R.layout.test, null);
            cardTypePopup = new PopupWindow(contrainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contrainer.setOnKeyListener(new CardTypeKeyListener(this));
            contrainer.setOnTouchListener(new CardTypeTouchListener(this));
            cancelButton = (Button) contrainer.findViewById(R.id.btn_cancel);
            cardTypeListView = (ListView) contrainer.findViewById(R.id.lv);
            // selectedFamily must be set before the first call. The card types come from that
            // family's certificate list when the popup is built, and that list stays in use on
            // later openings because the popup is reused.
            final List<CertificateInfo> cardTypes = selectedFamily.getList();
            cardTypeAdapter = new CardTypeAdapter(this, cardTypes);
            cardTypeListView.setAdapter(cardTypeAdapter);
            cardTypeListView.setOnItemClickListener(new CardTypeItemClickListener(this, cardTypes));
        }
        cardTypePopup.setTouchable(true);
        cardTypePopup.setFocusable(true);
        cardTypePopup.setOutsideTouchable(true);
        cardTypePopup.setBackgroundDrawable(new BitmapDrawable());
        //设置菜单显示的位置
        cardTypePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        cancelButton.setOnClickListener(new CardTypeCancelListener(this));
        // CardTypeDismissListener is set on every showing, replacing any earlier listener.
        cardTypePopup.setOnDismissListener(new CardTypeDismissListener(this));
    }

    private Handler handler = new BespeakHandler(this);

    private void loadPatientFamilies() {
        // The info request is sent only when ActivityUtils.checkReady returns true. Otherwise
        // checkReady receives LoadFamiliesCallback to handle the not-ready case.
        if (ActivityUtils.checkReady(this, new LoadFamiliesCallback(this))) {
            requestBespeakInfo();
        }
    }

    final void validateCodeRequest() {
        // Not-ready handling is delegated to ActivityUtils with ValidateCodeCallback, which
        // receives this activity.
        ActivityUtils.handleNotReady(this, new ValidateCodeCallback(this));
    }

    final void submitBespeak() {
        // The pbId read from the intent is replaced by the static value held in BespeakRequests.
        pbId = BespeakRequests.pbId;
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setTimeType(timeType);
        requestInfo.setPbDate(workDate);
        requestInfo.setPbId(pbId);
        requestInfo.setDoctorUserID(doctorId);
        requestInfo.setFamilyId(familyId);
        requestInfo.setFamilyTime(familyTime);
        requestInfo.setCardTypeID(cardTypeId);
        requestInfo.setCardNumber(cardNumber);
        // The record number typed in etUserName is sent as GetCodeNumber.
        requestInfo.setGetCodeNumber(userName);
        // Submit and info requests share one handler but carry different flags, 4011 here and 4010
        // in requestBespeakInfo.
        requestInfo.setHandler_flag(4011);
        requestInfo.setViewUICode("ZHYY1411");
        // The loading dialog is shown before the request goes out.
        showLoadingDialog(getResources().getString(R.string.tip_commit));
        pendingRequest = BespeakRequests.submitBespeak(this, handler, families, requestInfo);
    }

    final void requestBespeakInfo() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setTimeType(timeType);
        requestInfo.setPbDate(workDate);
        requestInfo.setPbId(pbId);
        requestInfo.setDoctorUserID(doctorId);
        requestInfo.setHandler_flag(4010);
        requestInfo.setViewUICode("ZHYY1411");
        // The info request is kept in pendingRequestB, separate from the submit request in
        // pendingRequest, so both can be outstanding and be released in onStop.
        pendingRequestB = BespeakRequests.requestBespeakInfo(this, handler, families, papers, requestInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    /**
     * Adapts the shared families list for the family popup. Each row shows the member's name in
     * the popup_papers_list layout and reuses recycled rows through ViewHolder.
     */
    private class FamilyAdapter extends BaseAdapter {

        private Context context;
        private List<FamilyInfo> families;

        public FamilyAdapter(Context context, List<FamilyInfo> families) {
            this.context = context;
            this.families = families;
        }

        @Override
        public int getCount() {
            return families.size();
        }

        @Override
        public Object getItem(int position) {
            return families.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FamilyInfo info = families.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_papers_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtName.setText(info.getFamilyName());
            return convertView;
        }
    }

    /**
     * Adapts a family's certificate list for the card-type popup. It shows each certificate name
     * in the same row layout and uses the same holder pattern as FamilyAdapter.
     */
    private class CardTypeAdapter extends BaseAdapter {

        private Context context;
        private List<CertificateInfo> cardTypes;

        public CardTypeAdapter(Context context, List<CertificateInfo> cardTypes) {
            this.context = context;
            this.cardTypes = cardTypes;
        }

        @Override
        public int getCount() {
            return cardTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return cardTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CertificateInfo info = cardTypes.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_papers_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtName.setText(info.getCertificateName());
            return convertView;
        }
    }

    private class ViewHolder { // 定义控件集合
        TextView txtName;
    }
}
