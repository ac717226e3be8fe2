/*
 * Shows a login-only list of stored push messages that subclasses supply, with pull-down loading
 * of older history and long-press deletion. initView inflates the layout, wires the top-direction
 * refresh, asks the subclass to set up the title bar and then loads the first page. Subclasses
 * fetch raw ChatMessage rows by offset, turn them into list items and build the adapter. All items
 * live in the shared messages list, which the adapter displays and which refresh and delete change
 * in place before notifying it.
 */
package com.hk515.patient.activity.im.pushMessage;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表基类
 */
public abstract class BasePushMessageListActivity extends BaseActivity implements View.OnLongClickListener, SwipyRefreshLayout.OnRefreshListener {
    protected SwipyRefreshLayout refreshLayout;
    protected MyListView listView;
    protected BaseAdapter adapter;
    protected TitleBar titleBar;
    /**
     * Handler message code for the delayed scroll to the last row after the first load.
     */
    private final int scrollToBottomMessage = 101;
    /**
     * Backing list handed to the adapter; its size is the offset for the next history fetch, and
     * older pages are inserted at its front.
     */
    protected List messages = new ArrayList();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case scrollToBottomMessage://滑动到列表底部
                    // Selects the last row, so the end of the loaded list is what shows.
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.a7);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        listView = (MyListView) findViewById(R.id.gb);
        listView.setDivider(null);

        if (!LoginManager.getInstance().isLoggedIn()) {//游客不可查看消息中心
            ToastUtils.show("还未登录");
            finish();
        }

        titleBar = (TitleBar) findViewById(R.id.ck);

        // Only top pulls are listened for, and each one loads older history.
        refreshLayout.setEnabled(true);
        refreshLayout.setupDefaults();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(this);

        setupTitleBar();

        loadInitialMessages();
    }

    private void loadInitialMessages() {
        // Offset 0 loads the first page; a null or empty result leaves adapter null and shows the
        // empty view instead.
        ArrayList<ChatMessage> chatMessages = fetchMessages(0);
        if (chatMessages != null && chatMessages.size() > 0) {
            messages.clear();
            messages.addAll(convertMessages(chatMessages));
            adapter = createAdapter(messages);
            listView.setAdapter(adapter);
            // The scroll is queued to run 200 ms later on the handler rather than straight after
            // setAdapter.
            handler.sendEmptyMessageDelayed(scrollToBottomMessage, 200);
        } else {
            StatusViewUtils.showEmptyView(this);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // The current item count is the offset, so with 20 items shown the fetch starts at
                // 20; results go to index 0 because they come before what is shown.
                List moreMessages = convertMessages(fetchMessages(messages.size()));
                // A null adapter means the first load found nothing, so that case also lands in
                // the no-more-history branch.
                if (adapter != null && moreMessages != null && moreMessages.size() > 0) {
                    messages.addAll(0, moreMessages);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show("没有更多历史数据了");
                    // Refresh is disabled once history runs out, so no further pull-to-refresh
                    // is possible.
                    refreshLayout.setEnabled(false);
                }
                // Stops the spinner in both branches.
                refreshLayout.setRefreshing(false);
                break;
            case BOTTOM:
                break;
        }
    }

    protected abstract void setupTitleBar();

    /**
     * from is the number of items already held; an implementation may return null or an empty list
     * when nothing is left.
     */
    protected abstract ArrayList<ChatMessage> fetchMessages(int from);

    protected abstract ArrayList convertMessages(ArrayList<ChatMessage> dbMessages);

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // The tag under R.id.t holds the item bound by the subclass's row; an _id of 0 skips
            // the dialog and leaves the long press unconsumed.
            case R.id.t6: {//删除此条消息
                Object tag = v.getTag(R.id.t);
                if (tag != null) {
                    final PushMessage pushMessage = (PushMessage) tag;
                    if (pushMessage.get_id() != 0) {
                        DialogUtils.showConfirmDialog(this, "删除此条消息吗？", "确定", "取消", new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The item leaves the list only after the subclass reports the
                                // delete succeeded; remove matches the same object the row was
                                // tagged with.
                                if (deleteMessage(pushMessage.get_id())) {
                                    messages.remove(pushMessage);
                                    adapter.notifyDataSetChanged();
                                    ToastUtils.show("操作成功");
                                    if (messages.size() == 0)
                                        StatusViewUtils.showEmptyView(BasePushMessageListActivity.this);
                                } else {
                                    ToastUtils.show("操作失败");
                                }
                            }
                        }, null);
                        // Consumes the long press as soon as the dialog opens, whatever the user
                        // then chooses.
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    protected abstract BaseAdapter createAdapter(List messages);

    /**
     * The returned flag decides whether the item is removed from the list and which toast is
     * shown.
     */
    protected abstract boolean deleteMessage(long messageId);
}
