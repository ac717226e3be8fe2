/*
 * Lists the patients of the signed-in account and lets the user add, open or delete them.
 * ChangePwdRequest.getPatientList fills the patients list and posts message 8005; the handler then
 * wraps that list in a new PatientListAdapter. Tapping a row copies that patient into
 * "sp_set_individual.txt" and opens SetSeePatientActivity. Long-pressing asks for confirmation,
 * and the delete reply (8012) triggers a relogin and a reload. Adding is capped at pageSize, and
 * the static needRefresh flag makes onRestart reload into a fresh list.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.entity.SetPatientInfo;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.util.ActivityUtils;
import com.hk515.util.UserManager;
import com.hk515.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊人管理
 */
public class SetPatientManagerActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
	/**
	 * Compared with patients.size(): with 3 patients the add screen opens, with 4 only a toast is
	 * shown.
	 */
	int pageSize = 4;// 最多编辑4个就诊人
	TextView countText;// 成员条数目 就诊人数
	ListView patientListView;
	PatientListAdapter patientAdapter;
	List<SetPatientInfo> patients;
	Button addPatientButton;// 添加就诊人
	long patientId;
	int selectedIndex = -1;
	SharedPreferences preferences;
	private UserManager userManager;
	public static boolean needRefresh = false;// 为 true 时在 onRestart 中重新加载就诊人
	private UserInfo loggedInUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SZ1230");
		setContentView(R.layout.set_patientmanager);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setTextById(R.id.topMenuTitle, "就诊人管理");
		hideView(R.id.btnTopMore);
		setClickListener(R.id.btn_back);
		userManager = UserManager.getInstance(this);
		if (userManager.isLoggedIn()) {
			loggedInUser = userManager.getUserInfo();
			// Sets the inherited userId only when someone is logged in.
			userId = loggedInUser.getUserID();
		}
		patientListView = (ListView) findViewById(R.id.lv_patientmanager);
		patients = new ArrayList<SetPatientInfo>();
		addPatientButton = (Button) findViewById(R.id.btn_addPatient);
		countText = (TextView) findViewById(R.id.txt_num);
		preferences = getSharedPreferences("sp_set_individual.txt",
				Context.MODE_PRIVATE);

		ActivityUtils.showProgress(this);
		// The request is given the patients list itself and fills it before posting 8005.
		loadPatients();
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_addPatient:
				if (patients.size() < pageSize) {
					startActivityForResult(new Intent(
							SetPatientManagerActivity.this,
							SetAddPatientActivity.class), 0);
					applyEnterAnimation();
				} else {
					showToast("您最多可以添加" + pageSize + "个就诊人！");
				}
				break;

			}
		}
	};

	private void bindListeners() {
		addPatientButton.setOnClickListener(clickListener);
		patientListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes patients directly, because the adapter is built over that same
				// list.
				SetPatientInfo info = patients.get(position);
				// The patient page edits the patient these preferences hold.
				preferences.edit().putString("realUserName", info.getRealName())
						.putString("certificateNum", info.getCertificateNum())
						.putString("certificateName", info.getCertificateName())
						.putLong("certificateID", info.getCertificateId())
						.putLong("familyId", info.getPatientId())
						.putString("birthDate", info.getBirthDate())
						.putInt("sex", info.getSex()).commit();
				Intent intent = new Intent(SetPatientManagerActivity.this,
						SetSeePatientActivity.class);
				intent.putExtra("patientId", info.getPatientId());
				intent.putExtra("patient", info);
				startActivityForResult(intent, 0);
				applyEnterAnimation();
			}
		});
		patientListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SetPatientInfo info = patients.get(position);
				// With one patient left, deletion is refused; with two or more, the confirm dialog
				// decides.
				if (patients.size() <= 1) {
					showToast("至少需要保留一个就诊人，本人就诊人不能删除！");
				} else {
					MessageDialog.showConfirm(SetPatientManagerActivity.this, "系统提示",
							"确认要删除就诊人" + info.getRealName() + "的信息吗？", "确认",
							"取消", new MessageDialog.OnButtonClickListener() {

								@Override
								public void onClick(int which, View dialogOwnerView) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Only the positive button sends the delete; the negative
										// one just closes the dialog.
										requestRemovePatient(info.getPatientId());
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							});
				}
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	private void requestRemovePatient(long patientId) {
		// The reply arrives on handler with what 8012, and msg.obj's text is shown as a toast.
		pendingRequest = ChangePwdRequest.deletePatient(
				SetPatientManagerActivity.this, handler, 8012, patientId,
				"SZ1230");
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 8005:// 获取就诊人列表
				hideLoadingDialog();
				// A new adapter is created on each load, so a list replaced in onRestart is still
				// the one displayed.
				patientAdapter = new PatientListAdapter(patients);
				patientListView.setAdapter(patientAdapter);
				break;
			case 8012:// 删除就诊人成功
				hideLoadingDialog();
				showToast(msg.obj.toString());
				// Reloads through relogin; loadPatients runs only once relogin's handler gets its
				// message.
				refreshPatientData();
			}
			return false;
		}
	});

	final void loadPatients() {
		pendingRequestB = ChangePwdRequest.getPatientList(SetPatientManagerActivity.this, handler, patients, 8005, "SZ1230");
	}

	final void refreshPatientData() {
		ActivityUtils.relogin(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadPatients();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needRefresh) {
			needRefresh = false;
			// The list is replaced before reloading so old entries are not kept; the old adapter
			// keeps showing the old list until 8005 swaps it.
			patients = new ArrayList<SetPatientInfo>();
			showLoadingDialog(getResources().getString(R.string.tip_commit));
			loadPatients();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	class PatientListAdapter extends BaseAdapter {
		private List<SetPatientInfo> patientInfos;

		public PatientListAdapter(List<SetPatientInfo> patientInfos) {
			this.patientInfos = patientInfos;
		}
		@Override
		public int getCount() { return patientInfos.size(); }
		@Override
		public Object getItem(int position) { return patientInfos.get(position); }
		/**
		 * The row position serves as the item id.
		 */
		@Override
		public long getItemId(int position) { return position; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			SetPatientInfo item = patientInfos.get(position);
			// A row view is inflated only when none is recycled; its holder rides in the tag so a
			// recycled view skips findViewById.
			if (view == null) {
				holder = new ViewHolder();

				LayoutInflater layoutInflater = LayoutInflater
						.from(SetPatientManagerActivity.this);
				view = layoutInflater.inflate(R.layout.lv_item_txt2, parent,
						false);// 创建一个Item的View对象

				holder.valueText = (TextView) view.findViewById(R.id.txt_value);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.valueText.setText(item.getRealName());
			return view;
		}
	}

	/**
	 * Caches the single name TextView of a row.
	 */
	static class ViewHolder {
		private TextView valueText;
	}
}
