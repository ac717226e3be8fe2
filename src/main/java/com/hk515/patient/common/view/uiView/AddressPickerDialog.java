/*
 * Shows a dialog pinned to the bottom of the screen with three linked wheels for choosing a
 * province, a city and a district, filled from an address tree read from the cache. onCreate wires
 * up the wheels and buttons, then loads the data once. Loading fills provinces, cityMap and
 * districtMap, then sets the province wheel to its first entry. Turning the province wheel
 * rebuilds the city wheel, which rebuilds the district wheel, and each step refreshes the selected
 * fields. Confirm passes those fields to the listener. If loading fails, the listener gets
 * onLoadFailed and the dialog closes itself as soon as it shows.
 */
package com.hk515.patient.common.view.uiView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.widget.OnWheelChangedListener;
import com.hk515.patient.common.view.widget.WheelView;
import com.hk515.patient.common.view.widget.adapter.BaseWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog is its own click and wheel listener, so onClick and onChanged tell their sources
 * apart by comparing references with the stored views.
 */
public class AddressPickerDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    private WheelView  provinceWheel, cityWheel, districtWheel;
    private TextView confirmView, cancelView;
    private Context  context;
    private AreaPickerListener listener;

    /**
     * 数据来源于cityMap、districtMap
     */
    protected String selectedProvince;
    protected String selectedCity;
    /**
     * Starts as an empty string rather than null, and onChanged falls back to an empty string when
     * a district lookup fails.
     */
    protected String selectedDistrict = "";
    /**
     * 数据
     */
    protected List<String>              provinces;
    /**
     * cityMap is keyed by province name, districtMap by province name + "/" + city name, so cities
     * of the same name in two provinces keep their own districts.
     */
    protected Map<String, List<String>> cityMap     = new HashMap<>();
    protected Map<String, List<String>> districtMap = new HashMap<>();
    /**
     * 是否已加载数据、是否加载失败
     */
    private   boolean                   dataLoaded  = false;
    private   boolean                   loadFailed  = false;

    /**
     * The listener may be null, and every call to it is guarded.
     */
    public AddressPickerDialog(Context context, AreaPickerListener listener) {
        super(context, R.style.jv);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fw);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        getWindow().setWindowAnimations(R.style.k0);
        // Touching outside does not close the dialog, so only the two buttons or back close it.
        setCanceledOnTouchOutside(false);

        provinceWheel = (WheelView) findViewById(R.id.t9);
        cityWheel = (WheelView) findViewById(R.id.t_);
        districtWheel = (WheelView) findViewById(R.id.ta);
        // All three wheels report to onChanged, which decides which lower wheels to rebuild.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        confirmView = (TextView) findViewById(R.id.a89);
        cancelView = (TextView) findViewById(R.id.rn);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        /**
         * 加载失败的时候不显示对话框
         */
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (loadFailed) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The load must come after the wheels are found, because on success it sets the province
        // wheel's adapter.
        if (!dataLoaded) {
            loadAddressData();
            dataLoaded = true;
        }
    }

    /***
     * 载入数据
     */
    private void loadAddressData() {

        CacheManager cacheManager=CacheManager.getInstance(BaseApplication.getInstance());
        // Any Throwable raised while reading or walking the cached tree, including the deliberate
        // throw for an empty province list, ends in the catch below.
        try {
            JSONObject rootObj = cacheManager.getJSONObject("CACHE_KEY_ADDRESS");
            JSONArray provinceArray = rootObj.optJSONArray("provinceList");
            if (null != provinceArray && provinceArray.length() > 0) {
                provinces = new ArrayList<>();
                for (int i = 0; i < provinceArray.length(); i++) {
                    JSONObject provinceObj = provinceArray.optJSONObject(i);
                    String areaName = provinceObj.optString("areaName");
                    provinces.add(areaName);
                    JSONArray cityArray = provinceObj.optJSONArray("cityList");
                    List<String> cities = new ArrayList<>();
                    if (null != cityArray && cityArray.length() > 0) {
                        for (int j = 0; j < cityArray.length(); j++) {
                            JSONObject cityObj = cityArray.optJSONObject(j);
                            String cityName = cityObj.optString("areaName");
                            cities.add(cityName);
                            JSONArray districtArray = cityObj.optJSONArray("districtList");
                            List<String> districts = new ArrayList<>();
                            if (null != districtArray && districtArray.length() > 0) {
                                for (int k = 0; k < districtArray.length(); k++) {
                                    JSONObject districtObj = districtArray.optJSONObject(k);
                                    String district = districtObj.optString("areaName");
                                    districts.add(district);
                                }
                            } else {
                                // A city without districts gets one empty district, so its list
                                // always has an item at index 0 for updateCities.
                                districts.add("");
                            }
                            // Key example: province "A" and city "B" give "A/B".
                            districtMap.put(areaName + "/" + cityName, districts);
                        }
                    } else {
                        // A province without cities gets one empty city, and the key "A/" matches
                        // what updateCities builds from "A" + "/" + "".
                        cities.add("");
                        List<String> districts = new ArrayList<>();
                        districts.add("");
                        districtMap.put(areaName + "/", districts);
                    }
                    // If two provinces share a name, the later city list replaces the earlier one
                    // here, while provinces keeps both names.
                    cityMap.put(areaName, cities);
                }
            } else {
                ToastUtils.show("参数错误");
                // Throwing sends the empty-list case down the same failure path as a parse error.
                throw new RuntimeException("json data is not available");
            }
        } catch (Throwable e) {
            // The cache manager is cleared before the failure is reported, and the method returns
            // without setting any wheel adapter.
            cacheManager.clear();

            loadFailed = true;
            if (listener != null) {
                listener.onLoadFailed(this);
            }
            return;
        }
        // Reached only on success; calling updateProvinces after selecting item 0 fills the lower
        // wheels and the selected fields for the first view.
        provinceWheel.setViewAdapter(new AreaAdapter(context, provinces));
        provinceWheel.setCurrentItem(0);
        updateProvinces();
    }

    /**
     * Shows a list of names in a wheel, each as one centred line whose text size depends on its
     * length.
     */
    private class AreaAdapter extends BaseWheelTextAdapter {
        List<String> items;
        private ArrayList<View> itemViews = new ArrayList<>();

        protected AreaAdapter(Context context, List<String> items) {
            super(context, R.layout.gd, R.id.wa);
            this.items = items;
        }

        @Override
        public View getItem(int index, View view, ViewGroup parent) {
            // An index outside the list yields a null view.
            if (index >= 0 && index < getItemsCount()) {
                if (view == null) {
                    view = inflateView(itemResourceId, parent);
                }
                TextView textView = getTextView(view, itemTextResourceId);
                // Each text view is recorded once, however often it is reused.
                if (!itemViews.contains(textView)) {
                    itemViews.add(textView);
                }
                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    //根据文本的长度调整字号
                    configureTextView(textView);
                }
            } else {
                view = null;
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" converts the stored element to a String.
            return items.get(index) + "";
        }

        @Override
        protected void configureTextView(TextView textView) {
            textView.setGravity(Gravity.CENTER);
            String text = textView.getText().toString();
            // Worked sizes: names of up to 5 characters use 17sp, 6 or 7 characters use 15sp, and
            // 8 or more use 13sp, so a 6-character name gets 15sp.
            int fontSize =17;
            //最小的字号为13，最大的字号为17

            if (text.length()>5&&text.length()<8) {
                fontSize=15;
            } else if (text.length()>=8) {
                fontSize=13;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLines(1);

        }
    }




    /**
     * init districts by selected city
     */
    private void updateCities() {
        // Uses the city wheel's index into the selected province's list, so selectedProvince must
        // already be set by updateProvinces.
        int pCurrent = cityWheel.getCurrentItem();
        selectedCity = cityMap.get(selectedProvince).get(pCurrent);
        // The district is reset to the first entry to match the district wheel, which is moved to
        // item 0 just below.
        selectedDistrict = districtMap.get(selectedProvince + "/" + selectedCity).get(0);
        List<String> districts = districtMap.get(selectedProvince + "/" + selectedCity);
        AreaAdapter districtAdapter = new AreaAdapter(context, districts);
        districtWheel.setViewAdapter(districtAdapter);
        districtWheel.setCurrentItem(0);
    }

    /**
     * init cities and districts by current selected province
     */
    private void updateProvinces() {
        // The order matters: first the province, then the new city adapter at item 0, then
        // updateCities, which reads the city wheel's position.
        int pCurrent = provinceWheel.getCurrentItem();
        selectedProvince = provinces.get(pCurrent);
        List<String> cities = cityMap.get(selectedProvince);
        AreaAdapter cityAdapter = new AreaAdapter(context, cities);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(0);
        updateCities();
    }

    @Override
    public void onClick(View view) {
        // Only confirm reports the three selected fields; cancel reports nothing, and both
        // dismiss.
        if (view == confirmView) {
            if (listener != null) {
                listener.onAddressSelected(this, selectedProvince, selectedCity, selectedDistrict);
            }
        }
        dismiss();
    }

    /***
     * 滚轮的监听事件，当州和城市发生变化时分别调整下级item
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change cascades to cities and districts, a city change rebuilds only
        // districts, and a district change only updates selectedDistrict.
        if (wheel == provinceWheel) {
            updateProvinces();
        } else if (wheel == cityWheel) {
            updateCities();
        } else if (wheel == districtWheel) {
            try {
                // Example: province "A", city "B" and newValue 2 select the third entry under
                // "A/B"; any failure leaves an empty string.
                selectedDistrict = districtMap.get(selectedProvince + "/" + selectedCity).get(newValue);
            } catch (Exception e) {
                selectedDistrict = "";
            }
        }
    }

    /***
     *选择地址对话框的监听
     */
    public interface AreaPickerListener {
        /**
         * Called during onCreate when the cached address data cannot be read, before the dialog
         * closes itself.
         */
        void onLoadFailed(AddressPickerDialog dialog);

        void onAddressSelected(AddressPickerDialog dialog, String province, String city, String district);
    }
}
