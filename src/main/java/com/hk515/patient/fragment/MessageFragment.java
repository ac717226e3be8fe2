/*
 * Shows the logged-in user's chat conversations as a list, newest first, and opens a screen for
 * each conversation type when a row is tapped. Broadcast receivers are registered in onCreate and
 * removed in onDestroy. They reload the list when a chat message arrives or is sent, and on login;
 * on logoff they show the login overlay. loadConversations reads the stored conversations, sorts
 * them and copies them into the one `conversations` list that the adapter holds, then shows or
 * hides the empty view. onResume, onPause and setUserVisibleHint forward page resume and pause,
 * and the resume path reloads the list.
 */
package com.hk515.patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.advice.CaptureActivity;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.BaseFragment;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.im.ChatExtras;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.im.ConversationManager;
import com.hk515.patient.message.DoctorChatActivity;
import com.hk515.patient.message.GuideChatActivity;
import com.hk515.patient.message.HealthInformationActivity;
import com.hk515.patient.message.HospitalMessageListActivity;
import com.hk515.patient.message.VisitAssistantActivity;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.utils.AppConfig;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.ImageLoader2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.CircleImageView;
import com.hk515.patient.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles taps and long presses on its own list rows, and acts as tab page index 2 inside
 * MainActivity.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * 右上角二维码图标
     */
    private ImageView scanButton;

    private MyListView listView;
    private View loginLayout;
    private View emptyView;
    /**
     * The same list instance is handed to the adapter, so loads clear and refill it instead of
     * replacing it; notifyDataSetChanged then shows the new rows.
     */
    private List<Conversation> conversations = new ArrayList();
    /**
     * Reset to true after every logoff, so setting it false suppresses the login overlay for just
     * the next logoff broadcast.
     */
    public static boolean showLoginPrompt = true;
    private View rootView;

    /**
     * Maps a trimmed raw time string to the text DateUtils.showTime produced for it; nothing in
     * this class removes entries.
     */
    private HashMap<String, String> timeCache = new HashMap<String, String>();


    // 收到聊天消息的广播接收器
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception here is swallowed, for example a null action in the String switch or
            // missing user info.
            try {
                switch (intent.getAction()) {
                    case "ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED":
                    case "ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED":
                        // Reloads only when the conversation's owner is the current user; with no
                        // conversation extra it reloads unconditionally.
                        Serializable extra = intent.getSerializableExtra(ChatExtras.EXTRA_CONVERSATION);
                        if (extra != null) {
                            if (((Conversation) extra).getOwnerId().equals(UserManager.getInstance().getUserInfo().getUserID())) {
                                loadConversations();
                            }
                        } else
                            loadConversations();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "user_login":
                    // The receiver is registered in onCreate, so it can fire before
                    // createContentView has assigned loginLayout.
                    if (loginLayout != null)
                        loginLayout.setVisibility(View.GONE);
                    loadConversations();
                    break;
                case "user_logoff":
                    if (showLoginPrompt)
                        showLoginView();
                    showLoginPrompt = true;
                    break;
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.cb, null);
        listView = (MyListView) rootView.findViewById(R.id.uc);
        loginLayout = rootView.findViewById(R.id.ud);
        emptyView = rootView.findViewById(R.id.uh);
        // Starts invisible; loadConversations decides between VISIBLE and GONE once data is read.
        emptyView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // A logged-out user sees the login overlay at once instead of an empty list.
        if (!UserManager.getInstance().isLogin())
            showLoginView();

        return rootView;
    }

    @Override
    public void initData() {
        // Looked up in the host activity's layout, not rootView, so that layout must contain this
        // id.
        scanButton = (ImageView) activity.findViewById(R.id.st);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity((BaseActivity) activity, CaptureActivity.class, null);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation conversation = (Conversation) parent.getAdapter().getItem(position);
        UserInfo uInfo = UserManager.getInstance().getUserInfo();
        // Marks the conversation read in storage and reloads, so its unread badge is already
        // cleared when the user comes back.
        if (conversation.getUnreadCount() > 0) {
            ConversationManager.markAsRead(conversation.getOppositeId(), uInfo.getUserID());
            loadConversations();
        }
        // Type codes select the screen, e.g. 202 opens HospitalMessageListActivity with the
        // conversation under "EXTRA_DATA"; 203 passes no conversation, and any other type opens
        // nothing.
        switch (conversation.getMessageType()) {
            case 1:
                Intent intent = new Intent(getActivity(), DoctorChatActivity.class);
                intent.putExtra("EXTRA_DATA", conversation);
                startActivity(intent);
                break;
            case 201:
                intent = new Intent(getActivity(), VisitAssistantActivity.class);
                intent.putExtra("EXTRA_DATA", conversation);
                startActivity(intent);
                break;
            case 202:
                intent = new Intent(getActivity(), HospitalMessageListActivity.class);
                intent.putExtra("EXTRA_DATA", conversation);
                startActivity(intent);
                break;
            case 203:
                startActivity(new Intent(getActivity(), HealthInformationActivity.class));
                break;
            case 204:
                intent = new Intent(getActivity(), GuideChatActivity.class);
                intent.putExtra("EXTRA_DATA", conversation);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Conversation conversation = (Conversation) parent.getAdapter().getItem(position);

        // Returning true consumes the long press so onItemClick does not also run. The captured
        // conversation keeps its unread count from before deletion, which decides whether the
        // global unread count is refreshed.
        DialogUtils2.showConfirmDialog(getActivity(), "确定删除此消息吗？", "确定", "取消", new DialogUtils2.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (ConversationManager.deleteConversation(conversation.getOwnerId(), conversation.getOppositeId())) {
                    loadConversations();
                    if (conversation.getUnreadCount() > 0) {
                        AppConfig.updateUnreadCount();
                    }
                    ToastUtils.show("删除成功");
                } else {
                    ToastUtils.show("删除失败");
                }
            }
        }, null);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageReceiver is registered twice, with the activity for "action_bubble" and with
        // LocalBroadcastManager for the XMPP actions; onDestroy must undo both, plus
        // loginReceiver.
        CacheKeyUtils.registerReceiver(getActivity(), messageReceiver, new String[]{"action_bubble"});
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED");
        filter.addAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(messageReceiver, filter);
        CacheKeyUtils.registerReceiver(getActivity(), loginReceiver, new String[]{"user_login", "user_logoff"});
        // Index 2 is compared with MainActivity's current tab in onResume and onPause.
        setPageIndex(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses getActivity(), so this relies on the fragment still being attached when onDestroy
        // runs.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(messageReceiver);
        getActivity().unregisterReceiver(messageReceiver);
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page resume runs only when this fragment's tab is the selected one; the cast requires
        // the host to be MainActivity.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex())
            onPageResume();

    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        loadConversations();
    }

    private void loadConversations() {
        // Does nothing while logged out or before the view exists, leaving the current rows
        // untouched.
        if (UserManager.getInstance().isLogin() && rootView != null) {
            UserInfo uInfo = UserManager.getInstance().getUserInfo();
            ArrayList<Conversation> tempConversations = ConversationManager.getConversations(uInfo.getUserID());
            // 按时间倒序排列，时间相同时按名称排序
            Collections.sort(tempConversations, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((Conversation) o1, (Conversation) o2);
                }

                public int compareByTime(Conversation lhs, Conversation rhs) {
                    int compareTo = 1;
                    try {
                        if (DateUtils.parseTime(lhs.getTime()) > DateUtils.parseTime(rhs.getTime())) {
                            compareTo = -1;
                        } else if (DateUtils.parseTime(lhs.getTime()) == DateUtils.parseTime(rhs.getTime())) {
                            compareTo = lhs.getName().compareTo(rhs.getName());
                        }
                    } catch (Exception e) {
                        compareTo = lhs.getTime().compareTo(rhs.getTime());
                    }
                    return compareTo;
                }
            });
            if (tempConversations != null) {
                // The first successful load creates the adapter over the shared list; later loads
                // refill that list and notify the existing adapter.
                if (listView.getAdapter() == null) {
                    conversations.clear();
                    conversations.addAll(tempConversations);
                    listView.setAdapter(new ConversationAdapter(conversations));
                } else {
                    conversations.clear();
                    conversations.addAll(tempConversations);
                    ((ConversationAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
            // The empty view reflects the shared list, so it is shown whenever the list is empty
            // after the load.
            if (conversations.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void showLoginView() {
        // Clears the rows and attaches a fresh adapter only when logged out and the list view
        // exists.
        if (!UserManager.getInstance().isLogin() && listView != null) {
            conversations.clear();
            listView.setAdapter(new ConversationAdapter(conversations));
        }
        // Hides the empty view so it is not shown together with the login overlay.
        if (emptyView.getVisibility() == View.VISIBLE)
            emptyView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        // The click listener is set again on every call; it launches LoginActivity.
        loginLayout.findViewById(R.id.ug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.launch(activity, LoginActivity.class);
            }
        });
    }

    /**
     * True only between a visible hint and the next hidden hint, so onPagePause runs once per
     * visible-to-hidden change and not on a first hidden hint.
     */
    private boolean isUserVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the page becomes visible it sets the page code and reloads through
            // onPageResume.
            setPageCode("XX1000");
            isUserVisible = true;
            onPageResume();
        } else {
            if (isUserVisible) {
                onPagePause();
                isUserVisible = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, pausing only when this tab is the current one.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex())
            onPagePause();
    }

    /**
     * Row views are assigned in createItemView and filled in bindData.
     */
    private class ConversationHolder extends BaseViewHolder<Conversation> {
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView unreadView;
        private CircleImageView avatarView;

        @Override
        public void bindData() {
            Conversation data = getData();
            if (data != null) {
                nameView.setText(data.getName());
                // Content with a literal href=" goes through Html.fromHtml twice: the inner pass
                // decodes entities and drops tags, and the outer pass renders whatever markup that
                // text then holds.
                if (data.getContent().contains("href=\"")) {
                    contentView.setText(Html
                            .fromHtml(Html.fromHtml(data.getContent()).toString()));
                } else if (data.getContentType() == 9999) {
                    String des = "";
                    try {
                        JSONObject content = new JSONObject(data.getRemark());
                        des = content.optString("DRAFT_CONTENT");
                        if (!StringUtils.isEmpty(des))
                            contentView.setText(Html.fromHtml("<font color=\"#FF0000\">[草稿]</font> " + des));
                    } catch (Exception e) {
                    }
                } else {
                    contentView.setText(data.getContent());
                }
                try {
                    // On a cache miss DateUtils.showTime writes into timeView and that text is
                    // cached under the trimmed time; on any error the raw trimmed time is shown.
                    String date = timeCache.get(data.getTime().trim());
                    if (StringUtils.isEmpty(date)) {
                        DateUtils.showTime(data.getTime().trim(), timeView, 0);
                        timeCache.put(data.getTime().trim(), timeView.getText().toString());
                    } else
                        timeView.setText(date);
                } catch (Exception e) {
                    LogUtils.error("Chat Show Time Error", e);
                    timeView.setText(data.getTime().trim());
                }

                // The badge is hidden at zero and shows the count otherwise, e.g. 3 unread shows
                // "3".
                if (data.getUnreadCount() == 0) {
                    unreadView.setVisibility(View.GONE);
                } else {
                    unreadView.setText(data.getUnreadCount() + "");
                    unreadView.setVisibility(View.VISIBLE);
                }
                // Type 1 loads the contact photo, passing the same drawable for both
                // display-option arguments; types 201 to 204 use fixed icons, and any other type
                // leaves the avatar unchanged.
                switch (data.getMessageType()) {
                    case 1: {//一对一
                        ImageLoader.getInstance().displayImage(data.getPhotoUrl(), avatarView, ImageLoader2.getDisplayOptions(R.drawable.n2, R.drawable.n2));
                        break;
                    }
                    case 201: {//就诊助理
                        avatarView.setImageResource(R.mipmap.b);
                        break;
                    }
                    case 203: {//健康资讯
                        avatarView.setImageResource(R.drawable.ny);
                        break;
                    }
                    case 202: {//医院消息
                        avatarView.setImageResource(R.drawable.o3);
                        break;
                    }
                    case 204: {//导诊受理
                        avatarView.setImageResource(R.drawable.o6);
                        break;
                    }
                }
            }
        }

        @Override
        public View createItemView() {
            // Inflates one row and keeps its child views for later bindData calls.
            View view = View.inflate(getActivity(), R.layout.dx,
                    null);
            nameView = (TextView) view.findViewById(R.id.zw);
            timeView = (TextView) view.findViewById(R.id.zv);
            contentView = (TextView) view.findViewById(R.id.zx);
            unreadView = (TextView) view.findViewById(R.id.zu);
            avatarView = (CircleImageView) view.findViewById(R.id.zt);
            return view;
        }
    }

    /**
     * Each row it creates gets a new ConversationHolder bound to the shared conversations list.
     */
    private class ConversationAdapter extends ListBaseAdapter<Conversation> {

        public ConversationAdapter(List<Conversation> datas) {
            super(datas);
        }

        @Override
        public BaseViewHolder<Conversation> getHolder() {
            return new ConversationHolder();
        }
    }


}
