/*
 * Turns a list of HospitalInfo rows into item views. Each HospitalViewHolder inflates its row in
 * createView and caches the name, count, level and label views plus eight service buttons;
 * bindData then fills them from the row's data. bindData splits a fixed set of service type codes
 * into enabled (offered by the hospital) and disabled lists, and updateServiceVisibility shows or
 * hides the matching button for each code. The context from the two-argument constructor is used
 * to inflate rows and, cast to Activity, to open the hospital home page with the hospital id under
 * HOS_ID.
 */
package com.hk515.patient.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.visit.HospitalHomePageActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseHospitalListAdapter extends ListBaseAdapter {
	private Context context ;
	/**
	 * Bundle key under which onItemClick passes the hospital id to HospitalHomePageActivity.
	 */
	public static final String HOS_ID = "HOS_ID" ;

	public BaseHospitalListAdapter(List list) {
		super(list);
	}

	/**
	 * Only this constructor sets context, which createView inflates with and onItemClick casts to
	 * Activity.
	 */
	public BaseHospitalListAdapter(List list,Context contexttemp){
		super(list);
		this.context = contexttemp ;
	}
	@Override
	public BaseViewHolder getHolder() {
		return new HospitalViewHolder();
	}

	public class HospitalViewHolder extends BaseViewHolder<HospitalInfo> implements AdapterView.OnItemClickListener {
		private HospitalInfo hospitalInfo;
		private TextView hospitalNameView;  // 医院名称
		private Button serviceType1Button;
		private Button serviceType2Button;
		private Button serviceType3Button;
		private Button serviceType4Button;
		private Button serviceType5Button;
		private Button serviceType6Button;
		private Button serviceType7Button;
		private Button serviceType11Button;
		private TextView doctorCountView;  // 医生数量
		private Button levelButton; // 医院等级
		/**
		 * Fixed set of service type codes a row can show, filled once in createView; bindData
		 * derives the disabled list from it.
		 */
		private List<Integer> allServiceTypes;
		private List<Integer> enabledServiceTypes;// 医院已开通的服务
		private List<Integer> disabledServiceTypes;// 未开通、要隐藏的服务
		private Button labelButton;//医院标签
		private View itemView; // item窗口的View


		@Override
		public void bindData() {
			hospitalInfo = (HospitalInfo) getData();

			// The same holder is bound to other rows, so the lists are reused and emptied here;
			// leftover codes would show or hide another hospital's services.
			if (enabledServiceTypes != null && disabledServiceTypes != null) {
				enabledServiceTypes.clear();
				disabledServiceTypes.clear();
			} else {
				enabledServiceTypes = new ArrayList<Integer>();
				disabledServiceTypes = new ArrayList<Integer>();
			}


			List<HospitalService> services = hospitalInfo.getHospitalServices();
			//将信息加到集合中
			if (services != null && services.size() > 0) {
				// Collects each service's code once, so services with codes 2, 2, 5 give enabled
				// [2, 5]. A code outside allServiceTypes still lands here but matches no button
				// later.
				for (int i = 0; i < services.size(); i++) {
					int type = services.get(i).getEnumValue();
					if (!enabledServiceTypes.contains(type)) {
						enabledServiceTypes.add(type);
					}
				}

				//遍历所有服务类型，将未开通的加入隐藏集合
				for (int i = 0; i < allServiceTypes.size(); i++) {
					Integer type = allServiceTypes.get(i);
					if ((!enabledServiceTypes.contains(type))&&(!disabledServiceTypes.contains(type))) {
						disabledServiceTypes.add(type);
					}
				}

			} else {

				// A null or empty service list hides every service button.
				disabledServiceTypes.addAll(allServiceTypes);
			}

			// Both lists are applied explicitly because a reused row keeps whatever visibility its
			// previous binding left.
			updateServiceVisibility();





			hospitalNameView.setText(hospitalInfo.getHospitalName());

			// For 12 doctors and 340 appointments this reads "12 位医生/就诊人数340".
			doctorCountView.setText(hospitalInfo.getDoctorCount() + " 位医生/就诊人数" + hospitalInfo.getAppointmentCount());

			if (!StringUtils.isEmpty(hospitalInfo.getHospitalLevel())) {
				levelButton.setText(hospitalInfo.getHospitalLevel());
				levelButton.setVisibility(View.VISIBLE);
			} else {
				levelButton.setVisibility(View.GONE);
			}

			if(StringUtils.isEmpty(hospitalInfo.getLabel())){
                labelButton.setVisibility(View.GONE);
			}else{
				labelButton.setText(hospitalInfo.getLabel());
				labelButton.setVisibility(View.VISIBLE);

			}


		}

		@Override
		public View createView() {
			// Must run before bindData, which dereferences every view found here and
			// allServiceTypes.
			itemView = View.inflate(context, R.layout.dq, null);
			hospitalNameView = (TextView) itemView.findViewById(R.id.z3);
			doctorCountView = (TextView) itemView.findViewById(R.id.z5);


			levelButton = (Button) itemView.findViewById(R.id.z6);
			labelButton = (Button) itemView.findViewById(R.id.z4);

			// Insertion order only sets the order of the disabled list; the resulting visibility
			// does not depend on it.
			allServiceTypes = new ArrayList<Integer>();

			allServiceTypes.add(1);
			allServiceTypes.add(2);

			allServiceTypes.add(11);

			allServiceTypes.add(3);
			allServiceTypes.add(4);
			allServiceTypes.add(5);
			allServiceTypes.add(6);
			allServiceTypes.add(7);



			serviceType2Button = (Button) itemView.findViewById(R.id.z8);
			serviceType4Button = (Button) itemView.findViewById(R.id.z_);
			serviceType5Button = (Button) itemView.findViewById(R.id.za);

			serviceType3Button = (Button) itemView.findViewById(R.id.z9);
			serviceType6Button = (Button) itemView.findViewById(R.id.zb);

			serviceType7Button = (Button) itemView.findViewById(R.id.zc);



			serviceType1Button = (Button) itemView.findViewById(R.id.z7);
			serviceType11Button = (Button) itemView.findViewById(R.id.a5p);

			return itemView;
		}

		private void   updateServiceVisibility(){
			// Codes without a button fall to default and change nothing.
			for (int i = 0; i < enabledServiceTypes.size(); i++) {
				switch (enabledServiceTypes.get(i)) {
					case 1:
						serviceType1Button.setVisibility(View.VISIBLE);
						break;

					case 2:
						serviceType2Button.setVisibility(View.VISIBLE);
						break;

					case 3:
						serviceType3Button.setVisibility(View.VISIBLE);
						break;

					case 4:
						serviceType4Button.setVisibility(View.VISIBLE);
						break;

					case 5:
						serviceType5Button.setVisibility(View.VISIBLE);
						break;
					case 6:
						serviceType6Button.setVisibility(View.VISIBLE);
						break;

					case 7:
						serviceType7Button.setVisibility(View.VISIBLE);
						break;

					case 11:
						serviceType11Button.setVisibility(View.VISIBLE);
						break;

					default:
						break;
				}
			}

			// bindData builds the two lists as disjoint sets, so running this loop after the first
			// one cannot undo a button it just showed.
			for(int i = 0 ; i < disabledServiceTypes.size() ; i ++){
				switch (disabledServiceTypes.get(i)) {
					case 1:
						serviceType1Button.setVisibility(View.GONE);
						break;

					case 2:
						serviceType2Button.setVisibility(View.GONE);
						break;

					case 3:
						serviceType3Button.setVisibility(View.GONE);
						break;

					case 4:
						serviceType4Button.setVisibility(View.GONE);
						break;

					case 5:
						serviceType5Button.setVisibility(View.GONE);
						break;
					case 6:
						serviceType6Button.setVisibility(View.GONE);
						break;

					case 7:
						serviceType7Button.setVisibility(View.GONE);
						break;

					case 11:
						serviceType11Button.setVisibility(View.GONE);
						break;

					default:
						break;
				}


			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// HOS_ID 医院id
			Bundle bundle = new Bundle() ;
			// hospitalInfo is the row last bound to this holder, so a click only works after
			// bindData.
			bundle.putString(HOS_ID,hospitalInfo.getHospitalId());

			// The cast fails unless the constructor was given an Activity as context.
			IntentUtils.startActivity((Activity) context ,HospitalHomePageActivity.class,bundle);
		}
	}




}
