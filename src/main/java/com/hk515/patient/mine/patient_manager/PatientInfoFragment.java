/*
 * Holds the values a patient form collects (name, gender, birthday, card number, phone, city) as
 * protected fields that the add and update subclasses read when they build requests. Pickers write
 * those fields and the bars that show them, then call the onInfoChanged hook. The city choice
 * arrives through EventBus as a LocationSelectEvent, so the fragment registers while visible and
 * unregisters when hidden or destroyed. onAttach takes either an add or an update listener from
 * the host activity, and helper methods switch option bars and edit texts between editable and
 * read-only looks.
 */
package com.hk515.patient.mine.patient_manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.advice.CitySelectActivity;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.ItemSelectListener;
import com.hk515.patient.utils.ListPopupWindowUtils;
import com.hk515.patient.view.DateSelectDialog;
import com.hk515.patient.view.MineOptionBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊人信息界面的基类
 */
public abstract class PatientInfoFragment extends Fragment {
    /**
     * 就诊人 城市和省份
     */
    protected String cityId;
    protected String provinceId;
    /**
     * 真实姓名
     */
    protected String realName;
    /**
     * 性别
     */
    protected String gender;
    protected List<OptionItem> genderOptions = new ArrayList<OptionItem>();
    protected ListPopupWindowUtils genderPopup;
    /**
     * 生日
     */
    protected String birthday;
    private DateSelectDialog birthdayDialog;
    /**
     * 地址
     */
    protected String address;
    /**
     * 身份证
     */
    protected String identityCardNumber;
    /**
     * 手机号
     */
    protected String mobilePhone;
    /**
     * 备注
     */
    protected String remark;

    protected boolean isNew;

    /**
     * 是否处于编辑状态
     */
    protected boolean isEditing;

    /**
     * "-1" marks that no gender has been chosen; the picker ids are "0" and "1".
     */
    public PatientInfoFragment() {
        gender = "-1";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The branches are exclusive: an activity that implements both interfaces gets only
        // resultListener, and updateListener stays null.
        if (activity instanceof PatientAddCallback) {
            resultListener = (PatientAddCallback) activity;
        } else if (activity instanceof PatientUpdateListener) {
            updateListener = (PatientUpdateListener) activity;
        }
    }

    /**
     * Call once before showGenderPicker. Each call appends both entries, so the list would repeat
     * them; the item ids "0" and "1" become the gender value.
     */
    public void initGenderOptions() {
        genderOptions.add(new OptionItem(String.valueOf(0), "男"));
        genderOptions.add(new OptionItem(String.valueOf(1), "女"));
    }

