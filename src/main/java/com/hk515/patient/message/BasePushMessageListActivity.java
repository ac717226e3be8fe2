/*
 * Shows a list of stored messages that loads older ones when the user pulls down from the top, and
 * lets the user delete one with a long press. Subclasses supply the data through the abstract
 * hooks: initView calls loadData, then showMessages asks loadMessages for the first batch,
 * converts it, and builds the adapter over the shared messages list. Pulling down asks for the
 * next batch starting after what is already shown and puts it in front. Every change to the list
 * is made in that one list object and followed by notifyDataSetChanged, so the adapter always
 * reflects it.
 */
package com.hk515.patient.message;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.PushMessage;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePushMessageListActivity extends BaseActivity implements View.OnLongClickListener, SwipyRefreshLayout.OnRefreshListener {

    protected BaseAdapter adapter;
    protected MyListView listView;
    protected TitleBar titleBar;
    /**
     * The what-code the handler below reacts to by scrolling the list to its last row.
     */
    private final int scrollMessage = 101;

    /**
     * The adapter is created over this same list object, so the view follows any insert or removal
     * here once notifyDataSetChanged is called.
     */
    protected List messages = new ArrayList();
    protected SwipyRefreshLayout refreshLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.a7);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        listView = (MyListView) findViewById(R.id.gb);
        listView.setDivider(null);
        // finish() only schedules the activity to close, so the rest of initView still runs after
        // the toast.
        if (!UserManager.getInstance().isLogin()) {
            ToastUtils.show("还未登录");
            finish();
        }
        titleBar = (TitleBar) findViewById(R.id.ck);
        refreshLayout.setEnabled(true);
        refreshLayout.reset();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(this);
        // loadData runs before showMessages, so a subclass can prepare its source before the first
        // loadMessages(0) call reads from it.
        loadData();
        showMessages();
    }

    protected abstract BaseAdapter createAdapter(List messages);

    /**
     * Receives 0 for the first batch and messages.size() on each pull, so the argument is the
     * number of messages already shown.
     */
    protected abstract ArrayList<ChatMessage> loadMessages(int count);

    protected abstract ArrayList convertMessages(ArrayList<ChatMessage> messages);

    protected abstract void loadData();

    /**
     * If the first batch is null or empty, the adapter stays null and the empty page is shown
     * instead of the list.
     */
    private void showMessages() {
        ArrayList<ChatMessage> pushMessages = loadMessages(0);
        if (pushMessages != null && pushMessages.size() > 0) {
            messages.clear();
            messages.addAll(convertMessages(pushMessages));
            adapter = createAdapter(messages);
            listView.setAdapter(adapter);
            // The scroll is posted to the handler with a 200 ms delay, so it runs after setAdapter
            // has returned rather than inside this call.
            handler.sendEmptyMessageDelayed(scrollMessage, 200);
        } else {
            DialogUtils.showEmptyPage(this);
        }
    }

    @Override
    public void onSwipeRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // With 20 messages on screen this calls loadMessages(20), asking for the batch
                // that comes after those 20.
                List newMessages = convertMessages(loadMessages(messages.size()));
                // A null adapter means the first load found nothing; in that case pulling shows
                // the no-more-history toast and adds nothing.
                if (adapter == null || newMessages == null || newMessages.size() <= 0) {
                    ToastUtils.show("没有更多历史数据了");
                    // Pulling is disabled once no older data remains, so further pulls are
                    // impossible.
                    refreshLayout.setEnabled(false);
                } else {
                    // Inserting at index 0 puts the older batch above the rows already shown.
                    messages.addAll(0, newMessages);
                    adapter.notifyDataSetChanged();
                }
                // The spinner is stopped in both branches, so a pull never leaves it running.
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case scrollMessage:
                    // Selects the last row; with 15 rows this selects index 14. It reads the count
                    // from the list view's own adapter.
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                    break;
                default:
            }
        }
    };

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.t6:
                // The row view carries its PushMessage under the tag key R.id.t; an untagged view
                // or an item with id 0 gets no dialog.
                Object obj = v.getTag(R.id.t);
                if (obj == null)
                    break;
                final PushMessage pushMessage = (PushMessage) obj;
                if (pushMessage.get_id() == 0)
                    break;
                DialogUtils2.showConfirm(this, "删除此条消息吗？", "确定", "取消", new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The item is removed from the list only when deleteMessage reports
                        // success; removal goes by object equality on the tagged item.
                        if (deleteMessage(pushMessage.get_id())) {
                            messages.remove(pushMessage);
                            adapter.notifyDataSetChanged();
                            ToastUtils.show("操作成功");
                            if (messages.size() == 0) {
                                DialogUtils.showEmptyPage(BasePushMessageListActivity.this);
                            }
                        } else {
                            ToastUtils.show("操作失败");
                        }
                    }
                }, null);
                // Returning true consumes the long press for R.id.t6; any other view returns false
                // and is left to other handlers.
                return true;
        }
        return false;
    }

    protected abstract boolean deleteMessage(long id);
}
