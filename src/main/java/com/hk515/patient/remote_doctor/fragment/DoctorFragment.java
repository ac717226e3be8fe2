/*
 * Loads one page of remote doctors through DoctorListLoader and shows each as a text row of name,
 * title and hospital. Tapping a row opens DoctorActivity for that doctor. The loader fills the
 * doctors list itself; the handler only turns it into display strings, so row positions match list
 * indexes.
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

import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.patient.smart_hospital.DoctorActivity;

import java.util.ArrayList;
import java.util.List;

/** 医生 tab: the first 20 remote doctors; one opens the doctor's page. */
public class DoctorFragment extends BaseFragment {

    private final List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();
    private ListView listView;

    @Override
    public View createView(LayoutInflater inflater) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorInfo d = doctors.get(position);
                Intent intent = new Intent(getActivity(), DoctorActivity.class);
                // The doctor is identified by getDoctorUserId, and the doctor's name travels along
                // for the page's title or display.
                intent.putExtra("requestDoctorType", 1); // remote doctor
                intent.putExtra("doctorID", d.getDoctorUserId());
                intent.putExtra("doctorName", d.getDoctorName());
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void initData() {
        RequestInfo request = new RequestInfo();
        // Indexes 1 to 20 inclusive ask for twenty doctors. Service type 1 limits them to remote
        // doctors, and 6012 is the what the handler receives.
        request.setStartIndex(1);
        request.setEndIndex(20);
        request.setDoctorServiceType(1);
        request.setHandler_flag(6012);
        // doctors is passed in and filled by the loader before the handler runs, so the handler
        // reads it rather than the message.
        DoctorListLoader.load(getActivity(), doctors, request, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Non-success replies, and replies after the fragment lost its activity, leave the
                // list view as it was.
                if (msg.arg1 != 1 || getActivity() == null) {
                    return;
                }
                List<String> names = new ArrayList<String>();
                for (DoctorInfo d : doctors) {
                    // Fields are joined by two spaces, e.g. a name, title and hospital become
                    // "name  title  hospital".
                    names.add(d.getDoctorName() + "  " + d.getDoctorTitleName() + "  " + d.getDoctorHospital());
                }
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            }
        });
    }
}
