/*
 * Lists the hospital stays of the patient picked in the base activity, as returned by a server
 * query keyed on that patient, card and hospital. loadData and reloadData both show a loading
 * indicator and call queryHospitals, whose reply goes to HospitalsCallback. Rows are built by
 * HospitalHolder, and tapping one stores that hospital in selectedHospital before opening
 * InHosPayDetailActivity.
 */
package com.hk515.patient.mine;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.visit.inhos_deposit.InHosPayDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 住院清单界面
 */
public class InhosBillActivity extends SmartHospitalBaseActivity {
    /**
     * Emptied by reloadData before each repeated query.
     */
    List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
    HospitalAdapter adapter;
    /**
     * Set from the tapped row just before InHosPayDetailActivity is started; the start call itself
     * passes no extras.
     */
    HospitalInfo selectedHospital;
    private String patientId;

    @Override
    protected void loadData() {
        setPageCode("WDZYQD1000");
        titleBar.setTextTitle("住院清单");
        patientId = selectedPatientId;
        LoadingUtils.showLoading(InhosBillActivity.this);
        queryHospitals();
    }

    private void queryHospitals() {
        HashMap<String, Object> dic = new HashMap<String, Object>();
        // All values come from the selection fields of the base activity.
        dic.put("HospitalId", selectedHospitalId);
        dic.put("MedicalCardNumber", selectedCardName);//就诊卡号
        dic.put("MedicalCardType", selectedCardType);//就诊卡类型
        dic.put("UserId", userId);

        dic.put("PatientID", selectedPatientId);
        dic.put("CardId", selectedCardId);
        // The reply is handled by HospitalsCallback, which is given this activity.
        HttpClient.getInstance(this).request("Treating/QueryStayedHospitalsPerPatient",
                true, dic, true, this, new HospitalsCallback(this));
    }
    @Override
    protected void reloadData() {
        // Cleared first so entries from the previous query do not remain alongside the new ones.
        hospitals.clear();
        LoadingUtils.showLoading(this);
        queryHospitals();
    }

    class HospitalAdapter extends ListBaseAdapter {

        public HospitalAdapter(List datas) {
            super(datas);
        }

        @Override
        public ViewHolder getHolder() {
            return new HospitalHolder();
        }
    }

    class HospitalHolder extends ViewHolder<HospitalInfo> implements View.OnClickListener {
        private TextView nameText;
        private RelativeLayout barLayout;

        @Override
        public void bindView() {
            HospitalInfo hospitalInfo = getData();
            nameText.setText(hospitalInfo.getHospitalName());
            barLayout.setOnClickListener(this);
        }

        @Override
        public View createView() {
            // Inflated once per holder; the looked-up views are kept in fields so bindView can
            // reuse them for each bound hospital.
            View view = View.inflate(InhosBillActivity.this, R.layout.item_bar, null);
            nameText = (TextView) view.findViewById(R.id.option_text_left);
            barLayout= (RelativeLayout)view.findViewById(R.id.rl_bar);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Records the row's hospital on the activity before the next screen opens.
            selectedHospital = getData();
            IntentUtils.startActivity(InhosBillActivity.this, InHosPayDetailActivity.class);

        }
    }

}
