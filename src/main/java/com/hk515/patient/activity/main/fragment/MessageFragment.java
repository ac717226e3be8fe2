/*
 * Shows the signed-in user's conversations in one tab of MainActivity, newest first, and opens a
 * chat or push-message screen for the tapped row based on its message type. Broadcast receivers
 * reload the list when chat messages arrive or are sent, and switch between the list and a login
 * prompt on login and logoff. Each reload copies the stored conversations into one shared list
 * that the adapter keeps by reference, then tells the adapter to redraw. Tab switches
 * (setUserVisibleHint) and lifecycle changes (onResume/onPause) both lead to
 * onPageShow/onPageHide, and onPageShow triggers the reload.
 */
package com.hk515.patient.activity.main.fragment;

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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.im.base.BroadcastKeys;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.im.chat.GuideChatActivity;
import com.hk515.patient.activity.im.pushMessage.HealthInformationActivity;
import com.hk515.patient.activity.im.pushMessage.HospitalMessageListActivity;
import com.hk515.patient.activity.im.pushMessage.VisitAssistantActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.doctor.search.CaptureActivity;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.CircleImageView;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.entity.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息页
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * The user_logoff branch of loginReceiver calls showLoginView only while this is true, then
     * sets it back to true, so setting it to false before a logoff broadcast skips the prompt for
     * that one broadcast.
     */
    public static boolean needRefresh = true;
    private View rootView;
    private ImageView scanButton;
    private MyListView listView;
    /**
     * The adapter holds this same list instance, so refreshes must clear and refill it in place
     * rather than assign a new list.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private View loginTipView, emptyView;
    /**
     * 时间字符串到已显示时间文本的缓存
     */
    private HashMap<String, String> timeTextCache = new HashMap<>();
    /**
     * Set when setUserVisibleHint fires onPageShow, so onPageHide runs once per shown period and
     * not for an initial hidden hint.
     */
    private boolean userVisible;

    /**
     * Does nothing while logged out or before createView has built rootView, because listView and
     * emptyView are still unset then.
     */
    private void loadConversations() {
        if (!LoginManager.getInstance().isLogin() || rootView == null) {
            return;
        }
        ArrayList<Conversation> temp = ConversationStore.getConversations(LoginManager.getInstance().getUserInfo().getUserID());
        /*
         *消息列表按时间倒序排列
         */
        Collections.sort(temp, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                // Casts are needed because the comparator is declared with the raw type.
                return compareConversations((Conversation) lhs, (Conversation) rhs);
            }

            // Orders newer times first; for equal times it orders by name ascending; if either
            // time fails to parse it falls back to ascending string order of the raw times.
            // Example: if lhs parses to 2000 ms and rhs to 1000 ms, it returns -1, so lhs comes
            // first.
            public int compareConversations(Conversation conversationDetails1,
                                            Conversation conversationDetails2) {
                try {
                    if (DateUtils.toMillis(conversationDetails1.getTime()) > DateUtils.toMillis(conversationDetails2.getTime())) {
                        return -1;
                    } else if (DateUtils.toMillis(conversationDetails1.getTime()) == DateUtils.toMillis(conversationDetails2.getTime())) {
                        return conversationDetails1.getName().compareTo(conversationDetails2.getName());
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    return conversationDetails1.getTime()
                            .compareTo(conversationDetails2.getTime());
                }
            }
        });
        if (temp != null) {
            // The first load creates the adapter over conversations. Later loads keep that adapter
            // and only notify it, since it already refers to the refilled list.
            if (listView.getAdapter() == null) {
                conversations.clear();
                conversations.addAll(temp);
                listView.setAdapter(new ConversationAdapter(conversations));
            } else {
                conversations.clear();
                conversations.addAll(temp);
                ((ConversationAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
        // Runs after the copy, so the empty view reflects the list that is now showing.
        if (conversations.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * On logout, clears the list and sets a fresh adapter over it so no rows from the previous
     * user remain. The empty view is hidden so only the login tip shows, and the tip's button
     * opens LoginActivity.
     */
    private void showLoginView() {
        if (!LoginManager.getInstance().isLogin() && listView != null) {
            /*
             * 用户退出登录，清空列表
             */
            conversations.clear();
            listView.setAdapter(new ConversationAdapter(conversations));
        }
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        loginTipView.setVisibility(View.VISIBLE);
        loginTipView.findViewById(R.id.ug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openActivity(activity, LoginActivity.class);
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.cb, null);
        listView = (MyListView) rootView.findViewById(R.id.uc);
        loginTipView = rootView.findViewById(R.id.ud);
        emptyView = rootView.findViewById(R.id.uh);
        // Starts INVISIBLE, not GONE, until the first loadConversations call decides between
        // VISIBLE and GONE.
        emptyView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // A logged-out user sees the login tip straight away; a logged-in user's rows are filled
        // in later by onPageShow.
        if (!LoginManager.getInstance().isLogin()) {
            showLoginView();
        }
        return rootView;
    }

    @Override
    public void initData() {
        // The scan button is looked up in the host activity's layout, not in rootView, so the host
        // must contain it.
        scanButton = (ImageView) activity.findViewById(R.id.st);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启扫描二维码
                ActivityNavigator.startActivity((BaseActivity) activity, CaptureActivity.class, null);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Conversation conversation = (Conversation) adapterView.getAdapter().getItem(i);
        UserInfo mUserInfo = LoginManager.getInstance().getUserInfo();
        // Clears the unread state in the store before navigating and reloads, so the row's badge
        // is gone when the user returns.
        if (conversation.getUnreadCount() > 0) {
            ConversationStore.markAsRead(conversation.getOppositeId(), mUserInfo.getUserID());
            loadConversations();
        }
        // Type 1 opens doctor chat, 201 the visit assistant, 202 hospital messages, 203 health
        // information (with no conversation extra) and 204 guide chat. Any other type does
        // nothing.
        switch (conversation.getMessageType()) {
            case 1:
                Intent i1 = new Intent(getActivity(), DoctorChatActivity.class);
                i1.putExtra("EXTRA_DATA", conversation);
                startActivity(i1);
                break;
            case 201:
                Intent i2 = new Intent(getActivity(), VisitAssistantActivity.class);
                i2.putExtra("EXTRA_DATA", conversation);
                startActivity(i2);
                break;
            case 202:
                Intent i3 = new Intent(getActivity(), HospitalMessageListActivity.class);
                i3.putExtra("EXTRA_DATA", conversation);
                startActivity(i3);
                break;
            case 203:
                Intent i4 = new Intent(getActivity(), HealthInformationActivity.class);
                startActivity(i4);
                break;
            case 204:
                Intent i5 = new Intent(getActivity(), GuideChatActivity.class);
                i5.putExtra("EXTRA_DATA", conversation);
                startActivity(i5);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        final Conversation conversation = (Conversation) adapterView.getAdapter().getItem(i);
        DialogUtils.showConfirmDialog(getActivity(), "确定删除此消息吗？", "确定", "取消", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Deletes by owner and counterpart id. The captured conversation object still
                // holds its old unread count, which the next check reads after the reload.
                if (ConversationStore.deleteConversation(conversation.getOwnerId(), conversation.getOppositeId())) {
                    loadConversations();
                    // The shared bubble count is refreshed only when the deleted conversation
                    // still had unread messages.
                    if (conversation.getUnreadCount() > 0) {
                        UpdateBubbleManager.refresh();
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
        // The same chatMessageReceiver is registered twice: through AppUtil for "action_bubble"
        // and through LocalBroadcastManager for the two XMPP chat actions. onDestroy undoes both
        // registrations.
        AppUtil.registerReceiver(getActivity(), chatMessageReceiver, new String[]{"action_bubble"});
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED");
        intentFilter.addAction("ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(chatMessageReceiver, intentFilter);
        AppUtil.registerReceiver(getActivity(), loginReceiver, new String[]{"user_login", "user_logoff"});
        // This index is compared with MainActivity.getCurrentTab() in onResume and onPause to tell
        // whether this tab is the one on screen.
        setPageIndex(2);
    }

    private BroadcastReceiver chatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case "ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED":
                    case "ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED":
                        // The extra, when present, is the Conversation affected by the message.
                        Serializable data = intent.getSerializableExtra(BroadcastKeys.LIST_MESSAGE_ACTION);
                        if (data != null) {
                            // Reloads only when the conversation belongs to the signed-in user, so
                            // broadcasts for another account are ignored. A broadcast without a
                            // payload always reloads.
                            if (((Conversation) data).getOwnerId().equals(LoginManager.getInstance().getUserInfo().getUserID())) {
                                loadConversations();
                            }
                        } else {
                            loadConversations();
                        }
                        break;
                    // Listened for, but no action is taken here.
                    case "action_bubble":
                    default:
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
                    // The null check covers a login broadcast that arrives before createView has
                    // built the views; loadConversations returns early in that case too.
                    if (loginTipView != null) {
                        loginTipView.setVisibility(View.GONE);
                    }
                    loadConversations();
                    break;
                case "user_logoff":
                    if (needRefresh) {
                        showLoginView();
                    }
                    MessageFragment.needRefresh = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes all three registrations made in onCreate: the local one first, then the two made on
     * the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(chatMessageReceiver);
        getActivity().unregisterReceiver(chatMessageReceiver);
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity. Only the current tab reloads on resume,
        // so resuming MainActivity while another tab is shown does not reload this list.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageShow();
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        loadConversations();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Sets the page code before onPageShow, so the page-show handling in the base class
            // sees it.
            setPageCode("XX1000");
            userVisible = true;
            onPageShow();
        } else {
            // Hides only a page that this method previously showed.
            if (userVisible) {
                onPageHide();
                userVisible = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so onPageHide runs only when this tab is the visible one.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageHide();
        }
    }

    /**
     * Supplies a new ConversationHolder for each row view that the base adapter creates.
     */
    private class ConversationAdapter extends ListBaseAdapter<Conversation> {

        public ConversationAdapter(List<Conversation> groups) {
            super(groups);
        }

        @Override
        public ViewHolder<Conversation> getHolder() {
            return new ConversationHolder();
        }
    }

    private class ConversationHolder extends ViewHolder<Conversation> {

        private CircleImageView avatarView;

        private TextView nameView, timeView, contentView, unreadView;

        @Override
        public void bindView() {
            Conversation bean = getData();
            if (bean == null) {
                return;
            }
            nameView.setText(bean.getName());
            // Content containing a link is parsed as HTML twice. The plain text from the first
            // pass is parsed again, so escaped markup inside the content is rendered rather than
            // shown as tags.
            if (bean.getContent().contains("href=\"")) {
                contentView.setText(Html.fromHtml(Html.fromHtml(bean.getContent()).toString()));
            } else if (bean.getContentType() == 9999) {
                try {
                    JSONObject json = new JSONObject(bean.getRemark());
                    String draft = json.optString("DRAFT_CONTENT");
                    if (!StringUtils.isEmpty(draft)) {
                        contentView.setText(Html.fromHtml("<font color=\"#FF0000\">[草稿]</font> " + draft));
                    }
                } catch (Exception e) {
                }
            } else {
                contentView.setText(bean.getContent());
            }
            try {
                // Caches display text by trimmed time string. On a miss, DateUtils.showTime writes
                // the text into timeView and that text is stored. Example: two rows with the same
                // time string format it once, and the second row reuses the cached text.
                String currentTimeContent = timeTextCache.get(bean.getTime().trim());
                if (StringUtils.isEmpty(currentTimeContent)) {
                    DateUtils.showTime(bean.getTime().trim(), timeView, 0.0);
                    timeTextCache.put(bean.getTime().trim(), timeView.getText().toString());
                } else {
                    timeView.setText(currentTimeContent);
                }
            } catch (Exception e) {
                // If formatting fails, the row shows the raw trimmed time string instead.
                LogUtils.error("Chat Show Time Error", e);
                timeView.setText(bean.getTime().trim());
            }
            // A zero count hides the badge; any other count is shown as its number.
            if (bean.getUnreadCount() == 0) {
                unreadView.setVisibility(View.GONE);
            } else {
                unreadView.setText(bean.getUnreadCount() + "");
                unreadView.setVisibility(View.VISIBLE);
            }

            // Only type 1 loads a remote photo, using the same drawable as both placeholder and
            // failure image. Types 201–204 use fixed icons, and other types leave the avatar as it
            // was.
            switch (bean.getMessageType()) {
                case 1:
                    ImageLoader.getInstance().displayImage(bean.getPhotoUrl(), avatarView, ImageLoaderHelper.getOptions(R.drawable.n2, R.drawable.n2));
                    break;
                case 201:
                    avatarView.setImageResource(R.mipmap.b);
                    break;
                case 202:
                    avatarView.setImageResource(R.drawable.o3);
                    break;
                case 204:
                    avatarView.setImageResource(R.drawable.o6);
                    break;
                case 203:
                    avatarView.setImageResource(R.drawable.ny);
                    break;
                default:
                    break;
            }
        }

        @Override
        public View createView() {
            // Inflates the row layout and keeps references to its child views, which bindView
            // fills for each item.
            View view = View.inflate(getActivity(), R.layout.dx, null);
            nameView = (TextView) view.findViewById(R.id.zw);
            timeView = (TextView) view.findViewById(R.id.zv);
            contentView = (TextView) view.findViewById(R.id.zx);
            unreadView = (TextView) view.findViewById(R.id.zu);
            avatarView = (CircleImageView) view.findViewById(R.id.zt);
            return view;
        }

    }
}
