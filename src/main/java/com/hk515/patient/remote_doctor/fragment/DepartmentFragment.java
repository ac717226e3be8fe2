/*
 * Fetches the department list with a QueryDepartments post and shows the names in a plain
 * ListView. Tapping a row opens RemoteDoctorListActivity for that department with activityType 0.
 * The departments list is shared by the two paths: the reply handler refills it and builds the
 * adapter's names from it in the same order, and the click listener indexes into it by row
 * position.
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

import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.net.RequestHelper;
import com.hk515.patient.remote_doctor.RemoteDoctorListActivity;
import com.hk515.patient.request.DoctorListLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 科室 tab: the departments with remote doctors; one lists its doctors in all hospitals. */
public class DepartmentFragment extends BaseFragment {

    /**
     * Holds the same order as the adapter's names, so a row position maps directly to its
     * department.
     */
    private final List<DepartmentInfo> departments = new ArrayList<DepartmentInfo>();
    private ListView listView;

    @Override
    public View createView(LayoutInflater inflater) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartmentInfo d = departments.get(position);
                Intent intent = new Intent(getActivity(), RemoteDoctorListActivity.class);
                intent.putExtra("activityType", 0);
                intent.putExtra("departmentID", d.getDepartmentId());
                intent.putExtra("departmentName", d.getDepartmentName());
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void initData() {
        // Posts an empty parameter map, and the reply comes back to the handler with what 6011.
        RequestHelper.post(getActivity(), "RemoteDoctor/QueryDepartments", new HashMap<String, Object>(), 6011,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // arg1 of 1 marks success; any other reply is ignored. A reply arriving
                        // after the fragment has lost its activity is also dropped, since the
                        // adapter needs that context.
                        if (msg.arg1 != 1 || getActivity() == null) {
                            return;
                        }
                        JSONArray list = ((JSONObject) msg.obj).optJSONArray("ReturnData");
                        // The list is cleared before it is refilled, so a repeat initData replaces
                        // the rows rather than appending. A reply without a ReturnData array
                        // leaves the list empty, and the ListView shows no rows.
                        departments.clear();
                        if (list != null) {
                            departments.addAll(DoctorListLoader.parseDepartments(list));
                        }
                        List<String> names = new ArrayList<String>();
                        for (DepartmentInfo d : departments) {
                            names.add(d.getDepartmentName());
                        }
                        // A new adapter is set on each reply, built from the names just collected,
                        // so rows and departments stay in step.
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, names));
                    }
                }, null);
    }
}
