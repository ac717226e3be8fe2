/*
 * Base screen for list pages with a title bar and a bar for choosing a family member and medical
 * card. initLayout finds the views. onInitComplete then reads family and card data from the
 * launching intent, builds option lists, picks the first family and card as the default, sets up
 * the first option bar and finally calls the subclass's bindData. Selection and ids are kept in
 * static fields, so they are shared across instances and outlive the activity.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.DensityUtil;
import com.hk515.common.UserInfoManager;
import com.hk515.entity.FamilyInfo;
import com.hk515.entity.TopOptionItem;
import com.hk515.entity.UserInfo;
import com.hk515.patient.R;
import com.hk515.view.MyListView;
import com.hk515.view.TitleBar;
import com.hk515.view.TopOptionBar;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartHospitalBaseActivity<T> extends BaseActivityNew implements TitleBar.FunctionClickListener {

    public MyListView listView;
    public TitleBar titleBar;
    public List<T> items;

    // 第一条容器
    protected ArrayList<TopOptionItem> familyOptions;
    protected TopOptionBar firstTopBar;
    protected TopOptionBar secondTopBar;
    protected LinearLayout topBarLayout;
    protected ArrayList<TopOptionItem> topOptions = new ArrayList<TopOptionItem>();

    // 第二条容器
    protected ArrayList<TopOptionItem> cardOptions;

    /** 是否添加空白的列表头 */
    protected boolean showHeader = true;
    public View divideLine;
    /** 就诊人列表 */
    protected ArrayList<FamilyInfo> families = new ArrayList<FamilyInfo>();
    /** 就诊卡数组 */
    protected List<ArrayList<TopOptionItem>> cardOptionsByFamily = new ArrayList<ArrayList<TopOptionItem>>();
    int selectedIndex;

    /**
     * Because these fields are static, they hold whatever the last instance wrote and stay set
     * after it is destroyed; userId2 is updated only when user info is available.
     */
    public static long userId2;
    public static long registerHospitalId;
    public static String selectedFamilyId;
    public static String selectedOptionName;
    public static String selectedCardId = "";
    public static String selectedCardName = "";



    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_hospital_service);
        // 初始化标题栏信息
        listView = (MyListView) findViewById(R.id.mListView);
        // 需要时添加一个空白的头控件
        if (showHeader) {
            // 添加头部
            View view = new View(this);
            // The 20 dp blank header is added only when showHeader is true, so a subclass must
            // change that flag before initLayout runs. Once the header is added, ListView counts
            // it as position 0 in item clicks.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(20)));
            listView.addHeaderView(view);
        }
        divideLine = findViewById(R.id.divide_line);
        firstTopBar = (TopOptionBar) findViewById(R.id.top_bar_first);
        secondTopBar = (TopOptionBar) findViewById(R.id.top_bar_second);
        topBarLayout = (LinearLayout) findViewById(R.id.ll_top_bar);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setFunctionClickListener(this);
    }

    @Override
    public void onInitComplete() {
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.selector_empty);
        Intent intent = getIntent();
        if (intent!=null) {
            families = (ArrayList<FamilyInfo>) intent.getSerializableExtra("FamilyCardListInfo");
            // RegisterHospitalId defaults to -1 when the extra is absent. families becomes null if
            // FamilyCardListInfo is missing, and the check below treats that like an empty list.
            registerHospitalId=intent.getLongExtra("RegisterHospitalId", -1);
        }
        UserInfo userInfo=UserInfoManager.getInstance(this).getUserInfo();
        if (userInfo!=null) {
            userId2=userInfo.getUserID();
        }
        familyOptions = new ArrayList<TopOptionItem>();
        // The loop replaces this with a fresh list for each family, so entries in
        // cardOptionsByFamily never share an instance, and a family without cards still gets an
        // empty list.
        cardOptions = new ArrayList<TopOptionItem>();
        if (families != null && families.size() > 0) {
            for (int i = 0; i < families.size(); i++) {
                FamilyInfo family = families.get(i);
                String familyId = family.getFamilyId();
                String familyName = family.getFamilyName();
                List<FamilyInfo.MedicalCardInfo> medicalCardInfoList = family.getMedicalCardInfoList();
                // 将就诊人的就诊卡选项
                cardOptions = new ArrayList<TopOptionItem>();
                if (medicalCardInfoList != null && medicalCardInfoList.size() > 0) {
                    for (int j = 0; j < medicalCardInfoList.size(); j++) {
                        FamilyInfo.MedicalCardInfo card = medicalCardInfoList.get(j);
                        String cardId = card.getCardId();
                        String cardNum = card.getCardNum();
                        String bindDate = card.getBindDate();
                        cardOptions.add(new TopOptionItem(cardId, cardNum, bindDate));
                    }
                }
                // Added for every family, even when empty, so index i of cardOptionsByFamily
                // always matches index i of familyOptions.
                cardOptionsByFamily.add(cardOptions);
                familyOptions.add(new TopOptionItem(familyId, familyName));
            }
        }
        // Entered only when at least one family was read, so index 0 exists in both lists.
        if (familyOptions != null && familyOptions.size() > 0 && cardOptions != null) {
            // 就诊人的数组中存在选项的情况下，显示fistOptionBar
            if (familyOptions.size() > 0 && cardOptionsByFamily.size() > 0) {
                selectedFamilyId = familyOptions.get(0).getItemId();
            }
            // If the first family has cards c1 and c2, the selected card id and name come from c1;
            // with no cards, both static fields keep their previous values.
            if (cardOptionsByFamily.get(0).size() > 0) {
                selectedCardId = cardOptionsByFamily.get(0).get(0).getItemId();
                selectedCardName = cardOptionsByFamily.get(0).get(0).getItemName();
            }
            // The label shows the first family's first card when there is one, otherwise only the
            // family name.
            firstTopBar.setupOptions(divideLine, familyOptions, cardOptionsByFamily.get(0), familyOptions.get(0).getItemName() + (cardOptionsByFamily.get(0).size() > 0 ? " (" + com.hk515.common.CommonUtils.getShortNumber(cardOptionsByFamily.get(0).get(0).getItemName()) + ")" : ""), new FamilyOptionSelectedListener(this));
        } else {
            // 就诊人就诊卡长度为0
            firstTopBar.setClickable(false);
            // With no families, neither option bar responds to clicks.
            secondTopBar.setClickable(false);
        }
        // Runs in both branches, so subclasses bind their data even when there are no families.
        bindData();
    }

    /**
     * 初始化页面数据适配器
     */
    protected abstract void setupViews();

    /**
     * 绑定数据适配器
     */
    protected abstract void bindData();

    protected void initContent() {

    }

    /**
     * The title bar's function click calls initContent, which does nothing in this class; a
     * subclass overrides initContent to act on it.
     */
    @Override
    public void onFunctionClick() {
        // 刷新页面
        initContent();
    }
}
