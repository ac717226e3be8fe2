/*
 * Pages through the photos passed in the "photoSelectList" extra with a ViewPager. Confirm returns
 * the same list as the RESULT_OK result and closes the screen; the back control closes without
 * setting a result. PhotoSelectWebViewActivity opens this screen with request code 10 after a
 * camera shot.
 */
package com.hk515.patient.common.view.photos;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;

import java.util.ArrayList;
import java.util.List;

public class PreViewPhotoActivity extends BaseWorkPhotoActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager viewPager;
    private PhotoPreViewAdapter pagerAdapter;
    private List<PhotoInfo> photos;
    private TextView confirmView;
    private RelativeLayout backLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.fm);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        viewPager = (ViewPager) findViewById(R.id.mw);
        confirmView = (TextView) findViewById(R.id.a7n);
        backLayout = (RelativeLayout) findViewById(R.id.sl);
    }

    @Override
    public void initData() {
        super.initData();

        // The list shown in the pager and later returned comes from this extra.
        photos = getIntent().getParcelableArrayListExtra("photoSelectList");
        if (photos == null){
            new RuntimeException("使用getIntent().putParcelableArrayListExtra(IntentPartner.EXTRA_URL, photoSelectList);传图片地址");
        }
        pagerAdapter = new PhotoPreViewAdapter(getSupportFragmentManager(),photos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        bindListeners();
    }

    private void bindListeners() {
        confirmView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Page-change callbacks are empty; the listener is registered but does nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a7n:
                // With a null or empty list, confirm does nothing and the screen stays open.
                if (photos != null && photos.size() > 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("photoSelectList", (ArrayList<? extends Parcelable>) photos);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }

                break;
            case R.id.sl:
                onBackPressed();
                break;
        }
    }
}
