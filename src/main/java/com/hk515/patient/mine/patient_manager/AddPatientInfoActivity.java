/*
 * Hosts the adult and child patient editors as two pages of an IndicatorViewPager and acts as
 * their PatientAddCallback. Intent extras pick the title and page code, and decide whether the
 * flow is the main account's real-name setup or adding another patient. onInfoSaved handles a
 * saved main-account profile and either offers to add family members or continues to payment,
 * while onPatientAdded bumps the local patient count and returns RESULT_OK to the caller.
 */
package com.hk515.patient.mine.patient_manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.pay.PayDispatcher;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.IndicatorViewPager;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 添加就诊人信息界面
 */

public class AddPatientInfoActivity extends BaseActivity implements PatientAddCallback {

    private List<Fragment> fragments = new ArrayList<>();
    private IndicatorViewPager viewPager;
    private boolean toOneWallet;
    private boolean isMainAccount;
    private boolean fromRegistration;

    @Override
    protected void initView() {
        setContentView(R.layout.bj);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.ck);
        // This title is always replaced by one of the two branches below.
        mTitleBar.setTextTitle("我的收藏");
        isMainAccount = getIntent().getBooleanExtra("EXTRA_MAIN_ACCOUNT", false);
        if (isMainAccount) {
            mTitleBar.setTextTitle(getString(R.string.ic));
            setPageCode("SMZL1000");
            // The wallet flag is read only for the main account, so in any other mode it stays
            // false.
            toOneWallet = getIntent().getBooleanExtra("EXTRA_TO_ONE_WALLET", false);
        } else {
            mTitleBar.setTextTitle(getString(R.string.z));
            setPageCode("JZRGL1100");
        }
        fromRegistration = getIntent().getBooleanExtra("EXTRA_FROM_REGISTRATION", false);
        viewPager = (IndicatorViewPager) findViewById(R.id.sa);
        setupPager();
    }

    /***
     * 设置PagerView
     */
    private void setupPager() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add("成人");
        titles.add("儿童");
        Bundle bundle = new Bundle();
        // One bundle is shared by both editors, and each reads these flags in its onCreate.
        bundle.putBoolean("EXTRA_MAIN_ACCOUNT", isMainAccount);
        bundle.putBoolean("EXTRA_FROM_REGISTRATION", fromRegistration);
        fragments.add(AdultInfoEditorFragment.newInstance(bundle));
        fragments.add(ChildInfoEditorFragment.newInstance(bundle));
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The list is filled above before the adapter exists, and its order matches the
                // titles: position 0 is the adult page, position 1 the child page.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setup(titles, adapter);
    }

    @Override
    public void onInfoSaved(JSONObject response) {
        // Stores the returned profile and flags MineFragment so it reloads when shown again.
        UserManager.getInstance().saveUserInfo(response);
        MineFragment.sRefreshNeeded = true;
        // Without the wallet flag the user is offered a move to patient management; with it the
        // flow continues through PayDispatcher.
        if (!toOneWallet) {
            // 实名资料已经完成
            DialogUtils2.showConfirmDialogWithMessage(this,
                    "实名资料已经完成",
                    "还可以绑定家庭成员为就诊人，帮Ta预约",
                    "立即添加",
                    "取消",
                    new DialogUtils2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming opens patient management and closes this screen;
                            // cancelling only closes it.
                            Intent intent = new Intent(AddPatientInfoActivity.this, PatientManagerActivity.class);
                            AddPatientInfoActivity.this.startActivity(intent);
                            AddPatientInfoActivity.this.activityLeftIn();
                            AddPatientInfoActivity.this.finish();
                        }
                    },
                    new DialogUtils2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    },
                    false);
        } else {
            PayDispatcher.dispatch(this, true, false);
        }

    }

    @Override
    public void onPatientAdded() {
        ToastUtils.showToast("就诊人添加成功");
        UserInfo user = UserManager.getInstance().getUserInfo();
        // The count is raised locally instead of reloading the profile from the server.
        user.setPatientMemberCount(user.getPatientMemberCount() + 1);
        MineFragment.sRefreshNeeded = true;
        setResult(RESULT_OK);
        finish();
    }
}
