/*
 * Form screen for adding a delivery address, or for editing one passed in as EXTRA_KEY_ADDRESS.
 * The area field is filled only through a picker dialog. The picker's data comes from a local
 * cache, refreshed from the server when the cache is missing or older than seven days. Saving
 * first copies the inputs into member fields and validates them. It then sends them with the add
 * or update request, and on success finishes with RESULT_OK, returning the new Address after an
 * add. Back asks for confirmation before closing.
 */
package com.hk515.patient.mine.address_manager;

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
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.RequestParams;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.Address;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.ConfirmDialog;
import com.hk515.patient.utils.KeyboardUtils;
import com.hk515.patient.utils.LoadingDialogUtils;
import com.hk515.patient.utils.StrUtil;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.AddressPickerDialog;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddressEditorActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText receiverNameEdit;
	private EditText phoneEdit;
	private RelativeLayout areaLayout;
	private EditText areaEdit;
	private EditText detailEdit;
	private Button saveButton;

	/**
	 * True when an Address extra was supplied; it picks update over add on save and makes the save
	 * button start disabled.
	 */
	private boolean isEdit;
	private Address address;

	/**
	 * Filled by validateInput just before a request, and read again in the add success callback to
	 * build the returned Address.
	 */
	private String consigneeName;
	private String mobilePhone;
	/**
	 * Comma-joined province, city and district with a trailing comma, e.g. "A,B,C,". It is set by
	 * the picker or from the edited address, never read back from the area text field.
	 */
	private String areas;
	private String detailAddress;
	
	/**
	 * Null until first shown and reset to null on dismiss, so each later opening goes through the
	 * cache check again.
	 */
	private AddressPickerDialog areaDialog;
	/**
	 * Time in milliseconds at which the area cache was last written, read back from the cache.
	 */
	private long cacheDate;
	private CacheManager cacheManager;
	private JSONObject cachedAddress;

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.ck);
		titleBar.setBackClickListener(this);
		receiverNameEdit = (EditText) findViewById(R.id.a5a);
		phoneEdit = (EditText) findViewById(R.id.a5c);
		areaLayout = (RelativeLayout) findViewById(R.id.a5d);
		areaEdit = (EditText) findViewById(R.id.a5f);
		detailEdit = (EditText) findViewById(R.id.a5g);
		saveButton = (Button) findViewById(R.id.a5h);
		
		receiverNameEdit.setFilters(new InputFilter[]{emojiFilter,nameLengthFilter});
		detailEdit.setFilters(new InputFilter[]{emojiFilter,detailLengthFilter});
		
		KeyboardUtils.showKeyboard(this, receiverNameEdit);
		areaLayout.setOnClickListener(this);
		areaEdit.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		address = (Address) getIntent().getSerializableExtra("EXTRA_KEY_ADDRESS");
		isEdit = address != null;
		if (isEdit) {
			titleBar.setTextTitle(getString(R.string.m5));
			fillForm();
		} else {
			titleBar.setTextTitle(getString(R.string.lx));
		}
	}

	private void fillForm() {
		receiverNameEdit.setText(address.getReceiverName());
		receiverNameEdit.setSelection(receiverNameEdit.length());
		phoneEdit.setText(address.getPhoneNum());
		areas = address.getArea();
		// Commas are stripped for display, so "A,B,C," shows as ABC while the comma form is kept
		// for sending.
		areaEdit.setText(areas.replaceAll(",", ""));
		detailEdit.setText(address.getDetailAddress());
		// While editing, the button starts disabled and the watchers are attached only after the
		// fields are filled, so filling does not enable it. In add mode neither step happens.
		disableSaveButton();
		addTextWatchers();
	}

	private void disableSaveButton() {
		saveButton.setEnabled(false);
		saveButton.setBackgroundResource(R.drawable.av);
	}

	private void addTextWatchers() {
		receiverNameEdit.addTextChangedListener(textWatcher);
		phoneEdit.addTextChangedListener(textWatcher);
		areaEdit.addTextChangedListener(textWatcher);
		detailEdit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.fc);
		initViews();
	}

	private void enableSaveButton() {
		saveButton.setEnabled(true);
		saveButton.setBackgroundResource(R.drawable.pu);
		// The first edit enables saving for the rest of the screen's life, so the watchers are no
		// longer needed and are detached.
		removeTextWatchers();
	}

	private void removeTextWatchers() {
		receiverNameEdit.removeTextChangedListener(textWatcher);
		phoneEdit.removeTextChangedListener(textWatcher);
		areaEdit.removeTextChangedListener(textWatcher);
		detailEdit.removeTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs on a change in any of the four watched fields.
			enableSaveButton();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.a5d:
		case R.id.a5f:
			KeyboardUtils.hideKeyboard(this);
			// With no open dialog, the cache decides between showing the picker at once and
			// fetching area data first.
			if (areaDialog == null) {
				cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
				cachedAddress = cacheManager.getJSONObject("CACHE_KEY_ADDRESS");
				if (cachedAddress != null) {
					try {
						cacheDate = Long.parseLong(cacheManager.getString("CACHE_KEY_DATE"));
					} catch (Exception e) {
						// An unreadable cache date is treated as written now, so the cache counts
						// as fresh and the picker opens from it.
						cacheDate = System.currentTimeMillis();
					}
					if (isCacheExpired()) {
						Log.e("cache", "缓存过期");
						// Sends the cached updateDateTime along with the request; with no cache an
						// empty string is sent instead.
						fetchAddressData(cachedAddress.optString("updateDateTime"));
					} else {
						showAreaDialog();
					}
				} else {
					Log.e("cache", "没有缓存");
					fetchAddressData("");
				}
			} else {
				areaDialog.show();
			}
			break;
		case R.id.a5h:
			submit();
			break;
		case R.id.sl:
			confirmExit();
			break;
		default:
			break;
		}
	}

	// 地区缓存保存7天
	private boolean isCacheExpired() {
		// E.g. 7 × 24 × 60 × 60 × 1000 = 604800000 ms; a cache written exactly that long ago is
		// still fresh, and one millisecond later it counts as expired.
		return System.currentTimeMillis() - cacheDate > 604800000L;
	}

	private void showAreaDialog() {
		if (areaDialog == null) {
			areaDialog = new AddressPickerDialog(this, areaDialogListener);
		}
		areaDialog.show();
	}
	
	private AddressPickerDialog.AddressPickerListener areaDialogListener = new AddressPickerDialog.AddressPickerListener() {

        @Override
        public void onAddressSelected(AddressPickerDialog dialog, String province, String city, String district) {
            // The trailing comma is part of the stored format sent as the areas parameter.
            areas = province + "," + city + "," + district + ",";
            areaEdit.setText(areas.replaceAll(",", ""));
        }

		@Override
		public void onDismiss(AddressPickerDialog dialog) {
			areaDialog = null;
		}
	};

	private void fetchAddressData(String lastUpdateDate) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("updateDateTime", lastUpdateDate);
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public void onSuccess(final JSONObject result, JSONObject optionResult, String status) {
				if (result != null) {
					// Cache writes run off the UI thread. The cache is then read back, and the
					// picker opens only if that read returns data; both dialog steps are posted to
					// the UI thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// cacheManager was assigned in onClick before any fetch, so it is set
							// by the time this runs.
							cacheManager.putString("CACHE_KEY_DATE",System.currentTimeMillis()+"");
							cacheManager.putJSONObject("CACHE_KEY_ADDRESS",result);
							cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
							cachedAddress = cacheManager.getJSONObject("CACHE_KEY_ADDRESS");
							if (cachedAddress != null) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
										showAreaDialog();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					}).start();
				} else {
					// Without new data, an older cache still lets the picker open; with no cache
					// at all the loading dialog is only dismissed. The failure and error paths
					// below do the same.
					LoadingDialogUtils.dismiss();
					if (cachedAddress != null) {
						showAreaDialog();
					}
				}
			}

			@Override
			public void onFailure(JSONObject optionResult, String status) {
				LoadingDialogUtils.dismiss();
				if (cachedAddress != null) {
					showAreaDialog();
				}
			}

			@Override
			public void onError(String errMsg) {
                LoadingDialogUtils.dismiss();
				if (cachedAddress != null) {
					showAreaDialog();
				}
            }
        };

		RequestParams requestParams = new RequestParams().setContext(this).setParams(params).setCallback(callback);
		// The loading dialog shown here is dismissed on every callback path.
		LoadingDialogUtils.show(this, "请稍后...");
		RequestManager.getInstance(this).getAreaList(requestParams);
	}

	private void confirmExit() {
		ConfirmDialog.show(this, getString(R.string.lz), "确定", "取消", new ConfirmDialog.ConfirmCallback() {

			@Override
			public void onConfirm() {
				KeyboardUtils.hideKeyboard(AddressEditorActivity.this);
				finish();
			}
		}, null);
	}

	private void submit() {
		boolean valid = validateInput();
		if (!valid) {
			return;
		}

		KeyboardUtils.hideKeyboard(this);
		if (isEdit) {
			updateAddress();
		} else {
			addAddress();
		}
	}

	private void addAddress() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("consigneeName", consigneeName);
		params.put("mobilePhone", mobilePhone);
		params.put("areas", areas);
		params.put("detailAddress", detailAddress);
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result, JSONObject optionResult, String status) {
				// The new Address is built from the submitted values plus the server's addressId
				// and returned as EXTRA_KEY_RESULT; a null result leaves the screen open.
				if (result != null) {
					Address address = new Address();
					address.setReceiverName(consigneeName);
					address.setPhoneNum(mobilePhone);
					address.setArea(areas);
					address.setDetailAddress(detailAddress);
					address.setAddressId(result.optString("addressId"));

					Intent intent = new Intent();
					intent.putExtra("EXTRA_KEY_RESULT", address);

					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFailure(JSONObject optionResult, String status) {

			}

			@Override
			public void onError(String errMsg) {

			}
		};

		RequestParams requestParams = new RequestParams().setContext(this)
				.setParams(params)
				.setLoadingText("请稍后...")
				.setCallback(callback);
		RequestManager.getInstance(this).addAddress(requestParams);
	}

	private void updateAddress() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("addressId", address.getAddressId());
		params.put("consigneeName", consigneeName);
		params.put("mobilePhone", mobilePhone);
		params.put("areas", areas);
		params.put("detailAddress", detailAddress);
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result, JSONObject optionResult, String errMsg) {
				// Only RESULT_OK is returned here, with no address data.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(JSONObject optionResult, String errMsg) {

			}

			@Override
			public void onError(String errMsg) {

			}
		};

		RequestParams requestParams = new RequestParams().setContext(this)
				.setParams(params)
				.setLoadingText("请稍后...")
				.setCallback(callback);
		RequestManager.getInstance(this).updateAddress(requestParams);
	}

	/**
	 * Checks run in order and only the first failure is shown; e.g. an empty name hides any phone
	 * error. The 80-character cap comes from the input filter, so only the 5-character minimum is
	 * checked here: four characters fail, five pass.
	 */
	private boolean validateInput() {
		consigneeName = receiverNameEdit.getText().toString();
		mobilePhone = phoneEdit.getText().toString();
		detailAddress = detailEdit.getText().toString();

		String errMsg = null;
		
		if (StrUtil.isEmpty(consigneeName)) {
			errMsg = "请输入收货人姓名";
		} else if (StrUtil.isEmpty(mobilePhone)) {
			errMsg = "请输入手机号码";
		} else if (!StrUtil.isMobile(mobilePhone)) {
			errMsg = "手机号码不正确";
		} else if (StrUtil.isEmpty(areas)) {
			errMsg = "请选择所在地区";
		} else if (StrUtil.isEmpty(detailAddress)) {
			errMsg = "请输入详细地址";
		} else if (detailAddress.length() < 5) {
			errMsg = "请输入5-80汉字的详细地址";
		}
		
		if (errMsg != null) {
			ToastUtils.show(errMsg);
		}
		return errMsg == null;
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	/**
	 * Returning "" drops the whole inserted text; returning null keeps it as typed.
	 */
	private InputFilter emojiFilter = new InputFilter() {

		Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			// A match anywhere in the inserted text rejects all of it, so a paste holding one such
			// character is dropped entirely.
			if (emojiMatcher.find()) {
				return "";// 表情符号会返回空的值
			}

			// Only an insertion that is exactly one space is dropped; spaces inside longer pasted
			// text get through.
			if ((" ").equals(source)) {
				return "";
			}

			return null;
		}
	};

	/**
	 * Lengths are counted in chars. These filters run after the emoji filter, in the arrays set in
	 * initViews.
	 */
	private InputFilter nameLengthFilter = new InputFilter.LengthFilter(15);
	private InputFilter detailLengthFilter = new InputFilter.LengthFilter(80);

}
