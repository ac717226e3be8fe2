/*
 * Loads the logged-in account's service orders, keeps each order's JSON in orders and shows the
 * orders in a two-line list. A row's click reads the doctor and service type from the same
 * position in orders to open OrderDetailActivity. refresh sets the list's adapter, so it must run
 * after createView has built the list. initData runs refresh with the loading view shown.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;
import com.hk515.util.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 已订服务 tab of the old 我的 page: the doctor services the account has bought (doctor and
 * service, then price and date); a row opens its order. Logged out, the list is emptied.
 */
public class OrderListFragment extends BaseFragment {

    ListView list;
    /**
     * Parallel to the adapter's rows: index i here is row i of the list, so this list is cleared
     * and refilled together with the rows.
     */
    final List<JSONObject> orders = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater) {
        list = new ListView(inflater.getContext());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo user = UserManager.getInstance(getActivity()).getUserInfo();
                JSONObject order = orders.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // A logged-out user, whose info is null, sends patientUserID 0.
                intent.putExtra("patientUserID", user == null ? 0 : user.getUserID());
                intent.putExtra("doctorID", order.optLong("DoctorUserId"));
                intent.putExtra("serviceType", order.optInt("DoctorServiceType"));
                // Started from the host activity, so the result is delivered to the activity and
                // not to this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        });
        return list;
    }

    @Override
    public void initData() {
        refresh(true);
    }

    @Override
    public void refresh(boolean showLoading) {
        // Logged out: the orders and the adapter are dropped, so no earlier account's orders stay
        // on screen.
        if (!UserManager.getInstance(getActivity()).isLogin()) {
            orders.clear();
            list.setAdapter(null);
            return;
        }
        if (showLoading) {
            StatusViewUtils.showDefaultLoading(getActivity());
        }
        // Posts an empty parameter map. Only onSuccessWithData is overridden here.
        HttpClient.getInstance(getActivity()).request("DoctorService/GetMyServiceOrders", "", new HashMap<String, Object>(), true,
                getActivity(), new HttpCallback() {
                    @Override
                    public void onSuccessWithData(JSONObject data, JSONObject reply, String msg) {
                        orders.clear();
                        List<Map<String, String>> rows = new ArrayList<>();
                        // This local list shadows the field, which is reached as
                        // OrderListFragment.this.list below.
                        JSONArray list = data.optJSONArray("OrderList");
                        // A missing OrderList gives zero rows, so the list shows empty.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject o = list.optJSONObject(i);
                            orders.add(o);
                            Map<String, String> row = new HashMap<>();
                            // Line one is DoctorName and ServiceName joined by one space. Line two
                            // is price and date joined by two spaces.
                            row.put("doctor", o.optString("DoctorName") + " " + o.optString("ServiceName"));
                            row.put("order", o.optString("DoctorServicePrice") + "  " + o.optString("ServiceDate"));
                            rows.add(row);
                        }
                        // The reply can arrive after the fragment has left its activity. In that
                        // case no adapter is built, although orders has already been replaced.
                        if (getActivity() != null) {
                            OrderListFragment.this.list.setAdapter(new SimpleAdapter(getActivity(), rows,
                                    android.R.layout.simple_list_item_2, new String[]{"doctor", "order"},
                                    new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                    }
                });
    }
}
