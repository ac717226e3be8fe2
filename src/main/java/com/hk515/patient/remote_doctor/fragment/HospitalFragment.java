/*
 * Fetches the hospital list with a QueryHospitals post and shows the names in a plain ListView.
 * Tapping a row opens HospitalDepartmentActivity for that hospital, passing its id, name and large
 * icon. The hospitals list is refilled by the reply handler and read by the click listener at the
 * tapped position, so its order must match the adapter's names.
 */
package com.hk515.patient.remote_doctor.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.net.RequestHelper;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.remote_doctor.HospitalDepartmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 医院 tab: the hospitals with remote doctors; one opens its departments. */
public class HospitalFragment extends BaseFragment {

    /**
     * Same order as the adapter's names; the click listener relies on position lining up with this
     * list.
     */
    private final List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
    private ListView listView;

    @Override
    public View createView(LayoutInflater inflater) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HospitalInfo h = hospitals.get(position);
                Intent intent = new Intent(getActivity(), HospitalDepartmentActivity.class);
                // HospitalInfo stores the id as a String, but the next screen takes it as a long
                // under "HosId", so it is parsed here; an id that is not a number makes parseLong
                // throw when the row is tapped.
                intent.putExtra("HosId", Long.parseLong(h.getHospitalId()));
                intent.putExtra("hosName", h.getHospitalName());
                intent.putExtra("largeHospitalIcon", h.getLargeHospitalIcon());
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void initData() {
        // Posts an empty parameter map, and the reply reaches the handler with what 6010.
        RequestHelper.post(getActivity(), "RemoteDoctor/QueryHospitals", new HashMap<String, Object>(), 6010,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only arg1 of 1 is handled, and only while the fragment still has an
                        // activity to build the adapter with.
                        if (msg.arg1 != 1 || getActivity() == null) {
                            return;
                        }
                        JSONArray list = ((JSONObject) msg.obj).optJSONArray("ReturnData");
                        // Cleared first so a repeated load replaces the rows; with no ReturnData
                        // array the list stays empty and no rows show.
                        hospitals.clear();
                        List<String> names = new ArrayList<String>();
                        if (list != null) {
                            hospitals.addAll(RequestHelper.parseHospitals(list));
                        }
                        for (HospitalInfo h : hospitals) {
                            names.add(h.getHospitalName());
                        }
                        // A fresh adapter is set on every reply, so old rows are never mixed with
                        // new ones.
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, names));
                    }
                }, null);
    }
}
