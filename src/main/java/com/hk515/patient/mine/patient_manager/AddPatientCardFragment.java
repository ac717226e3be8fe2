/*
 * A fragment for the add-medical-card form. A toggle button shows or hides the form, two option
 * bars open popup lists of hospitals and card types, and a text field takes the card number. Every
 * onCreateView starts a hospital card-list request whose response goes to a CardListCallback built
 * around this fragment. The host sets the card count and a callback, then calls validate followed
 * by buildCard to get a PatientCard from the current selections and input.
 */
package com.hk515.patient.mine.patient_manager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hk515.patient.R;
import com.hk515.patient.net.ApiClient;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.utils.ClickUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该界面是添加就诊卡的界面
 */

public class AddPatientCardFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the inflated form and its entered values survive view
     * recreation; only the first call inflates and wires the views.
     */
    View rootView;
    private LinearLayout cardListLayout;
    private Button toggleButton;
    MineOptionBar cardTypeBar;
    MineOptionBar hospitalBar;
    EditText cardNumberEdit;

    List<OptionItem> hospitalOptions = new ArrayList<>();
    List<OptionItem> cardTypeOptions;
    Map<OptionItem, List<OptionItem>> cardTypeMap = new HashMap<>();  //这里把就诊卡类型和医院做个映射
    ListPopupWindowUtils hospitalPopup;
    ListPopupWindowUtils cardTypePopup;

    private String hospitalName; // 选中的医院名
    private String cardTypeName; // 选中的就诊卡类型名
    private String cardNumber; //卡号

    String hospitalId; // 选中的医院id
    String cardTypeId; // 选中的就诊卡id

    /**
     * Starts false, so the form is hidden until the toggle button is tapped.
     */
    private boolean expanded; // 是否是展开状态
    /**
     * Once true, tapping the hospital bar while the hospital list is empty sends no new request.
     */
    boolean dataLoaded; // 是否已经加载过数据
    /**
     * Stays 0 until setCardCount is called, so the toggle is never blocked before then.
     */
    private int cardCount; //就诊卡数量

    CardSelectCallback callback;

    /**
     * 添加就诊卡的回调
     */
    interface CardSelectCallback {

        void onRefresh();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.c8, container, false);
            initViews();
        }
        // The request runs on every onCreateView, including when rootView is reused, so the list
        // is refetched each time the view is shown.
        dataLoaded = true;
        loadCardList();
        return rootView;
    }

    private void initViews() {
        cardListLayout = (LinearLayout) rootView.findViewById(R.id.em);
        cardTypeBar = (MineOptionBar) rootView.findViewById(R.id.eo);
        hospitalBar = (MineOptionBar) rootView.findViewById(R.id.en);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.ep);
        toggleButton = (Button) rootView.findViewById(R.id.el);
        ClickUtils.setOnClickListeners(this, rootView, new int[]{
                R.id.el, R.id.en, R.id.eo
        });

    }

    /**
     * 设置就诊卡数量 为20时，不允许点击下拉按钮
     *
     * @param cardCount
     */
    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }


    /**
     * 设置就诊卡回调
     *
     * @param callback
     */
    public void setCallback(CardSelectCallback callback) {
        this.callback = callback;
    }

    //添加就诊卡展开箭头的状态
    private void updateToggleState() {
        Drawable arrowDrawable =
                getResources().getDrawable(expanded ? R.drawable.ki : R.drawable.kg);
        // setCompoundDrawables draws only within the drawable's existing bounds, so they are set
        // to its minimum size first.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        toggleButton.setCompoundDrawables(null, null, arrowDrawable, null);
        cardListLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Detaches the reused rootView from its parent if it is still attached; this assumes
        // rootView was created.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        //点击时隐藏软键盘
        KeyboardUtils.hideKeyboard(getActivity());
        // The keyboard is hidden before any branch, so it does not cover the popups or the
        // expanded form.
        switch (v.getId()) {
            case R.id.el:   //下拉按钮
                // Only an exact count of 20 blocks the toggle: with setCardCount(20) a toast
                // appears and expanded stays as it was; with 19 the state flips and the form shows
                // or hides.
                if (cardCount == 20) {
                    ToastUtils.show("最多添加20张就诊卡");
                    return;
                }
                expanded = !expanded;
                updateToggleState();
                break;
            case R.id.en:   //所在医院
                // With no hospitals yet, the tap starts a load only if none has been started;
                // otherwise it does nothing and opens no popup.
                if (hospitalOptions == null || hospitalOptions.size() <= 0) {
                    if (!dataLoaded) {
                        dataLoaded = true;
                        loadCardList();
                    }
                } else {
                    showHospitalPopup();
                }
                break;
            case R.id.eo:
                // The card-type popup opens only after cardTypeOptions holds at least one entry;
                // before that the tap is ignored.
                if (cardTypeMap != null && cardTypeOptions != null && cardTypeOptions.size() > 0) {
                    showCardTypePopup();
                }
                break;
        }
    }

    /**
     * 读取医院列表
     */
    private void loadCardList() {
        ApiClient.getInstance(getActivity()).request("PatientUser/GetHospitalTreatmentCardList", "", null, false, null, new CardListCallback(this));
    }

    /**
     * 展示所在医院的选择栏
     */
    private void showHospitalPopup() {
        // The popup is created lazily and reused on later taps; a width of -1 is
        // ViewGroup.LayoutParams.MATCH_PARENT.
        if (hospitalPopup == null) {
            hospitalPopup = new ListPopupWindowUtils(getActivity());
            hospitalPopup.setWidth(-1);
        }
        hospitalPopup.show(hospitalBar, hospitalOptions, new HospitalSelectListener(this));
    }

    /**
     * 展示就诊卡类型的选择栏
     */
    private void showCardTypePopup() {
        if (cardTypePopup == null) {
            cardTypePopup = new ListPopupWindowUtils(getActivity());
            cardTypePopup.setWidth(-1);
        }
        cardTypePopup.show(cardTypeBar, cardTypeOptions, new CardTypeSelectListener(this));
    }

    /**
     * 点击确认时 需要读取并判断输入内容
     *
     * @return 是否过了输入校验
     */
    public boolean validate() {
        // Inputs are read first so the checks and a later buildCard use the text currently on
        // screen.
        readInputs();
        String errorMsg = null;
        // Checks run in order and stop at the first gap, so a missing hospital is reported even if
        // the card number is also blank; the result is true only when all three values are
        // non-empty.
        if (StringUtils.isEmpty(hospitalId)) {
            errorMsg = "就诊卡医院不能为空";
        } else if (StringUtils.isEmpty(cardTypeId)) {
            errorMsg = "就诊卡类型不能为空";
        } else if (StringUtils.isEmpty(cardNumber)) {
            errorMsg = "卡号不能为空";

        }
        return errorMsg == null;
    }

    private void readInputs() {
        // Only names and the number are read from the views; the ids are not touched here.
        hospitalName = hospitalBar.getRightText();
        cardTypeName = cardTypeBar.getRightText();
        cardNumber = cardNumberEdit.getText().toString();

    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        expanded = false;
        updateToggleState();
    }

    /**
     * 根据输入内容生成就诊卡信息
     *
     * @return 就诊卡信息
     */
    public PatientCard buildCard() {
        // Copies the fields as they are, so calling it without a prior validate (which calls
        // readInputs) gives names and number from an earlier read, or null.
        PatientCard card = new PatientCard();
        card.setHospitalId(hospitalId);
        card.setHospitalName(hospitalName);
        card.setCardTypeName(cardTypeName);
        card.setCardTypeId(cardTypeId);
        card.setCardNumber(cardNumber);
        return card;
    }
}
