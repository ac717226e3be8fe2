package com.hk515.patient.mine;

import com.hk515.entity.ChatMessageInfo;
import com.hk515.view.DropdownListView;
import java.util.List;

/** Pulling the list down loads the next older page (20 messages) of the chat above the shown ones. */
class RefreshHeadListener implements DropdownListView.OnHeadRefreshListener {
    private final ChatActivity activity;

    RefreshHeadListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.pageIndex++;
        List<ChatMessageInfo> older = activity.chatDao.queryMessages(activity.userId, ChatActivity.doctorId, activity.pageIndex, 20);
        activity.messages.addAll(0, older);
        activity.adapter.messages.addAll(0, older);
        activity.adapter.notifyDataSetChanged();
        activity.listView.onRefreshComplete();
        activity.listView.setSelection(older.size());
    }
}
