/*
 * Posts the typed text as feedback. When the reply carries data, it appends a local entry made
 * from that text and the current time, so the list shows the entry without a reload.
 */
package com.hk515.patient.set;

import android.view.View;

import com.hk515.entity.ComplainInfo;
import com.hk515.net.HttpClient;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.HashMap;

/** Send: the text goes to the server as a complaint (contentType 2); once taken it shows as the newest entry. */
class ComplainSendClickListener implements View.OnClickListener {
    private final SetComplainActivity activity;

    ComplainSendClickListener(SetComplainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input made only of spaces counts as empty and only shows a
        // prompt, with no request sent.
        final String text = activity.inputEdit.getText().toString().trim();
        if (text.length() == 0) {
            activity.showToast("请输入投诉或建议内容");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content", text);
        params.put("contentType", 2);
        // Only onSuccessWithData is overridden here. The new entry and the cleared input happen on
        // that path alone.
        activity.pendingRequest = HttpClient.getInstance(activity).post("feedback/addFeedback", "SZ1600", params,
                new HttpCallback() {
                    @Override
                    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                        ComplainInfo info = new ComplainInfo();
                        info.setComplaintsContent(text);
                        info.setCreateDate(DateUtils.getCurrentDateTime());
                        info.setSendType(0);
                        // The entry is appended at the end because the list reads oldest to
                        // newest, as ComplainHandler builds it.
                        activity.complaints.add(info);
                        // If no page has loaded yet, there is no adapter, so one is created here
                        // around the same complaints list.
                        if (activity.adapter == null) {
                            activity.adapter = activity.new ComplainAdapter(activity.complaints);
                            activity.listView.setAdapter(activity.adapter);
                        }
                        activity.adapter.notifyDataSetChanged();
                        // Selecting index size() scrolls to the last row, which is the entry just
                        // added.
                        activity.listView.setSelection(activity.complaints.size());
                        activity.inputEdit.setText("");
                    }
                });
    }
}