    protected void showGenderPicker(final MineOptionBar bar) {
        // The popup is built on first use and reused on later calls.
        if (genderPopup == null) {
            genderPopup = new ListPopupWindowUtils(getActivity());
            genderPopup.setSelectedIndex(-1);
        }
        genderPopup.showBottomList(bar, genderOptions, new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                applyGender(position, bar);
                ListPopupWindowUtils.dismissDelayed(200L);
            }
        });
    }

    /**
     * position indexes genderOptions, so position 1 shows the second item's name and stores its id
     * "1" as gender.
     */
    private void applyGender(int position, MineOptionBar bar) {
        bar.setRightText(genderOptions.get(position).getItemName());
        gender = genderOptions.get(position).getItemId();
        onInfoChanged();
    }

    /**
     * Empty hook called after a gender or birthday pick changes the fields; subclasses override it
     * to react.
     */
    protected void onInfoChanged() {

    }

    /**
     * A new dialog is created on each call, seeded with the current birthday, and kept in a field
     * so onDestroy can dismiss it.
     */
    protected void showBirthdayPicker(boolean isAddPatient, MineOptionBar bar) {
        birthdayDialog = new DateSelectDialog(getActivity(), birthday, new BirthdayListener(bar));
        birthdayDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Registration follows visibility, so only a visible page receives LocationSelectEvent.
        // onDestroy unregisters again in case the page is destroyed while visible.
        if (isVisibleToUser) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (birthdayDialog != null && birthdayDialog.isShowing()) {
            birthdayDialog.dismiss();
        }
    }

    /**
     * greenrobot EventBus delivers events to methods named onEventMainThread on the main thread,
     * so the bar can be updated directly. The city's parent id is stored as the province id.
     */
    public void onEventMainThread(LocationSelectEvent eventData) {
        City city = eventData.getLocationCity();
        if (getCityBar() != null) {
            getCityBar().setRightText(city.getName());
        }
        cityId = city.getId();
        provinceId = city.getParentId();
    }

    protected abstract MineOptionBar getCityBar();

    /**
     * Opens the city picker with request code 0 and an empty CityId.
     */
    protected void selectCity() {
        Bundle bundle = new Bundle();
        bundle.putString("CityId", "");
        IntentUtils.startActivityForResult(this, CitySelectActivity.class, bundle, 0);
    }

    /**
     * Used when birthday and gender come from the identity card. It resets both values to their
     * unset defaults and turns the two bars read-only with a placeholder label.
     */
    protected void lockIdentityFields(MineOptionBar birthdayBar, MineOptionBar genderBar) {
        gender = "-1";
        birthday = "";
        birthdayBar.setEnabled(false);
        genderBar.setEnabled(false);
        birthdayBar.setRightArrowVisibility(View.GONE);
        genderBar.setRightArrowVisibility(View.GONE);
        birthdayBar.setRightText("由身份证号得出");
        genderBar.setRightText("由身份证号得出");
        birthdayBar.setRightTextColor(DensityUtils.getColor(R.color.c2));
        genderBar.setRightTextColor(DensityUtils.getColor(R.color.c2));
    }

    /**
     * Reverses lockIdentityFields, and also resets both values, so the user must pick gender and
     * birthday again.
     */
    protected void unlockIdentityFields(MineOptionBar birthdayBar, MineOptionBar genderBar) {
        gender = "-1";
        birthday = "";
        birthdayBar.setEnabled(true);
        genderBar.setEnabled(true);
        birthdayBar.setRightArrowVisibility(View.VISIBLE);
        genderBar.setRightArrowVisibility(View.VISIBLE);
        birthdayBar.setRightText("请选择");
        genderBar.setRightText("请选择");
        birthdayBar.setRightTextColor(DensityUtils.getColor(R.color.bz));
        genderBar.setRightTextColor(DensityUtils.getColor(R.color.bz));
    }

    private class BirthdayListener implements DateSelectDialog.DateSelectListener {
        private MineOptionBar bar;

        public BirthdayListener(MineOptionBar bar) {
            this.bar = bar;
        }

        @Override
        public void onBirthdaySelected(DateSelectDialog dialog, String dateString) {
            birthday = dateString;
            bar.setRightText(dateString);
            onInfoChanged();
        }
    }

    protected PatientAddCallback resultListener;
    protected PatientUpdateListener updateListener;

    /**
     * Unlike hideOptionBarArrows, this also disables the bars so they no longer react to taps.
     */
    public void disableOptionBars(MineOptionBar... optionBars) {
        for (MineOptionBar bar : optionBars) {
            bar.setEnabled(false);
            bar.setRightArrowVisibility(View.GONE);
            bar.setRightTextColor(DensityUtils.getColor(R.color.c2));
        }
    }

    public void hideOptionBarArrows(MineOptionBar... optionBar) {
        for (MineOptionBar bar : optionBar) {
            bar.setRightArrowVisibility(View.GONE);
            bar.setRightTextColor(DensityUtils.getColor(R.color.c2));
        }
    }

    public void disableEditTexts(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Both focus flags are turned off, so the field cannot take focus by touch or by key
            // navigation, which stops editing; enableEditTexts restores them.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setTextColor(getResources().getColor(R.color.c2));
        }
    }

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
        // Only resultListener is cleared here; updateListener keeps its activity reference.
        resultListener = null;
    }
}
