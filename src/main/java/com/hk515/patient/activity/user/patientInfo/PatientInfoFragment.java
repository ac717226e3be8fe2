/*
 * Base fragment that holds the shared patient form state (sex, birthday, card number, name, phone,
 * province and city ids) and the UI helpers that fill it. A sex list popup, a birthday date picker
 * and a city picker each write their result into these protected fields. The city picker runs in
 * another activity, and its result comes back as an EventBus LocationSelectEvent. Sex and birthday
 * picks then call onOptionChanged, an empty hook for subclasses. The host activity is captured in
 * onAttach as either a PatientInfoCallback or a PatientUpdateCallback. EventBus registration
 * follows the user-visible hint, and onDestroy unregisters and closes any date picker that is
 * still showing.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.uiView.DatePickerDialog;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.event.LocationSelectEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述添加、修改、完善就诊人的行为
 */
public abstract class PatientInfoFragment extends Fragment
{
    /** 性别选择 */
    protected ListPopupWindowUtils optionPopup;
    
    /** 选项 */
    protected List<OptionItem> options = new ArrayList<>();
    
    protected String identityTypeName;
    
    protected String cityName;
    
    protected boolean mainAccount;
    
    protected boolean fromRegistration;
    
    /** 日期选择 */
    private DatePickerDialog pickerDialog;
    
    /** 必要信息，用于封装并提交到后台 */
    protected String sex = "-1";
    
    /**
     * Null until a date is picked; cleared to an empty string by lockBirthdayAndSex and
     * unlockBirthdayAndSex, and passed back into the date picker as its starting value.
     */
    protected String birthday;
    
    protected String identityCardNumber;
    
    protected String realName;
    
    protected String mobilePhone;
    
    /**
     * Filled only by onEventMainThread, from the chosen city's parent id.
     */
    protected String provinceId;
    
    /**
     * Filled only by onEventMainThread, from the chosen city's own id.
     */
    protected String cityId;
    
    /**
     * Set in onAttach when the host implements PatientInfoCallback, and cleared in onDetach.
     */
    protected PatientInfoCallback callback;
    
    /**
     * Set only when the host is not a PatientInfoCallback; onDetach leaves it as it is.
     */
    protected PatientUpdateCallback activityCallback;
    
