/*
 * Builds a shared patient-and-card picker for hospital screens and keeps the chosen patient and
 * card in static fields that subclasses read. initView finds the list, the option bars, the
 * refresh layout and the title bar. initData turns the patient list from the intent extras into
 * one patient option per patient, each with a parallel group of card options. It then restores the
 * last cached choice or falls back to the first patient and first card, sets up the picker, and
 * calls saveSelection and the subclass's loadData. Later picks update the statics and, while
 * RefreshPage is set, persist the choice and call refreshData.
 */
package com.hk515.patient.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.ImageCacheUtil;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.TopOptionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧医院 - 基类
 */
public abstract class SmartHospitalBaseActivity<T> extends BaseActivity implements TitleBar.FunctionClickListener{
    /** 当前就诊人ID */
    public static String currentPatientId = "";
    /** 当前就诊人卡类型 */
    public static String currentCardType = "0";
    /** 当前就诊卡名称 */
    public static String currentCardName = "0";
    /** 当前就诊人卡ID */
    public static String currentCardId = "0";
    /** 缓存用 */
    public static String currentSaveCardId = "0";
    /** 当前所选就诊卡所属医院ID */
    public static String currentHospitalId = "";
    /** 从首页进入时传入的医院ID */
    public static String hospitalId = "";
    /**
     * Filled from UserManager in initData and cleared in onDestroy.
     */
    public static String userId = "";
    public static String currentPatientName = "";

    /**
     * Set true at the start of initData and not reset anywhere in this class.
     */
    public static boolean dataReady = false;
    /** 所有就诊人信息 */
    protected List<PatientInfo> patientInfos = new ArrayList<>();

    /** 就诊人选项列表数据 */
    protected ArrayList<OptionItem> patientOptions;

    /** 当前选中的卡选项列表数据 */
    private ArrayList<OptionItem> selectedCardOptions = new ArrayList<>();

    /** 就诊卡选项列表数据 */
    protected ArrayList<OptionItem> cardOptions;

    /** 每个就诊人的就诊卡选项列表数据 */
    protected List<ArrayList<OptionItem>> cardOptionGroups = new ArrayList<>();

    /** 就诊人选择Bar */
    protected TopOptionBar patientOptionBar;

    /** 就诊卡选择Bar */
    protected TopOptionBar cardOptionBar;

    public TitleBar titleBar;

    public MyListView listView;

    public View placeholderView;

    /**
     * Patient row whose card group the popup shows when it opens; it starts at 0 and changes when
     * a full cached choice is restored or a card is picked.
     */
    private int fatherPosition;

    private String selectedPatientName;

    /**
     * Read from the FROM extra, and 0 when that extra is absent. Only values 3 and 4 read or clear
     * cached selections, and only 3 also takes hospitalId from HOS_ID.
     */
    protected int fromType;

    protected SwipyRefreshLayout refreshLayout;

    /**
     * Extra key under which the serialized patient list is read in initData.
     */
    public static String patientInfoListKey = "patientInfoList";

    public static String fromKey = "FROM";

    protected View headerView;

    /**
     * Positions of the restored patient and card. Both stay 0 when nothing cached matches, which
     * makes the first patient and first card the defaults.
     */
    private int patientIndex, cardIndex;

    /**
     * Cached ids read in initData; they stay null when fromType is neither 3 nor 4.
     */
    private String savedPatientId, savedCardId;

