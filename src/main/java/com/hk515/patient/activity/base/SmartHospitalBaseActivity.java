/*
 * Builds a list screen topped by a two-level patient and medical-card picker above a list that
 * refreshes by pulling down from the top. initView inflates and looks up the views. initData reads
 * the patient list from the intent extras and builds one card option list per patient. It then
 * picks the starting patient and card, wires the option bar, saves the choice to prefs and calls
 * the subclass's loadData. The current choice lives in public static fields, which onDestroy
 * resets. Picking a card in the bar rewrites those fields and, when RefreshPage is true, saves
 * them and calls reloadData.
 */
package com.hk515.patient.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.cache.PrefsCache;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.TopOptionBar;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class/template for Smart Hospital List Activities which showed Hospital
 * 智慧就医（列表）的基类
 */

public abstract class SmartHospitalBaseActivity<T> extends BaseActivity implements TitleBar.OnFunctionClickListener {
    /**
     * Shared across activities: initData sets it true, and SortBaseActivity.onLoadReset sets it
     * back to false.
     */
    public static boolean dataLoading = false;

    public TitleBar titleBar;

    /**
     * The selected* statics and userId are shared by every instance and return to these same
     * defaults in onDestroy. A selectedTreatmentCardId still equal to "0" is later taken to mean
     * that no saved card matched.
     */
    public static String selectedPatientId = "";//已选就诊人的ID

    public static String selectedCardType = "0";//就诊卡类型

    public static String selectedCardName = "0";//当前选中的就诊卡的名字（就诊卡号)

    public static String selectedCardId = "0";//已选就诊卡的ID

    public static String selectedTreatmentCardId = "0";//已选就诊卡的ID

    public static String selectedHospitalId = "";//已选医院的ID

    /**
     * Only written when sourceType is 3, from the "HOS_ID" extra.
     */
    public static String extraHospitalId = "";//外部传入的医院ID

    public static String userId = "";

    public static String selectedPatientName = "";//已选就诊人姓名

    public static String PATIENT_INFO_LIST_KEY = "patientInfoList";
    public static String SOURCE_KEY = "FROM";

    /**
     * Indexes both patientOptions and cardOptionsByPatient, which are filled in the same loop
     * order, so index i refers to the same patient in both lists.
     */
    private int selectedPatientIndex;//当前选中的就诊人的下标
    private int selectedCardIndex;//当前选中的就诊卡的下标

    private String initialPatientId;//初始就诊人的ID
    private String initialCardId;//初始就诊卡ID
    public MyListView listView;

    /**
     * Values 3 and 4 choose which saved prefs keys are cleared when a stored patient or card is
     * not found.
     */
    protected int sourceType;//从哪个类掉入到当前类的标志符

    protected SwipyRefreshLayout refreshLayout;
    public View anchorView;//最上面的的anlchor
    protected ArrayList<OptionItem> patientOptions;//患者姓名
    /**
     * Reassigned for each patient in initData, so after the loop it holds the last patient's
     * cards.
     */
    protected ArrayList<OptionItem> cardOptions;
    protected View headerSpacer;

    protected ArrayList<OptionItem> defaultOptions = new ArrayList<>();

    /** 每个就诊人的就诊卡列表 */
    protected List<ArrayList<OptionItem>> cardOptionsByPatient = new ArrayList<>();

    /** 就诊人信息 **/
    protected List<PatientInfo> patientInfos = new ArrayList<>();

    /** 动态显示当前就诊人对应的就诊卡 */
    private ArrayList<OptionItem> selectedCardOptions = new ArrayList<>();

    /** 显示医院 */
    private String selectedHospitalName;

    protected TopOptionBar patientOptionBar;//就诊人

    protected TopOptionBar cardOptionBar;//就诊卡

    /**
     * The patient whose cards the popup shows when it opens; onSecondLevelSelected updates it.
     */
    private int currentPatientIndex;

    @Override
    protected void initView() {
        setContentView(R.layout.at);
        listView = (MyListView) findViewById(R.id.gb);//my list view
        // A 10dp blank header gives the list a top gap; ListView counts header views in item
        // positions, so the first data row is position 1.
        headerSpacer = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(10));
        headerSpacer.setLayoutParams(layoutParams);
        listView.addHeaderView(headerSpacer);

