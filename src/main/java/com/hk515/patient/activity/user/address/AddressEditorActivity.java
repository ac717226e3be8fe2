/*
 * Lets the user create a new delivery address or edit one passed in through the intent, then sends
 * it to the server and finishes with RESULT_OK. The text fields feed validateInput, while the
 * region string is set only by the picker callback or by fillData. The region picker opens after a
 * cache check: fresh cached area data shows the picker at once, and stale or missing data triggers
 * loadAreaData, which rewrites the cache on a worker thread before showing the picker. In edit
 * mode the submit button starts disabled, and the first text change turns it on.
 */
package com.hk515.patient.activity.user.address;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.AddressPickerDialog;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.Address;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddressEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the intent carries no EXTRA_KEY_ADDRESS; initData derives isEditMode from this.
     */
    private Address address;
    private boolean isEditMode;

    private TitleBar titleBar;
    private EditText receiverNameEdit;
    private EditText phoneEdit;
    private RelativeLayout areaLayout;
    private EditText areaEdit;
    private EditText detailEdit;
    private Button submitButton;

    /**
     * Each callback calls enableSubmit, which detaches this watcher from all four fields, so only
     * the first edit after fillData has any effect.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableSubmit();
        }
    };

    private AddressPickerDialog areaPickerDialog;
    private CacheManager cacheManager;
    /**
     * Set in onClick and again on the worker thread in loadAreaData; the request callbacks read it
     * to decide whether an older cache can still back the picker.
     */
    private JSONObject cachedAddress;
    /**
     * Time in epoch milliseconds when the area data was last cached, parsed from the
     * CACHE_KEY_DATE string.
     */
    private long cacheTime;

    /**
     * Stores the region as "province,city,district," with a trailing comma, and shows it with the
     * commas removed. For example, parts A, B and C give area "A,B,C," and the field shows "ABC".
     */
    private AddressPickerDialog.AreaPickerListener areaPickerListener = new AddressPickerDialog.AreaPickerListener() {
        @Override
        public void onAddressSelected(AddressPickerDialog dialog, String province, String city, String district) {
            area = province + "," + city + "," + district + ",";
            areaEdit.setText(area.replaceAll(",", ""));
        }

        @Override
        public void onLoadFailed(AddressPickerDialog dialog) {
            // Dropping the dialog means the next region tap runs the cache check and possible
            // reload again instead of reopening a failed dialog.
            areaPickerDialog = null;
        }
    };

    // 过滤表情符号以及单独输入的空格
    private InputFilter emojiFilter = new InputFilter() {
        // If the pattern finds a match anywhere in the inserted text, the whole insertion is
        // rejected, so pasting "ab" plus one matching character inserts nothing.
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            // Only a single-space insertion is blocked; a pasted "a b" passes because source is
            // not exactly " ".
            if(" ".equals(source)) {
                return "";
            }
            return null;
        }
    };
    /**
     * Caps the receiver name at 15 characters. validateInput only checks the detail minimum,
     * because this filter and detailLengthFilter enforce the maximums while the user types.
     */
    private InputFilter nameLengthFilter = new InputFilter.LengthFilter(15);
    private InputFilter detailLengthFilter = new InputFilter.LengthFilter(80);

    @Override
    protected void initView() {
        setContentView(R.layout.fa);
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setBackClickListener(this);
        receiverNameEdit = (EditText) findViewById(R.id.a58);
        phoneEdit = (EditText) findViewById(R.id.a5_);
        areaLayout = (RelativeLayout) findViewById(R.id.a5a);
        areaEdit = (EditText) findViewById(R.id.a5c);
        detailEdit = (EditText) findViewById(R.id.a5d);
        submitButton = (Button) findViewById(R.id.a5e);

        // The emoji filter runs before the length filter, so rejected characters never count
        // toward the limit.
        receiverNameEdit.setFilters(new InputFilter[]{emojiFilter, nameLengthFilter});
        detailEdit.setFilters(new InputFilter[]{emojiFilter, detailLengthFilter});
        // Only the name field is bound here; submit and the region tap hide the keyboard
        // explicitly.
        KeyboardUtils.bindKeyboardHide(this, receiverNameEdit);

        areaLayout.setOnClickListener(this);
        areaEdit.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Relies on initViews having assigned titleBar before this runs; in add mode fillData is
        // skipped, so the watchers are never attached.
        address = (Address) getIntent().getSerializableExtra("EXTRA_KEY_ADDRESS");
        isEditMode = address != null;
        if (isEditMode) {
            titleBar.setTextTitle(getString(R.string.ls));
            fillData();
        } else {
            titleBar.setTextTitle(getString(R.string.lk));
        }
    }

    private void fillData() {
        receiverNameEdit.setText(address.getReceiverName());
        receiverNameEdit.setSelection(receiverNameEdit.length());
        phoneEdit.setText(address.getPhoneNum());
        // Copies the saved region into the field that validateInput and the requests read, so an
        // unchanged edit still submits the original region.
        area = address.getArea();
        areaEdit.setText(area.replaceAll(",", ""));
        detailEdit.setText(address.getDetailAddress());

        // Disabling comes before attaching the watchers, because the setText calls above would
        // otherwise fire the watcher and re-enable the button at once.
        disableSubmit();
        addTextWatchers();
    }

    private void disableSubmit() {
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.av);
    }

    private void addTextWatchers() {
        receiverNameEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        areaEdit.addTextChangedListener(textWatcher);
        detailEdit.addTextChangedListener(textWatcher);
    }

    private void enableSubmit() {
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.pj);

        // Removing the watchers makes this a one-time switch; later edits never call enableSubmit
        // again.
        receiverNameEdit.removeTextChangedListener(textWatcher);
        phoneEdit.removeTextChangedListener(textWatcher);
        areaEdit.removeTextChangedListener(textWatcher);
        detailEdit.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.a5a:
            case R.id.a5c:
                KeyboardUtils.hideKeyboard(this);
                // An existing dialog is reused without rechecking the cache, so expiry is only
                // checked while no dialog is held.
                if (areaPickerDialog == null) {
                    cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
                    cachedAddress = cacheManager.getAsJSONObject("CACHE_KEY_ADDRESS");
                    if(cachedAddress != null){
                        try {
                            // If the stored date is missing or not a number, it falls back to now,
                            // so the cache counts as fresh and the picker opens without a reload.
                            cacheTime = Long.parseLong(cacheManager.getAsString("CACHE_KEY_DATE"));
                        }catch (Exception e){
                            cacheTime = System.currentTimeMillis();
                        }
                        if(isCacheExpired()){
                            Log.e("cache","缓存过期");
                            // Sends the cached updateDateTime so the server can compare it against
                            // the cached version; with no cache, an empty string is sent instead.
                            loadAreaData(cachedAddress.optString("updateDateTime"));
                        }else{
                            showAreaPicker();
                        }
                    }else{
                        Log.e("cache", "没有缓存");
                        loadAreaData("");
                    }
                }else{
                    areaPickerDialog.show();
                }
                break;

            case R.id.a5e:
                submit();
                break;

            case R.id.sl:
                confirmExit();
                break;

        }
    }

    private boolean isCacheExpired() {
        // The limit is 7 days in milliseconds: 7*24*60*60*1000 = 604,800,000. This fits in an int,
        // and the subtraction runs in long.
        return (System.currentTimeMillis() - cacheTime) >  (7 * 24 * 60 * 60 * 1000);
    }

    private void showAreaPicker(){
        if(areaPickerDialog == null){
            areaPickerDialog = new AddressPickerDialog(this, areaPickerListener);
        }
        areaPickerDialog.show();
    }

    /**
     * Shows a loading view before the request, and every callback path dismisses it.
     */
    private void loadAreaData(String updateDateTime){
        HashMap<String, Object> params = new HashMap<>();
        params.put("updateDateTime", updateDateTime);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extras, String msg) {
                if (data != null) {
                    // Cache writes run off the UI thread. The cache is then read back, and the
                    // picker appears only if that read returns an object; otherwise just the
                    // loading view is dismissed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            cacheManager.putString("CACHE_KEY_DATE", "" + System.currentTimeMillis());
                            cacheManager.putJSONObject("CACHE_KEY_ADDRESS", data);

                            cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
                            cachedAddress = cacheManager.getAsJSONObject("CACHE_KEY_ADDRESS");
                            if(cachedAddress != null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatusViewUtils.dismissLoading();
                                        showAreaPicker();
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatusViewUtils.dismissLoading();
                                    }
                                });
                            }
                        }
                    }).start();
                }else{
                    // With no new data, the picker opens only if an older cache was found in
                    // onClick; with no cache at all, nothing is shown.
                    StatusViewUtils.dismissLoading();
                    if(cachedAddress != null){
                       showAreaPicker();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                StatusViewUtils.dismissLoading();
                if(cachedAddress != null){
                    showAreaPicker();
                }
            }

            @Override
            public void onError(String msg) {
                StatusViewUtils.dismissLoading();
                if(cachedAddress != null){
                    showAreaPicker();
                }
            }
        };

        RequestConfig requestConfig = new RequestConfig()
                .setActivity(this)
                .setTag(mTag)
                .setParams(params)
                .setCallback(callback);
        StatusViewUtils.showLoading(this, "请稍后...");
        HttpManager.getInstance(this).queryUpdateAreaList(requestConfig);
    }
	
    /**
     * Shared by the back key and the listener case in onClick. Cancelling passes a null callback,
     * so the screen simply stays open.
     */
    private void confirmExit() {
        DialogUtils.showConfirmDialog(this,
                getString(R.string.lm),
                "确定", "取消",
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        KeyboardUtils.hideKeyboard(AddressEditorActivity.this);
                        finish();
                    }
                }, null);
    }

    private String receiverName;
    private String phoneNum;
    /**
     * Holds the comma-joined region from the picker or from fillData; it is never read from
     * areaEdit's text.
     */
    private String area;
    private String detailAddress;
    /**
     * validateInput also copies the field texts into receiverName, phoneNum and detailAddress,
     * which addAddress and updateAddress then send.
     */
    private void submit() {
        if (!validateInput()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        if (isEditMode) {
            updateAddress();
        } else {
            addAddress();
        }
    }

    private void addAddress() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("consigneeName", receiverName);
        params.put("mobilePhone", phoneNum);
        params.put("areas", area);
        params.put("detailAddress", detailAddress);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extras, String msg) {
                // The new address is returned only when the server sends data. Its addressId comes
                // from that data, and the other fields come from the values just submitted.
                if (data != null) {
                    Address result = new Address();
                    result.setReceiverName(receiverName);
                    result.setPhoneNum(phoneNum);
                    result.setArea(area);
                    result.setDetailAddress(detailAddress);
                    result.setAddressId(data.optString("addressId"));
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_KEY_RESULT", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            // onSuccess and onError are left empty here, so the screen stays open for another try.
            @Override
            public void onSuccess(JSONObject data, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        };

        RequestConfig requestConfig = new RequestConfig()
                .setActivity(this)
                .setTag(mTag)
                .setParams(params)
                .setErrorMessage("请稍后...")
                .setCallback(callback);
        HttpManager.getInstance(this).addAddress(requestConfig);
    }

    private void updateAddress() {
        HashMap<String, Object> params = new HashMap<>();
        // Identical to the add request apart from the existing addressId, which tells the server
        // which record to replace.
        params.put("addressId", address.getAddressId());
        params.put("consigneeName", receiverName);
        params.put("mobilePhone", phoneNum);
        params.put("areas", area);
        params.put("detailAddress", detailAddress);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extras, String msg) {
                // Finishes with RESULT_OK and no result intent, whether or not data is null.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        };

        RequestConfig requestConfig = new RequestConfig()
                .setActivity(this)
                .setTag(mTag)
                .setParams(params)
                .setErrorMessage("请稍后...")
                .setCallback(callback);
        HttpManager.getInstance(this).editAddress(requestConfig);
    }

    /**
     * 验证用户输入内容，如果验证不通过，弹出Toast提示用户
     */
    private boolean validateInput() {
        // Checks run in a fixed order and only the first failure is shown. For example, an empty
        // name with a bad phone number reports just the missing name.
        receiverName = receiverNameEdit.getText().toString();
        phoneNum = phoneEdit.getText().toString();
        detailAddress = detailEdit.getText().toString();
        String errMessage = null;
        if (StringUtils.isEmpty(receiverName)) {
            errMessage = "请输入收货人姓名";
        } else if (StringUtils.isEmpty(phoneNum)) {
            errMessage = "请输入手机号码";
        } else if (!StringUtils.isValidMobile(phoneNum)) {
            errMessage = "手机号码不正确";
        } else if (StringUtils.isEmpty(area)) {
            errMessage = "请选择所在地区";
        } else if (StringUtils.isEmpty(detailAddress)) {
            errMessage = "请输入详细地址";
        } else if (detailAddress.length() < 5) {
            errMessage = "请输入5-80汉字的详细地址";
        }
        if (errMessage != null) {
            ToastUtils.show(errMessage);
        }
        return errMessage == null;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default immediate finish with the confirmation dialog.
        confirmExit();
    }
}
