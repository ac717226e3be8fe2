/*
 * Shows the user's favorited doctors and hospitals as two tabs whose titles carry a count in
 * parentheses. The counts start from the cached user info so titles appear at once. A server
 * request then replaces them, and each removal lowers them by one. Every count change goes through
 * refreshTabTitles, which rebuilds the titles, writes the counts back into the cached user info
 * and flags MineFragment for refresh. updatePager then pushes the new titles to the pager.
 */
package com.hk515.patient.mine.favorite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.doctor.favorite.FavoriteHospitalFragment;
import com.hk515.patient.activity.visit.doctor.service.FavoriteDoctorFragment;
import com.hk515.patient.common.view.uiView.IndicatorViewPager;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFavoritesActivity extends BaseActivity {

    private IndicatorViewPager pagerView;

    private List<Fragment> fragments;
    private ArrayList<String> tabTitles;

    /**
     * Both counts feed the tab titles and are copied back into the logged-in user's info whenever
     * titles are rebuilt.
     */
    private int doctorCount;
    private int hospitalCount;
    /**
     * Tab index read from the launch extras; it selects the first visible page and is passed again
     * on every title update.
     */
    private int initialPage;

    @Override
    protected void initView() {
        setContentView(R.layout.bj);

        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("我的收藏");
        setPageCode("WDSC1000");

        pagerView = (IndicatorViewPager) findViewById(R.id.sa);
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();

        // Order fixes the tabs: index 0 is doctors and index 1 is hospitals, matching the title
        // positions in refreshTabTitles.
        fragments.add(FavoriteDoctorFragment.newInstance());
        fragments.add(FavoriteHospitalFragment.newInstance());

        // Seeded from cached user info so the tabs show counts before the network request below
        // returns.
        doctorCount = LoginManager.getInstance().getUserInfo().getCollectDoctorCount();
        hospitalCount = LoginManager.getInstance().getUserInfo().getCollectHospitalCount();

        // Titles must exist before setTitlesAndAdapter, which receives this list.
        refreshTabTitles();

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        pagerView.setTitlesAndAdapter(tabTitles, adapter);
        initialPage = getIntent().getExtras().getInt("");
        pagerView.setCurrentPager(initialPage);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String msg) {
                // Counts are read from the top-level response, not from data; a missing key makes
                // optInt yield 0.
                if (response != null) {
                    doctorCount = response.optInt("doctorCollectQuantity");
                    hospitalCount = response.optInt("hospitalCollectQuantity");

                    refreshTabTitles();
                    updatePager();
                }
            }

            @Override
            public void onFailure(JSONObject response, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        };

        RequestBuilder builder = new RequestBuilder();
        builder.setContext(this)
                .setCallback(callback);

        RequestManager.getInstance(this).getCollectCount(builder);
    }

    /**
     * Titles are cleared and re-added rather than edited. For example, doctorCount 3 and
     * hospitalCount 0 produce suffixes "(3)" and "(0)".
     */
    public void refreshTabTitles() {
        tabTitles.clear();
        tabTitles.add(0, "收藏的医生(" + doctorCount + ")");
        tabTitles.add(1, "收藏的医院(" + hospitalCount + ")");

        LoginManager.getInstance().getUserInfo().setCollectDoctorCount(doctorCount);
        LoginManager.getInstance().getUserInfo().setCollectHospitalCount(hospitalCount);

        // Static flag read elsewhere, set so the mine screen reloads and shows the changed counts.
        MineFragment.needRefresh = true;
    }

    public void updatePager() {
        pagerView.updateTitles(tabTitles, initialPage);
    }

    /**
     * Adjusts the count locally without a request: 5 becomes 4 and the doctor tab title is rebuilt
     * to "(4)".
     */
    public void onDoctorUnfavorited() {
        --doctorCount;
        refreshTabTitles();
        updatePager();
    }

    public void onHospitalUnfavorited() {
        --hospitalCount;
        refreshTabTitles();
        updatePager();
    }
}