        anchorView = findViewById(R.id.a6l);
        patientOptionBar = (TopOptionBar) findViewById(R.id.mu);//患者姓名
        cardOptionBar = (TopOptionBar) findViewById(R.id.mv);//就诊卡号
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);//刷新类
        // Refresh is enabled for a pull from the top edge only.
        refreshLayout.setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setupDefaults();

        titleBar = (TitleBar) findViewById(R.id.ck);
        // Title bar function clicks arrive in onFunctionClick.
        titleBar.setFunctionClickListener(this);
    }

    @Override
    public void initData() {
        dataLoading = true;

        //去掉list spacer,设置selector
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.ce);

        Bundle extras = getIntent().getExtras();//上一个activity传过来的东西。
        if (extras != null) {
            // If the extras lack this key, getSerializable returns null and replaces the empty
            // list; the null check before the loop handles that case.
            patientInfos = (List<PatientInfo>) extras.getSerializable(PATIENT_INFO_LIST_KEY);

            // getInt returns 0 when the key is missing, which matches neither 3 nor 4.
            sourceType = extras.getInt(SOURCE_KEY);
            if (sourceType == 3)
                extraHospitalId = extras.getString("HOS_ID");

        }

        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (null != userInfo) {
            // With nobody logged in, userId keeps its current static value.
            userId = userInfo.getUserID();
        }
        patientOptions = new ArrayList<>();//患者姓名
        cardOptions = new ArrayList<>();//就诊卡号

        //Create options list for the top spinnerList
        if (patientInfos != null && patientInfos.size() > 0) {//去判断你有没有就诊人
            String patientId, realName, hospitalName, hospitalId,
                    cardType, cardNum, addTime, treamentCardId, treamentCardId1;
            for (int i = 0; i < patientInfos.size(); i++) {
                //就诊人
                PatientInfo patientInfo = patientInfos.get(i);
                patientId = patientInfo.getPatientId();
                realName = patientInfo.getPatientName();
                //绑定就诊卡
                List<PatientInfo.MedicalCardInfo> medicalCardInfoList = patientInfo.getMedicalCardInfoList();
                // Each patient gets a fresh list, so a patient without cards still adds an empty
                // entry and indexes stay aligned with patientOptions.
                cardOptions = new ArrayList<>();
                if (medicalCardInfoList != null && medicalCardInfoList.size() > 0) {//你绑定了就诊卡

                    for (int j = 0; j < medicalCardInfoList.size(); j++) {
                        PatientInfo.MedicalCardInfo medicalCardInfo = medicalCardInfoList.get(j);
                        treamentCardId = medicalCardInfo.getTreamentCardId();
                        cardType = medicalCardInfo.getCardType();
                        cardNum = medicalCardInfo.getCardNum();
                        addTime = medicalCardInfo.getBindCardDate();
                        treamentCardId1 = medicalCardInfo.getTreamentCardId();

                        //医院
                        hospitalId = medicalCardInfo.getHospitalId();
                        hospitalName = medicalCardInfo.getHospitalName();
                        // The first and sixth arguments both receive the getTreamentCardId value
                        // read above.
                        cardOptions.add(new OptionItem(
                                treamentCardId1, //就诊卡的ID
                                cardType,  //就诊卡的类型
                                cardNum, //就诊卡号
                                addTime, //绑定时间
                                hospitalId, //医院的ID
                                treamentCardId,//院方的id
                                hospitalName));//最上方展示的名称
                    }
                }
                cardOptionsByPatient.add(cardOptions);

                patientOptions.add(new OptionItem(patientId, realName));//就诊人名称和就诊人ID
            }
            // Example: one patient with one card disables the bar and hides its arrow, but one
            // patient with two cards leaves it enabled. cardOptions here is the last, and so the
            // only, patient's list.
            if (patientInfos.size() <= 1 && cardOptions.size() <= 1) {
                patientOptionBar.setEnabled(false);
                patientOptionBar.setImageArrowVisibility(View.GONE);
            }

        }

        //选择列表中默认选中第一个患者和第一个就诊卡；添加外部定义患者不存在，卡号不存在的处理
        if (patientOptions != null && patientOptions.size() > 0 && cardOptions != null) {
            //默认就诊人的名字
            selectedPatientName = patientOptions.get(0).getItemName();
            if (patientOptions.size() > 0 && cardOptionsByPatient.size() > 0) {
                //按照患者ID找到下标位置
                if (!StringUtils.isEmpty(initialPatientId)) {
                    // The loop has no break, so if two options share initialPatientId, the last
                    // one wins.
                    for (int i = 0; i < patientOptions.size(); i++) {
                        OptionItem optionItem = patientOptions.get(i);
                        if (optionItem.getItemId().equals(initialPatientId)) {
                            selectedPatientIndex = i;
                            selectedPatientId = optionItem.getItemId();
                            selectedPatientName = patientOptions.get(i).getItemName();
                        }
                    }
                    // An empty id means no option matched initialPatientId. The stored choice for
                    // this source is then cleared, and the first patient is used while
                    // selectedPatientIndex stays 0.
                    if (StringUtils.isEmpty(selectedPatientId) == true) {
                        //未找到对应就诊人时清空保存的选择
                        if (sourceType == 3) {
                            // The key prefix is selectedHospitalId as it stands before any card is
                            // chosen in this call.
                            PrefsCache.putPref(this, selectedHospitalId + "save_patient_id", "");
                            PrefsCache.putPref(this, selectedHospitalId + "save_card_id", "");
                        } else if (sourceType == 4) {
                            PrefsCache.putPref(this, "mine_fragmentsave_patient_id", "");
                            PrefsCache.putPref(this, "mine_fragmentsave_card_id", "");
                        }
                        selectedPatientId = patientOptions.get(0).getItemId();
                    }
                } else {
                    selectedPatientId = patientOptions.get(0).getItemId();
                }
            }
            //默认从第一个患者里选择第一个卡号
            if (cardOptionsByPatient.get(0).size() > 0) {
                if (!StringUtils.isEmpty(initialCardId)) {
                    // Searches only the cards of the patient chosen in the step above.
                    ArrayList<OptionItem> cardOptionItem = cardOptionsByPatient.get(selectedPatientIndex);//结合上一步的当前选择的患者，来找寻选择的卡号
                    for (int i = 0; i < cardOptionItem.size(); i++) {
                        OptionItem optionItem = cardOptionItem.get(i);
                        // Cards match on the saved treatment-card id; with no break, the last
                        // match wins.
                        if (optionItem.getSaveTreatmentCardId().equals(initialCardId)) {
                            selectedCardIndex = i;
                            selectedCardType = optionItem.getItemType();
                            selectedCardName = optionItem.getItemName();
                            selectedCardId = optionItem.getItemId();
                            selectedHospitalId = optionItem.getHospitalId();
                            selectedTreatmentCardId = optionItem.getSaveTreatmentCardId();
                        }
                    }
                    // Still "0" means no card matched, so the stored choice is cleared and the
                    // first patient's first card is used.
                    if (selectedTreatmentCardId.equals("0")) {
                        if (sourceType == 3) {
                            PrefsCache.putPref(this, selectedHospitalId + "save_patient_id", "");
                            PrefsCache.putPref(this, selectedHospitalId + "save_card_id", "");
                        } else if (sourceType == 4) {
                            PrefsCache.putPref(this, "mine_fragmentsave_patient_id", "");
                            PrefsCache.putPref(this, "mine_fragmentsave_card_id", "");
                        }
                        selectFirstCard();
                    }
                } else {
                    selectFirstCard();//select the first card of the first patient.
                }
            } else {
                // The placeholder with id "-1" gives the popup a row to show; later checks compare
                // the item id against "-1" to detect it.
                cardOptionsByPatient.get(0).add(new OptionItem("-1", "暂未绑定就诊卡"));
            }

            //第一个就诊人有就诊卡
            if (cardOptionsByPatient.get(0).size() > 0 && cardOptionsByPatient.get(0).get(0).getItemId().equals("-1") == false) {
                // When both initial ids are present, the popup opens on the selected patient and
                // card instead of the first ones.
                if (StringUtils.isEmpty(initialPatientId) == false && StringUtils.isEmpty(initialCardId) == false) {//初次进入的时候发现你外界传来了就诊人ID&就诊卡ID
                    selectedCardOptions = cardOptionsByPatient.get(selectedPatientIndex);//按选中就诊人的下标取其就诊卡
                    selectedHospitalName = patientOptions.get(selectedPatientIndex).getHospitalName();//所属医院名称

                    if (selectedCardOptions.size() > 0) {
                        String cardInfo = "(" + AppUtil.getLastFourChars(selectedCardOptions.get(selectedCardIndex).getItemName())  + ")";
                    }
                    // Preselects the patient row and the card row in the popup.
                    patientOptionBar.setFatherPosition(selectedPatientIndex);
                    patientOptionBar.setChildPosition(selectedCardIndex);
                    currentPatientIndex = selectedPatientIndex;//current就诊人的index
                } else {
                    selectedCardOptions = cardOptionsByPatient.get(0);
                    selectedHospitalName = patientOptions.get(0).getHospitalName();
                    if (selectedCardOptions.size() > 0) {
                        String cardInfo = "(" + AppUtil.getLastFourChars(selectedCardOptions.get(0).getItemName())  + ")";
                    }
                }
            } else {//如果第一个就诊人目录下无就诊卡，默认取第一个就诊人的上面
                // The first patient's list holds only the placeholder here, so that list is what
                // the bar shows.
                selectedCardOptions = cardOptionsByPatient.get(0);
                selectedHospitalName = patientOptions.get(0).getHospitalName();
            }

            // Gives the bar the patient list, the starting card list and the hospital name. The
            // three callbacks below swap in the tapped patient's cards and record the final card
            // choice.
            patientOptionBar.setDoubleOptionsWithHospital(anchorView, patientOptions, selectedCardOptions, selectedHospitalName, true, new TopOptionBar.OptionSelectListener() {
                @Override
                public void onFirstLevelPopulated(TopOptionBar.DoubleListPopAdapter leftAdapter) {
                    //在左边列表展开是选择当前就诊人
                    leftAdapter.setData(cardOptionsByPatient.get(currentPatientIndex));
                }

                @Override
                public void onFirstLevelSelected(TopOptionBar.DoubleListPopAdapter leftAdapter, int fatherPosition) {
                    ArrayList<OptionItem> simpleOptionList = cardOptionsByPatient.get(fatherPosition);
                    // The placeholder is added at most once per patient, because the list is no
                    // longer empty on the next open.
                    if (simpleOptionList.size() == 0) {
                        simpleOptionList.add(new OptionItem("-1", "暂未绑定就诊卡"));
                    }
                    leftAdapter.setData(simpleOptionList);
                }

                @Override
                public void onSecondLevelSelected(int fatherPosition,
                                                  int childPosition, TextView descriptionView) {
                    //选择了就诊人
                    currentPatientIndex = fatherPosition;
                    // Picking the "-1" placeholder row copies its values into these statics.
                    selectedPatientId = patientOptions.get(fatherPosition).getItemId();

                    //选中就诊卡传参
                    selectedCardType = cardOptionsByPatient.get(fatherPosition).get(childPosition).getItemType();
                    selectedCardName = cardOptionsByPatient.get(fatherPosition).get(childPosition).getItemName();
                    selectedCardId = cardOptionsByPatient.get(fatherPosition).get(childPosition).getItemId();
                    selectedTreatmentCardId = cardOptionsByPatient.get(fatherPosition).get(childPosition).getSaveTreatmentCardId();
                    selectedHospitalId = cardOptionsByPatient.get(fatherPosition).get(childPosition).getHospitalId();
                    //selectedCardName 为当前选中的就诊卡

                    //当选择切换成功，更新就诊人的名字
                    selectedPatientName = patientOptions.get(fatherPosition).getItemName();

                    // RefreshPage is cleared after one reload, so a later selection reloads only
                    // if the flag is set true again.
                    if (RefreshPage) {
                        saveSelection();
                        reloadData();
                        RefreshPage = false;
                    }


                }
            });
        } else {
            // With no patients, neither bar responds to clicks; saveSelection and loadData still
            // run with the current static values.
            patientOptionBar.setClickable(false);
            cardOptionBar.setClickable(false);
        }
        // The choice is saved before loadData so the stored prefs match what the subclass loads.
        saveSelection();
        loadData();
    }

    /**
     * 保存就诊人以及就诊卡
     */
    private void saveSelection() {
        // Writes both the hospital-scoped keys and the fixed "mine_fragment" keys, the same keys
        // that initData clears when a saved patient or card is not found.
        PrefsCache.putPref(this, selectedHospitalId + "save_patient_id", selectedPatientId);
        PrefsCache.putPref(this, selectedHospitalId + "save_card_id", selectedTreatmentCardId);
        PrefsCache.putPref(this, "mine_fragmentsave_patient_id", selectedPatientId);
        PrefsCache.putPref(this, "mine_fragmentsave_card_id", selectedTreatmentCardId);
    }

    /**
     * Select the first card
     */
    private void selectFirstCard() {
        // Only called in the branch where the first patient's card list is non-empty, so index 0
        // exists.
        selectedCardType = cardOptionsByPatient.get(0).get(0).getItemType();
        selectedCardName = cardOptionsByPatient.get(0).get(0).getItemName();
        selectedCardId = cardOptionsByPatient.get(0).get(0).getItemId();
        selectedHospitalId = cardOptionsByPatient.get(0).get(0).getHospitalId();
        selectedTreatmentCardId = cardOptionsByPatient.get(0).get(0).getSaveTreatmentCardId();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared selection to its defaults; any other live instance sees the reset too.
        super.onDestroy();
        selectedPatientId = "";
        selectedCardType = "0";
        selectedCardName = "0";
        selectedCardId = "0";
        selectedTreatmentCardId = "0";
        selectedHospitalId = "";
        userId = "";
        selectedPatientName = "";
    }

    /**
     * 初次加载
     */
    protected abstract void loadData();

    /**
     * 刷新 ：切换就诊人或者就诊卡号
     */
    protected abstract void reloadData();

    /** 标题栏功能按钮点击 */
    @Override
    public void onFunctionClick() {
        // Forwards to an overridable hook, which does nothing by default.
        onFunctionAction();

    }

    protected void onFunctionAction() {
    }
}