    protected ArrayList<OptionItem> optionList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.at);
        listView = (MyListView) findViewById(R.id.gb);
        headerView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(10));
        // A blank header row 10 dp tall spaces the first item from the top of the list.
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView);
        placeholderView = findViewById(R.id.a4l);
        patientOptionBar = (TopOptionBar) findViewById(R.id.mu);
        cardOptionBar = (TopOptionBar) findViewById(R.id.mv);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        refreshLayout.setEnabled(true);
        // Pull-to-refresh is enabled from the top edge only.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setupRefresh();
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setFunctionClickListener(this);
    }

    @Override
    public void initData() {
        SmartHospitalBaseActivity.dataReady = true;
        listView.setDividerHeight(0);
        listView.setSelector( R.drawable.ce);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast of the serialized list. If the key is absent the list is null, the
            // option loop is skipped and both bars are made unclickable.
            patientInfos = (List<PatientInfo>) bundle.getSerializable(patientInfoListKey);
            fromType = bundle.getInt(fromKey);
            if (fromType == 3) {
                // Overwrites the static entry hospital id, which onDestroy does not reset, so the
                // value outlives this screen.
                hospitalId = bundle.getString("HOS_ID");
            }
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (null != userInfo) {
            SmartHospitalBaseActivity.userId = userInfo.getUserID();
        }
        patientOptions = new ArrayList<OptionItem>();
        cardOptions = new ArrayList<OptionItem>();
        if (patientInfos != null && patientInfos.size() > 0) {
            for (int i = 0; i < patientInfos.size(); i++) {
                PatientInfo patientInfo = patientInfos.get(i);
                String patientId = patientInfo.getPatientId();
                String patientName = patientInfo.getPatientName();
                List<PatientInfo.MedicalCardInfo> medicalCardInfos = patientInfo.getMedicalCardInfoList();
                // A fresh list for each patient keeps the groups separate. After the loop,
                // cardOptions points to the last patient's group.
                cardOptions = new ArrayList<OptionItem>();
                if(medicalCardInfos != null && medicalCardInfos.size() > 0){
                    for(int a = 0; a < medicalCardInfos.size(); a++){
                        PatientInfo.MedicalCardInfo cardInfo = medicalCardInfos.get(a);
                        String cardId = cardInfo.getTreamentCardId();
                        String cardType = cardInfo.getCardType();
                        String cardName = cardInfo.getCardNum();
                        String bindCardDate = cardInfo.getBindCardDate();
                        // Both ids come from the same getter.
                        String saveTreatmentCardId = cardInfo.getTreamentCardId();
                        // This local is the card's own hospital and shadows the static field,
                        // which keeps the entry id.
                        String hospitalId = cardInfo.getHospitalId();
                        cardOptions.add(new OptionItem(saveTreatmentCardId, cardType, cardName, bindCardDate, hospitalId, cardId));
                    }
                }
                // Groups are appended in the same order as patients, so cardOptionGroups.get(i)
                // belongs to patientOptions.get(i).
                cardOptionGroups.add(cardOptions);
                patientOptions.add(new OptionItem(patientId, patientName));
            }
            // The test uses the last patient's group. A single patient holding at most one card
            // locks the patient bar and hides its arrow, while any second patient keeps the bar
            // enabled.
            if(patientInfos.size() <= 1 &&  cardOptions.size()<=1){
                patientOptionBar.setEnabled(false);
                patientOptionBar.setImageArrowVisibility(View.GONE);
            }
        }
        // 从缓存中取出上次选中的就诊人和就诊卡
        if(fromType == 3){
            // Each cache key is a prefix plus a fixed suffix; for entry type 3 the prefix is the
            // hospital id passed in, so H1 gives H1save_patient_id.
            savedPatientId = ImageCacheUtil.getString(SmartHospitalBaseActivity.this, hospitalId + "save_patient_id", "");
            savedCardId = ImageCacheUtil.getString(SmartHospitalBaseActivity.this, hospitalId + "save_card_id", "");
        }else if(fromType == 4){
            // Entry type 4 uses the fixed mine_fragment prefix instead.
            savedPatientId = ImageCacheUtil.getString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_patient_id", "");
            savedCardId = ImageCacheUtil.getString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_card_id", "");
        }
        // cardOptions was assigned a new list above, so the patient count alone decides this
        // branch.
        if(patientOptions != null && patientOptions.size()>0 && cardOptions != null){

            currentPatientName = patientOptions.get(0).getItemName();

            // The two lists grow together in the loop, so this holds whenever patients exist.
            if (patientOptions.size() > 0 && cardOptionGroups.size() > 0) {
                if(!StringUtils.isEmpty(savedPatientId)){
                    for(int b = 0; b < patientOptions.size(); b++){
                        OptionItem optionItem = patientOptions.get(b);
                        // There is no break, so if ids repeat the last match wins.
                        if(optionItem.getItemId().equals(savedPatientId)){
                            patientIndex = b;
                            currentPatientId = optionItem.getItemId();
                            currentPatientName = patientOptions.get(b).getItemName();
                        }
                    }
                    // currentPatientId is static and reset to an empty string only in onDestroy,
                    // so an empty value here means no saved id matched. The stale cached pair is
                    // cleared and the first patient is used, with patientIndex left at 0.
                    if(StringUtils.isEmpty(currentPatientId)){
                        if(fromType == 3){
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, currentHospitalId + "save_patient_id", "");
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, currentHospitalId + "save_card_id", "");
                        }else if(fromType == 4){
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_patient_id", "");
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_card_id", "");
                        }
                        currentPatientId = patientOptions.get(0).getItemId();
                    }
                }else{
                    currentPatientId = patientOptions.get(0).getItemId();
                }
            }
            // Only the restored patient's group is checked for cards. An empty group gets a
            // "-1" placeholder instead.
            if (cardOptionGroups.get(patientIndex).size() > 0) {
                if(!StringUtils.isEmpty(savedCardId)){
                    ArrayList<OptionItem> cardOptions = cardOptionGroups.get(patientIndex);
                    for(int b = 0; b < cardOptions.size(); b++){
                        OptionItem optionItem = cardOptions.get(b);
                        // Cards are matched on the cached save id; with repeated ids the last
                        // match sets cardIndex.
                        if(optionItem.getSaveTreatmentCardId().equals(savedCardId)){
                            cardIndex = b;
                            currentCardType = optionItem.getItemType();
                            currentCardName = optionItem.getItemName();
                            currentCardId = optionItem.getItemId();
                            currentHospitalId = optionItem.getHospitalId();
                            currentSaveCardId = optionItem.getSaveTreatmentCardId();
                        }
                    }
                    // currentSaveCardId keeps its starting value "0" unless a card matched, so
                    // this catches a saved card that is missing from the restored patient's group.
                    if(currentSaveCardId.equals("0")){
                        if(fromType == 3){
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, currentHospitalId + "save_patient_id", "");
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, currentHospitalId + "save_card_id", "");
                        }else if(fromType == 4){
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_patient_id", "");
                            ImageCacheUtil.putString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_card_id", "");
                        }
                        selectFirstCard();
                    }
                }else{
                    selectFirstCard();
                }

            } else {
                // The placeholder is stored in the group itself, so the checks below and
                // onFatherChanged see one item with id -1.
                cardOptionGroups.get(patientIndex).add(new OptionItem("-1", "暂未绑定就诊卡"));
            }
            String selectedCardName = "";
            // Restores the picker positions only when the restored patient has a real card and both
            // a patient and a card were cached.
            if (cardOptionGroups.get(patientIndex).size() > 0 && !cardOptionGroups.get(patientIndex).get(0).getItemId().equals("-1")) {
                if(!StringUtils.isEmpty(savedPatientId) && !StringUtils.isEmpty(savedCardId)){
                    selectedCardOptions = cardOptionGroups.get(patientIndex);
                    selectedPatientName = patientOptions.get(patientIndex).getItemName();
                    // For example, a cached patient at index 1 and card at index 2 give a label of
                    // that patient's name followed by the third card's formatted number in
                    // parentheses, and both picker positions are preset.
                    selectedCardName = (selectedCardOptions.size() > 0 ? "(" + CacheKeyUtils.formatCardNum(selectedCardOptions
                            .get(cardIndex).getItemName()) + ")" : "");
                    // 设置就诊人默认选项
                    patientOptionBar.setFatherPosition(patientIndex);
                    patientOptionBar.setChildPosition(cardIndex);
                    fatherPosition = patientIndex;
                }else{
                    // With only one of the two ids cached, the label uses the restored patient's
                    // first card and the picker positions are not preset.
                    selectedCardOptions = cardOptionGroups.get(patientIndex);
                    selectedPatientName = patientOptions.get(patientIndex).getItemName();
                    selectedCardName = (selectedCardOptions.size() > 0 ? "(" + CacheKeyUtils.formatCardNum(selectedCardOptions
                            .get(0).getItemName()) + ")" : "");
                }
            }else{
                selectedCardOptions = cardOptionGroups.get(patientIndex);
                selectedPatientName = patientOptions.get(patientIndex).getItemName();
                // For the placeholder group the label is just the patient name.
                selectedCardName = "";
            }
            // 初始化就诊人选择控件
            patientOptionBar.initDoubleList(placeholderView, patientOptions, selectedCardOptions, selectedPatientName + selectedCardName, true,
                    new TopOptionBar.ListSelectListener() {
                        @Override
                        public void onFatherChanged(TopOptionBar.DoubleListPopAdapter doubleListPopAdapter,
                                                    int fatherIndex) {
                            // Runs when another patient row is chosen. An empty group gets the
                            // placeholder only once, because the stored list itself is changed.
                            ArrayList<OptionItem> options = cardOptionGroups.get(fatherIndex);
                            if (options.size() == 0) {
                                options.add(new OptionItem("-1", "暂未绑定就诊卡"));
                            }
                            doubleListPopAdapter.setData(options);
                        }

                        @Override
                        public void onChildSelected(int fatherPosition, int childPosition, TextView selectedText) {
                            // Recording the row lets onPopupOpened reopen on this patient's cards.
                            SmartHospitalBaseActivity.this.fatherPosition = fatherPosition;
                            currentPatientId = patientOptions.get(fatherPosition).getItemId();
                            // The same index pair serves patientOptions and cardOptionGroups
                            // because the two lists are parallel.
                            currentCardType = cardOptionGroups.get(fatherPosition).get(childPosition).getItemType();
                            currentCardName = cardOptionGroups.get(fatherPosition).get(childPosition).getItemName();
                            currentCardId = cardOptionGroups.get(fatherPosition).get(childPosition).getItemId();
                            currentSaveCardId = cardOptionGroups.get(fatherPosition).get(childPosition).getSaveTreatmentCardId();
                            currentHospitalId = cardOptionGroups.get(fatherPosition).get(childPosition).getHospitalId();
                            currentPatientName = patientOptions.get(fatherPosition).getItemName();
                            // Saving and reloading happen only while the RefreshPage flag from
                            // BaseActivity is set. The flag is then cleared, so later picks only
                            // update the statics until it is set again.
                            if(RefreshPage){
                                saveSelection();
                                refreshData();
                                RefreshPage = false;
                            }
                        }

                        @Override
                        public void onPopupOpened(TopOptionBar.DoubleListPopAdapter adapter) {
                            adapter.setData(cardOptionGroups.get(fatherPosition));
                        }
                    });
        }
        else{
            // With no patients, both bars stop responding to clicks and the statics keep their
            // reset values.
            patientOptionBar.setClickable(false);
            cardOptionBar.setClickable(false);
        }
        // The selection is cached before the subclass loads, so the next launch can restore it.
        saveSelection();
        loadData();
    }

    private void saveSelection() {
        // Writes under two prefixes so that both entry types can restore the choice. Type 3 finds
        // the hospital-prefixed pair when its HOS_ID equals the selected card's hospital id, and
        // type 4 reads the mine_fragment pair.
        ImageCacheUtil.putString(SmartHospitalBaseActivity.this, currentHospitalId + "save_patient_id", currentPatientId);
        ImageCacheUtil.putString(SmartHospitalBaseActivity.this, currentHospitalId + "save_card_id", currentSaveCardId);
        ImageCacheUtil.putString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_patient_id", currentPatientId);
        ImageCacheUtil.putString(SmartHospitalBaseActivity.this, "mine_fragment" + "save_card_id", currentSaveCardId);
    }

    /**
     * Assumes the restored patient's card group is non-empty. Callers check
     * cardOptionGroups.get(patientIndex).size() first.
     */
    private void selectFirstCard(){
        // Used when nothing cached matches, so index 0 becomes the default card and cardIndex
        // stays 0.
        currentCardType = cardOptionGroups.get(patientIndex).get(0).getItemType();
        currentCardName = cardOptionGroups.get(patientIndex).get(0).getItemName();
        currentCardId = cardOptionGroups.get(patientIndex).get(0).getItemId();
        currentHospitalId = cardOptionGroups.get(patientIndex).get(0).getHospitalId();
        currentSaveCardId = cardOptionGroups.get(patientIndex).get(0).getSaveTreatmentCardId();
    }


    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 刷新数据
     */
    protected abstract void refreshData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the declared defaults so that the next screen's sentinel checks, "" for the
        // patient and "0" for the card, start from clean values; hospitalId and dataReady are left
        // as they are.
        currentPatientId = "";
        currentCardType = "0";
        currentCardName = "0";
        currentCardId = "0";
        currentSaveCardId = "0";
        currentHospitalId = "";
        userId = "";
        currentPatientName = "";
    }

    @Override
    public void onTitleFunctionClick() {
        // Forwards the title bar's function button to the overridable hook below.
        this.onFunctionClick();
    }

    /**
     * 标题栏功能按钮点击事件，默认空实现
     */
    protected void onFunctionClick() {

    }
}
