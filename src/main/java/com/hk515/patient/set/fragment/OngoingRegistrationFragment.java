/*
 * Shows the user's registration records as a plain text list and opens a record's order detail
 * page when its row is tapped. onCreateView builds the list and adapter, then load posts the
 * request with IsExpired taken from expired(), which a subclass overrides to ask for the other set
 * of records. The success callback refills two collections in step: orders holds each record's
 * JSON and adapter holds its display line at the same index, so a clicked position maps straight
 * to its record.
 */
package com.hk515.patient.set.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hk515.net.HttpClient;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.set.SetRegisterOrderDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The registration record's "进行中" page: the user's registrations whose visit is still to come,
 * one line each; a tapped one opens its order detail.
 */
public class OngoingRegistrationFragment extends Fragment {

    /**
     * Kept index-aligned with the adapter's lines; onItemClick reads the record at the clicked
     * position.
     */
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private ArrayAdapter<String> adapter;

    /** The expired page asks for the registrations whose visit has passed or was cancelled. */
    protected boolean expired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // Starts empty; load's callback clears and fills it.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes orders directly, since this list has no header rows added.
                JSONObject o = orders.get(position);
                startActivity(new Intent(getActivity(), SetRegisterOrderDetailActivity.class)
                        .putExtra("orderId", o.optLong("OrderId")).putExtra("orderStatus", o.optInt("OrderStatus")));
            }
        });
        // Runs only after adapter is assigned, because the callback clears and adds to adapter.
        load();
        return list;
    }

    private void load() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("IsExpired", expired());
        HttpClient.getInstance(getActivity()).post("Guahao/GetRegisterRecords", "SZ1300", params, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                // A missing data object or ReturnData array leaves both collections cleared and
                // the list blank.
                JSONArray list = data == null ? null : data.optJSONArray("ReturnData");
                // Clearing first makes each load replace the shown records rather than append to
                // them.
                orders.clear();
                adapter.clear();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    orders.add(o);
                    // Each line is the visit date, hospital, department and doctor separated by
                    // spaces, with the status name in full-width parentheses.
                    adapter.add(o.optString("VisitDate") + " " + o.optString("HospitalName") + " " + o.optString("DepartmentName")
                            + " " + o.optString("DoctorName") + "（" + o.optString("OrderStatusName") + "）");
                }
            }
        });
    }
}
