/*
 * Shared base for patient-info form screens that keeps the user's choices in protected fields. It
 * offers a gender popup, a free-text input dialog and city selection, plus helpers that lock or
 * unlock option bars and text fields. Each choice writes its field and then calls
 * refreshOptions(), an empty hook that subclasses may override. City results arrive as
 * LocationSelectEvent over EventBus while the fragment is visible, and subclasses supply the bar
 * that shows them through getLocationBar().
 */
package com.hk515.patient.mine.patient_manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.utils.ResourceUtils;
import com.hk515.patient.view.InputDialog;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础信息编辑页面
 */

public abstract class PatientInfoEditorFragment extends Fragment {

    protected List<OptionItem> genderOptions = new ArrayList<>();
    /**
     * "-1" marks that no gender is chosen; enableBars and disableBars reset it to this value.
     */
    protected String selectedItemId = "-1";
    protected boolean editable;
    protected boolean enabled;
    protected String inputValue;
    protected String districtId;
    protected String districtName;
    protected String cityId;
    protected String provinceId;
    protected String provinceName;

    protected String selectedParentId;
    protected String selectedCityId;

    protected ListPopupWindowUtils optionPopup;
    protected AddPatientCardFragment cardFragment;
    protected PatientInfoListener listener;
    protected PatientStateListener stateListener;

    private InputDialog inputDialog;

    protected abstract MineOptionBar getLocationBar();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because of the else-if, an activity implementing both interfaces is stored only as
        // listener, and stateListener stays null.
        if (activity instanceof PatientInfoListener) {
            listener = (PatientInfoListener) activity;
        } else if (activity instanceof PatientStateListener) {
            stateListener = (PatientStateListener) activity;
        }
    }

    /**
     * 加载性别列表
     */
    public void initGenderOptions() {
        // Each call appends, so calling twice leaves four entries; "0" and "1" are the gender item
        // ids.
        Log.e("fragment", this.getClass() + " initData()");
        genderOptions.add(new OptionItem(String.valueOf(0), "男"));
        genderOptions.add(new OptionItem(String.valueOf(1), "女"));

    }

    /***
     * 显示选择性别的弹出选择框
     */
    protected void showOptionPopup(MineOptionBar optionBar) {
        if (optionPopup == null) {
            optionPopup = new ListPopupWindowUtils(getActivity());
            optionPopup.setWidth(-1);
        }
        // The popup is built once and reused; the listener carries the bar, so the chosen name
        // lands on the bar that was clicked.
        optionPopup.show(optionBar, genderOptions, new OptionSelectListener(this, optionBar));
    }

    /**
     * 对性别弹出框选择结果的处理
     *
     * @param index
     * @param optionBar
     */
    private void applyOption(int index, MineOptionBar optionBar) {
        // index is a position in genderOptions; the bar shows the name while selectedItemId keeps
        // the id.
        optionBar.setRightText(genderOptions.get(index).getItemName());
        selectedItemId = genderOptions.get(index).getItemId();
        refreshOptions();
    }

    /**
     * 筛选选项
     */
    protected void refreshOptions() {

    }

    /**
     * 展示输入框
     *
     * @param inputValue
     * @param optionBar
     */
    protected void showInputDialog(boolean inputValue, MineOptionBar optionBar) {
        // The dialog receives the inputValue field; on confirm, OptionValueListener stores the
        // text in inputValue, shows it on optionBar and calls refreshOptions().
        inputDialog = new InputDialog(getActivity(), this.inputValue, new OptionValueListener(optionBar));
        inputDialog.show();
    }

    /**
     * 处理输入结果
     */
    private class OptionValueListener implements InputDialog.OnInputConfirmListener {

        private MineOptionBar optionBar;

        public OptionValueListener(MineOptionBar optionBar) {
            this.optionBar = optionBar;
        }

        @Override
        public void onInputConfirmed(InputDialog dialog, String value) {
            inputValue = value;
            optionBar.setRightText(value);
            refreshOptions();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见时注册事件接收，不可见时取消注册
        if (isVisibleToUser) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers destruction while still registered, and closes the input dialog if it is showing.
        EventBus.getDefault().unregister(this);
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     * 接收到城市选择结果
     * @param event
     */
    public void onEventMainThread(LocationSelectEvent event) {
        // The city ids are stored even when the subclass returns no location bar; only the
        // displayed text is skipped.
        City point = event.getLocationCity();
        if (getLocationBar() != null) {
            getLocationBar().setRightText(point.getName());
        }
        selectedCityId = point.getId();
        selectedParentId = point.getParentId();

    }

    /**
     * 跳转到选择城市的页面
     */
    protected void openCitySelect() {
        Bundle extras = new Bundle();
        extras.putString("CityId", "");
        IntentUtils.startActivityForResult(this, CitySelectActivity.class, extras, 0);
    }

    /**
     * 禁用生日、性别的编辑（通过身份证号得到）
     * @param genderBar
     * @param birthBar
     */
    protected void disableBars(MineOptionBar genderBar, MineOptionBar birthBar) {
        // Clears the gender id and input text, since the locked bars show values derived from the
        // ID number; the parameter order is gender then birth, the reverse of enableBars.
        selectedItemId = "-1";
        inputValue = "";
        genderBar.setEnabled(false);
        birthBar.setEnabled(false);
        genderBar.setRightArrowVisibility(View.GONE);
        birthBar.setRightArrowVisibility(View.GONE);
        genderBar.setRightText("由身份证号得出");
        birthBar.setRightText("由身份证号得出");
        genderBar.setRightTextColor(ResourceUtils.getColor(R.color.c2));
        birthBar.setRightTextColor(ResourceUtils.getColor(R.color.c2));
    }

    /**
     * 取消禁用生日、性别的编辑
     * @param birthBar
     * @param genderBar
     */
    protected void enableBars(MineOptionBar birthBar, MineOptionBar genderBar) {
        // The parameter order is birth then gender; it resets the same fields and restores the
        // arrows, the default color and the placeholder text.
        selectedItemId = "-1";
        inputValue = "";
        birthBar.setEnabled(true);
        genderBar.setEnabled(true);
        birthBar.setRightArrowVisibility(View.VISIBLE);
        genderBar.setRightArrowVisibility(View.VISIBLE);
        birthBar.setRightText("请选择");
        genderBar.setRightText("请选择");
        birthBar.setRightTextColor(ResourceUtils.getColor(R.color.bz));
        genderBar.setRightTextColor(ResourceUtils.getColor(R.color.bz));
    }


    /**
     * 禁用编辑选项和隐藏箭头
     * @param optionBars
     */
    public void disableOptionBars(MineOptionBar... optionBars) {
        // Disables each bar and hides its arrow; hideOptionArrows below changes only the look and
        // leaves the bars enabled.
        for (MineOptionBar optionBar : optionBars) {
            optionBar.setEnabled(false);
            optionBar.setRightArrowVisibility(View.GONE);
            optionBar.setRightTextColor(ResourceUtils.getColor(R.color.c2));
        }
    }
    //隐藏箭头
    public void hideOptionArrows(MineOptionBar... optionBars) {
        for (MineOptionBar optionBar : optionBars) {
            optionBar.setRightArrowVisibility(View.GONE);
            optionBar.setRightTextColor(ResourceUtils.getColor(R.color.c2));
        }
    }
    //禁用输入
    public void disableEditTexts(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Turning focus off in both modes stops typing but keeps the text; color c2 matches
            // the locked option bars.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setTextColor(getResources().getColor(R.color.c2));
        }
    }
    //启用输入
    public void enableEditTexts(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setTextColor(getResources().getColor(R.color.bz));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