    /**
     * 获取所在城市行
     */
    protected abstract MineOptionBar getCityBar();
    
    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        // Because of the else-if, a host that implements both interfaces fills only callback.
        if (context instanceof PatientInfoCallback)
        {
            callback = (PatientInfoCallback) context;
        }
        else if (context instanceof PatientUpdateCallback)
        {
            activityCallback = (PatientUpdateCallback) context;
        }
    }
    
    /**
     * 设置选项，性别
     */
    public void addSexOptions()
    {
        // The item ids "0" and "1" become the sex value. Each call appends another pair without
        // clearing, so calling twice would list both options twice.
        options.add(new OptionItem(String.valueOf(0), "男"));
        options.add(new OptionItem(String.valueOf(1), "女"));
    }
    
    /**
     * 展示性别选择列表
     *
     * @param optionBar
     *            相应的view，以此来定位选择框
     */
    protected void showOptionPopup(final MineOptionBar optionBar)
    {
        // The popup is created once per fragment and reused on later calls.
        if (optionPopup == null)
        {
            optionPopup = new ListPopupWindowUtils(getActivity());
            optionPopup.setSelectedIndex(-1);
        }
        optionPopup.showListPopup(optionBar, options, new IndexCallback()
        {
            @Override
            public void onIndexChanged(int position)
            {
                // Position indexes straight into options, and the popup closes 200 ms after a pick
                // so the selection stays visible briefly.
                onOptionSelected(position, optionBar);
                ListPopupWindowUtils.dismissDelayed(200L);
            }
        });
    }
    
    /**
     * 选中执行的函数
     *
     * @param position
     * @param optionBar
     */
    private void onOptionSelected(int position, MineOptionBar optionBar)
    {
        optionBar.setRightText(options.get(position).getItemName());
        // Whatever bar is passed in, the chosen item id is written to sex; for example, position 1
        // sets sex to "1" and shows "女".
        sex = options.get(position).getItemId();
        onOptionChanged();
    }
    
    /**
     * 展示日期选择滚轮
     */
    protected void showPickerDialog(boolean switchYear, MineOptionBar optionBar)
    {
        // A new dialog is built on every call, seeded with the current birthday; the reference is
        // kept so onDestroy can close it.
        pickerDialog = new DatePickerDialog(getActivity(), birthday, new BirthdayPickerCallback(optionBar));
        pickerDialog.show();
    }
    
    /**
     * choose birthday
     */
    private class BirthdayPickerCallback implements DatePickerDialog.DatePickCallback
    {
        private MineOptionBar optionBar;
        
        public BirthdayPickerCallback(MineOptionBar optionBar)
        {
            super();
            this.optionBar = optionBar;
        }
        
        @Override
        public void onDateSelected(DatePickerDialog dialog, String formatString)
        {
            // The dialog's formatted string is stored and shown as-is, and this is the value later
            // sent as birthday.
            birthday = formatString;
            optionBar.setRightText(formatString);
            onOptionChanged();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Registering only while visible means that only the page the user sees receives
            // LocationSelectEvent.
            EventBus.getDefault().register(this);
        }
        else
        {
            EventBus.getDefault().unregister(this);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters again here to cover a fragment that is destroyed while still visible.
        EventBus.getDefault().unregister(this);
        if (pickerDialog != null && pickerDialog.isShowing())
        {
            // Any exception thrown by dismiss is swallowed so that teardown continues.
            try
            {
                pickerDialog.dismiss();
            }
            catch (Exception e)
            {}
        }
    }
    
    /**
     * activity选择地点后显示在对应地点
     * <p>
     * 参数列表
     *
     * @param event
     *            城市
     */
    public void onEventMainThread(LocationSelectEvent event)
    {
        // EventBus delivers this handler on the main thread because of the onEventMainThread name.
        // The city's id and parentId become cityId and provinceId even when getCityBar returns
        // null.
        City city = event.getLocationCity();
        if (getCityBar() != null)
            getCityBar().setRightText(city.getName());
        cityId = city.getId();
        provinceId = city.getParentId();
    }
    
    /**
     * 打开城市列表
     */
    protected void openCitySelect()
    {
        Bundle bundle = new Bundle();
        // Starts the picker with an empty cityId and request code 0. The choice comes back through
        // LocationSelectEvent, not through onActivityResult.
        bundle.putString("cityId", "");
        ActivityNavigator.startActivityForResult(this, CitySelectActivity.class, bundle, 0);
    }
    
    /**
     * 性别和生日这两项是一起计算出来的，所以 计算出一项就可以把两项都锁住
     *
     * @param sexOptionBar
     *            性别列表
     * @param birthdayOptionBar
     *            生日列表
     */
    protected void lockBirthdayAndSex(MineOptionBar sexOptionBar, MineOptionBar birthdayOptionBar)
    {
        // Clears any picked sex and birthday, disables both bars, hides their arrows and shows
        // "由身份证号得出" in colour c2.
        sex = "-1";
        birthday = "";
        sexOptionBar.setEnabled(false);
        birthdayOptionBar.setEnabled(false);
        sexOptionBar.setRightArrowVisibility(View.GONE);
        birthdayOptionBar.setRightArrowVisibility(View.GONE);
        String text = "由身份证号得出";
        sexOptionBar.setRightText(text);
        birthdayOptionBar.setRightText(text);
        int color = UiUtil.getColor(R.color.c2);
        sexOptionBar.setRightTextColor(color);
        birthdayOptionBar.setRightTextColor(color);
    }
    
    /**
     * 人为修改了birthday \sex ,所以需要解锁birthday和sex
     *
     * @param sexOptionBar
     *            性别列表
     * @param birthdayOptionBar
     *            生日列表
     */
    protected void unlockBirthdayAndSex(MineOptionBar sexOptionBar, MineOptionBar birthdayOptionBar)
    {
        // Also clears sex and birthday, so after unlocking the user has to pick both again; the
        // bars go back to "请选择" in colour bz.
        sex = "-1";
        birthday = "";
        sexOptionBar.setEnabled(true);
        birthdayOptionBar.setEnabled(true);
        sexOptionBar.setRightArrowVisibility(View.VISIBLE);
        birthdayOptionBar.setRightArrowVisibility(View.VISIBLE);
        String text = "请选择";
        sexOptionBar.setRightText(text);
        birthdayOptionBar.setRightText(text);
        int color = UiUtil.getColor(R.color.bz);
        sexOptionBar.setRightTextColor(color);
        birthdayOptionBar.setRightTextColor(color);
    }
    
    /**
     * 属性返回变化时调用，即选择option时
     */
    protected void onOptionChanged()
    {}
    
    /**
     * 给所有的bar设置为不可用
     *
     * @param optionBars
     *            bar元素
     */
    public void disableBars(MineOptionBar... optionBars)
    {
        // Unlike lockBirthdayAndSex, this leaves each bar's text and the stored field values
        // untouched.
        for (MineOptionBar optionBar : optionBars)
        {
            optionBar.setEnabled(false);
            optionBar.setRightArrowVisibility(View.GONE);
            optionBar.setRightTextColor(UiUtil.getColor(R.color.c2));
        }
    }
    
    /**
     * 隐藏箭头，其他不变
     *
     * @param optionBars
     */
    public void hideBarArrows(MineOptionBar... optionBars)
    {
        for (MineOptionBar optionBar : optionBars)
        {
            // The bars stay enabled; only the arrow and the text colour change.
            optionBar.setRightArrowVisibility(View.GONE);
            optionBar.setRightTextColor(UiUtil.getColor(R.color.c2));
        }
    }
    
    /**
     * disable edit text.
     */
    public void disableEditTexts(EditText... editTexts)
    {
        for (EditText editText : editTexts)
        {
            // Both focus flags are turned off so the field can't be focused by touch or by
            // keyboard.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setTextColor(getResources().getColor(R.color.c2));
        }
    }
    
    /**
     * enableEditTexts
     *
     * @param editTexts
     */
    public void enableEditTexts(EditText... editTexts)
    {
        for (EditText editText : editTexts)
        {
            // Restores both focus flags and switches the text back to colour bz, undoing
            // disableEditTexts.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setTextColor(getResources().getColor(R.color.bz));
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Only callback is cleared; activityCallback keeps its reference.
        callback = null;
    }
}
