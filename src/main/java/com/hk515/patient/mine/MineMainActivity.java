/*
 * Hosts the "mine" screen: logged-in users see a message tab and an order tab as fragments inside
 * R.id.vp, while others see a login prompt. initViews reads the login state once and picks a
 * layout. onResume compares isLogin with wasLoggedIn, so only a change of state rebuilds the tabs
 * or swaps to the prompt. currentTab is the fragment refreshed after a logout or when another
 * activity returns a result. The more button opens a lazily built, full-screen popup menu whose
 * buttons have their own listeners.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.hk515.patient.BaseFragmentActivity;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.util.UserManager;

/**
 * “我的”页面
 */
public class MineMainActivity extends BaseFragmentActivity {

    private Button moreButton;

    private Button messageButton;

    private Button orderedButton;
    private Button loginButton;

    MessageFragment messageFragment;

    OrderListFragment orderFragment;
    /**
     * Set only by showLoggedInTabs; the logout path in onResume relies on it having run, which a
     * true wasLoggedIn guarantees.
     */
    BaseFragment currentTab;

    /**
     * Login state seen at the last onCreate or onResume.
     */
    private boolean wasLoggedIn;
    Integer[] tabButtonIds = new Integer[]{R.id.btn_message, R.id.btn_ordered};
    int defaultTabId = R.id.btn_message;
    PopupWindow pulldownWindow;


    private View.OnClickListener tabClickListener = new TabClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_main);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only transitions act. Going from logged out to logged in builds the tabs; going from
        // logged in to logged out refreshes the current tab and shows the prompt. An unchanged
        // state does nothing.
        if (isLogin) {
            if (!wasLoggedIn) {
                showLoggedInTabs();
            }
        } else if (wasLoggedIn) {
            currentTab.refresh(false);
            showLoginPrompt();
        }
        wasLoggedIn = isLogin;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageFragment != null) {
            messageFragment = null;
        }
        if (orderFragment != null) {
            orderFragment = null;
        }
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result refreshes the visible tab, whatever the request or result code.
        currentTab.refresh(false);
    }

    private void initViews() {
        setTextById(R.id.topMenuTitle, "我的");
        hideView(R.id.btn_back);

        moreButton = (Button) findViewById(R.id.btn_more);
        messageButton = (Button) findViewById(R.id.btn_message);
        orderedButton = (Button) findViewById(R.id.btn_ordered);
        loginButton = (Button) findViewById(R.id.btn_login);
        userSession = UserManager.getInstance(this);
        // Seeds wasLoggedIn so the first onResume sees no change and does not rebuild the tabs
        // built here.
        isLogin = userSession.isLogin();
        wasLoggedIn = isLogin;
        if (isLogin) {
            showLoggedInTabs();
        } else {
            showLoginPrompt();
        }
    }

    private void initListeners() {
        moreButton.setOnClickListener(new MoreClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    private void showLoggedInTabs() {
        showView(R.id.ll_tabContents);
        hideView(R.id.rl_noLogin);
        showView(R.id.btn_more);
        // Fragments already attached under these tags are looked up and, when both are found,
        // removed before a fresh pair is added under the same tags.
        messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("message");
        orderFragment = (OrderListFragment) getSupportFragmentManager().findFragmentByTag("order");
        if (messageFragment != null && orderFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(messageFragment).remove(orderFragment).commit();
        }
        messageFragment = new MessageFragment();
        orderFragment = new OrderListFragment();
        // The order fragment is added hidden and the message fragment visible, so the message tab
        // shows first and currentTab matches it.
        getSupportFragmentManager().beginTransaction().add(R.id.vp, orderFragment, "order").hide(orderFragment)
                .add(R.id.vp, messageFragment, "message").commit();
        currentTab = messageFragment;
        // Marks the message button as the selected tab in light blue; both tab buttons share
        // tabClickListener.
        messageButton.setSelected(true);
        messageButton.setTextColor(getResources().getColor(R.color.light_blue));
        messageButton.setOnClickListener(tabClickListener);
        orderedButton.setOnClickListener(tabClickListener);
    }

    private void showLoginPrompt() {
        showView(R.id.rl_noLogin);
        hideView(R.id.ll_tabContents);
    }

    void showPulldownMenu(View parent) {
        // The popup and its button listeners are created once and reused on later opens.
        if (pulldownWindow == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View pulldownView =
                    inflater.inflate(R.layout.mine_pulldown, null);
            pulldownWindow = new PopupWindow(pulldownView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            Button dossierButton = (Button) pulldownView.findViewById(R.id.btn_dossier);
            Button recordButton = (Button) pulldownView.findViewById(R.id.btn_record);
            Button reportButton = (Button) pulldownView.findViewById(R.id.btn_report);
            Button cancelButton = (Button) pulldownView.findViewById(R.id.btn_cancel);

            dossierButton.setOnClickListener(new DossierClickListener(this));
            recordButton.setOnClickListener(new RecordClickListener(this));
            reportButton.setOnClickListener(new ReportClickListener(this));
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        // Focus, outside touches and a translucent black background are reapplied on every show.
        // With a background set and outside touches enabled, touching outside the content
        // dismisses the window.
        pulldownWindow.setFocusable(true);
        pulldownWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        pulldownWindow.setBackgroundDrawable(dw);
        pulldownWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // Shown centered over the whole screen; parent only supplies the window to attach to.
        pulldownWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /** 更多 opens the pull-down menu (dossier, records, complaints). */
    static final class MoreClickListener implements View.OnClickListener {

        private final MineMainActivity activity;

        MoreClickListener(MineMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The clicked button serves as the anchor view that showAtLocation needs.
            activity.showPulldownMenu(v);
        }
    }
}
