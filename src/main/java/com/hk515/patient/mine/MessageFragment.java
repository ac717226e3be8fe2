/*
 * Shows the logged-in account's messages as a two-line list, fetched again from
 * Message/GetMyMessages each time refresh runs. initData calls refresh with the loading view
 * shown. refresh checks login first and clears the list when logged out; otherwise it sends a
 * request with no parameters, and the callback turns MessageList into rows for a SimpleAdapter.
 */
package com.hk515.patient.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
 * The 消息 tab of the old 我的 page: the account's messages, newest first (title, then text and
 * time). Logged out, the list is emptied.
 */
public class MessageFragment extends BaseFragment {

    /**
     * Created in createView, so refresh needs createView to have run first.
     */
    ListView list;

    @Override
    public View createView(LayoutInflater inflater) {
        list = new ListView(inflater.getContext());
        return list;
    }

    @Override
    public void initData() {
        refresh(true);
    }

    @Override
    public void refresh(boolean showLoading) {
        // Logged out, the adapter is set to null so no earlier messages stay visible, and no
        // request is sent.
        if (!UserManager.getInstance(getActivity()).isLogin()) {
            list.setAdapter(null);
            return;
        }
        if (showLoading) {
            StatusViewUtils.showDefaultLoading(getActivity());
        }
        HttpClient.getInstance(getActivity()).request("Message/GetMyMessages", "", new HashMap<String, Object>(), true,
                getActivity(), new HttpCallback() {
                    @Override
                    public void onSuccessWithData(JSONObject data, JSONObject reply, String msg) {
                        // Each entry becomes a map: title from Title, and text from Content, two
                        // spaces, then SendTime, so Content "复诊提醒" and SendTime "10:30" give "复诊提醒
                        // 10:30"; a missing MessageList gives an empty list.
                        List<Map<String, String>> rows = new ArrayList<>();
                        JSONArray messages = data.optJSONArray("MessageList");
                        for (int i = 0; messages != null && i < messages.length(); i++) {
                            JSONObject m = messages.optJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("title", m.optString("Title"));
                            row.put("text", m.optString("Content") + "  " + m.optString("SendTime"));
                            rows.add(row);
                        }
                        // The reply can come after the fragment is detached, when getActivity()
                        // returns null; the adapter is then left as it is.
                        if (getActivity() != null) {
                            list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                                    new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                    }
                });
    }
}
