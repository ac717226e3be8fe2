/*
 * Hosts two editor fragments, adult first and child second, in a tabbed IndicatorViewPager, and
 * receives their results through PatientInfoCallback. Intent extras choose the title and page code
 * and say whether the main account is being edited. The main-account and from-registration flags
 * are forwarded to both fragments as arguments. Both callbacks store or update cached user data
 * and set MineFragment.needRefresh before leaving the screen.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.payment.PayLauncher;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.IndicatorViewPager;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改/填写就诊人资料
 *
 */
public class AddPatientInfoActivity extends BaseActivity implements PatientInfoCallback {
    private IndicatorViewPager viewPager;
    private boolean isMainAccount; // 是否修改主账号的资料
    private List<Fragment> fragments = new ArrayList<>();
    private boolean toOneWallet; // 添加完基本资料, 是否转到账户页
    private boolean fromRegistration; // 是否从预约挂号页跳转过来

    @Override
    protected void initView() {
        setContentView(R.layout.bj);
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("");
        isMainAccount = getIntent().getBooleanExtra("EXTRA_MAIN_ACCOUNT", false);
        if (isMainAccount) {
            titleBar.setTextTitle(getString(R.string.ic));
            setPageCode("");
            // Only read for the main account, so for other patients it stays false and onInfoSaved
            // always shows the dialog.
            toOneWallet = getIntent().getBooleanExtra("EXTRA_TO_ONE_WALLET", false);

        } else {
            titleBar.setTextTitle(getString(R.string.z));
            setPageCode("");
        }

        fromRegistration = getIntent().getBooleanExtra("EXTRA_FROM_REGISTRATION", false);
        viewPager = (IndicatorViewPager) findViewById(R.id.sa);
        setupViewPager();
    }

    /**
     * Builds two tab titles and two fragments in the same order, so each title matches the page at
     * the same position. Both fragments receive the same Bundle instance. The adapter serves the
     * held fragment instances from the list rather than creating new ones.
     */
    private void setupViewPager() {
        ArrayList<String> tabName = new ArrayList<>();
        tabName.add("");
        tabName.add("");
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_MAIN_ACCOUNT", isMainAccount);
        args.putBoolean("EXTRA_FROM_REGISTRATION", fromRegistration);
        fragments.add(AdultInfoEditorFragment.newInstance(args));
        fragments.add(ChildInfoEditorFragment.newInstance(args));
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setTitlesAndAdapter(tabName, adapter);
    }

    /**
     * 成人/儿童保存成功
     *
     * @param userDetail 用户当前的详细信息
     */
    @Override
    public void onInfoSaved(JSONObject userDetail) {
        LoginManager.getInstance().saveUserDetail(userDetail);
        MineFragment.needRefresh = true;
        if (!toOneWallet) {
            DialogUtils.showDialogWithTitle(this,
                    "实名资料已经完成",
                    "",
                    "",
                    "",
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(AddPatientInfoActivity.this, PatientManagerActivity.class);
                            startActivity(intent);
                            activityLeftIn();
                            finish();
                        }
                    },
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    },
                    false);

        } else {
            PayLauncher.launchPluginWithExit(this, true, false);
        }
    }


    @Override
    public void onAddSuccess() {
        ToastUtils.show("就诊人添加成功");
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        userInfo.setPatientMemberCount(userInfo.getPatientMemberCount() + 1);
        MineFragment.needRefresh = true;
        setResult(RESULT_OK);
        finish();
    }

}
