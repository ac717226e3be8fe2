/*
 * Shows the user's medical record folder as a list of entry titles, with a preview button in the
 * title bar. Above the list sits a header holding the add-visit-log and upload entries. initViews
 * builds the header, adapter and pull-to-refresh listener, shows the loading indicator, and asks
 * ChangePwdRequest.getDossiers to fill the adapter's own list under flag 8007. onRestart reloads
 * with flag 1 when the static returnedFromLog flag is set, and clears it first. Clicks go to
 * listener classes built with this activity, and onStop releases any pending request.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.entity.PatientDossierInfo;
import com.hk515.entity.SetDossierInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.util.ActivityUtils;
import com.hk515.view.ListViewNew;

import java.util.ArrayList;

/**
 * 
 * 病历夹
 */
public class SetDossierActivity extends BaseActivity {
	@Override
	protected void initView() {
	}


	ListViewNew 			dossierList;
	/**
	 * Separate from adapter.items: the restart reload passes this list, while the first load
	 * passes the adapter's.
	 */
	ArrayList<SetDossierInfo>	dossiers;
	/**
	 * Created once and passed along with every getDossiers call.
	 */
	PatientDossierInfo patientDossier;

	private View			addLogView;//添加就诊日志
	private View   upDossierView;
	private Button previewButton;
	SharedPreferences	upPrefs;
	private View.OnClickListener clickListener = new DossierButtonClickListener(this);
	DossierAdapter			adapter;
	boolean 				loading=false;
	
	/**
	 * Static, so every instance shares it and it outlives this activity; this class never sets it
	 * to true, only clears it in onRestart.
	 */
	protected static boolean returnedFromLog = false;

	private Handler handler = new DossierHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_dossier);
		
		this.setPageName("SZ1100");

		initViews();
		initListeners();
	}

	private void initViews() {
		upPrefs = getSharedPreferences("upPatientLog",MODE_PRIVATE);
		setTextById(R.id.topMenuTitle, "病历夹");
		showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore,"预览病历夹");
		setClickListener(R.id.btn_back);
		dossierList = (ListViewNew) findViewById(R.id.setDossier_list);
		previewButton = (Button) findViewById(R.id.btnTopMore);
		previewButton.setTextSize(16);
		
		// The header is inflated without a parent and added to the list, so it scrolls with the
		// entries but is not part of adapter.items.
		View headerView = LayoutInflater.from(this).inflate(R.layout.set_dossier_header, null);
		addLogView = headerView.findViewById(R.id.addPatientLog);
		upDossierView =headerView.findViewById(R.id.up_dossier);
		dossierList.addHeaderView(headerView);
		patientDossier = new PatientDossierInfo();
		dossiers = new ArrayList<SetDossierInfo>();
		

		// Any exception during setup is only printed, leaving the list empty.
		try{
		adapter=new DossierAdapter(this);
		dossierList.setAdapter(adapter);
		    dossierList.setOnRefreshListenerHead(new DossierRefreshListener(this));
		    ActivityUtils.showLoading(this);
			// Flag 8007 marks this initial load, distinct from the flag 1 used on restart.
			loadDossiers(adapter.items,8007);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The new request replaces pendingRequest, so onStop releases only the latest one.
	 */
	private void loadDossiers(ArrayList<SetDossierInfo> dossiers,int flag) {
		pendingRequest = ChangePwdRequest.getDossiers(this, handler, dossiers,patientDossier,flag,"SZ1100");
	}

	private void initListeners() {
		addLogView.setOnClickListener(clickListener);
		upDossierView.setOnClickListener(clickListener);
		previewButton.setOnClickListener(clickListener);
		dossierList.setOnItemClickListener(new DossierItemClickListener(this));
	}
	
	final void checkLoginAndRefresh() {
		ActivityUtils.checkLogin(this, new DossierLoginCallback(this));
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (returnedFromLog) {
			// Cleared before loading so later restarts reload only if the flag is set again.
			returnedFromLog = false;
			loadDossiers(dossiers,1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}
	
	class DossierAdapter extends BaseAdapter{

		/**
		 * Starts empty; initViews passes this list to the first getDossiers call.
		 */
		ArrayList<SetDossierInfo> items;
		private Context context;
		public DossierAdapter(Context context) {
			this.context = context;
			items=new ArrayList<SetDossierInfo>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SetDossierInfo model = items.get(position);
			DossierViewHolder holder = null;
			if (convertView == null) {
				holder = new DossierViewHolder();
				// Inflated against the parent without attaching, so the XML layout parameters are
				// kept and the list adds the row itself.
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_txt, parent, false);
				holder.valueText = (TextView) convertView.findViewById(R.id.txt_value);
				convertView.setTag(holder);

			} else {
				holder = (DossierViewHolder) convertView.getTag();
			}
			// Only the title is shown, and a recycled row's old text is overwritten here.
			holder.valueText.setText(model.getLayerTitle()); 
			return convertView;
		}
		
	}
	
	static class DossierViewHolder {
		TextView valueText;
	}

}
