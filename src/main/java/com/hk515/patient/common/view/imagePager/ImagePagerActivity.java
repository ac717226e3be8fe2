/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, one ImageDetailFragment
 * per URL, with a page counter and an optional save button. onCreate reads the intent, builds the
 * adapter, then applies the position, so currentPosition comes from the intent first and is
 * overridden by saved state. Saving runs on a background thread that takes the current page's
 * drawable, writes it through FileUtils, asks the media scanner to index it and reports the
 * outcome to the main thread through the handler.
 */
package com.hk515.patient.common.view.imagePager;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;

import java.util.ArrayList;

/**
 * 图片查看器
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    private final String saveDirectory = Environment.getExternalStorageDirectory().getPath()
            + "/_demoapp//Download/Image/";
    private final int saveMessageWhat = 4;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private HackyViewPager viewPager;
    private int currentPosition;
    private TextView pageCounter;
    private ImageButton saveButton;

    /**
     * readIntent replaces this with the can_save extra, which defaults to false, so when an intent
     * is present the button shows only if the caller asks for it.
     */
    private boolean canSave = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);

        viewPager = (HackyViewPager) findViewById(R.id.mw);
        pageCounter = (TextView) findViewById(R.id.h0);
        saveButton = (ImageButton) findViewById(R.id.mx);

        saveButton.setOnClickListener(this);

        // Must run before the adapter is built: it replaces imageUrls, possibly with null, which
        // the adapter treats as zero pages, and sets the starting position.
        readIntent(getIntent());

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);

        if (!canSave) {
            saveButton.setVisibility(View.GONE);
        }

        String counterText = getString(R.string.l2, (1), viewPager.getAdapter().getCount());
        pageCounter.setText(counterText);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Positions are zero-based, so selecting position 2 of 5 shows page 3 of 5;
                // currentPosition is what the save action reads.
                String counterText = getString(R.string.l2, (arg0 + 1), viewPager.getAdapter().getCount());
                pageCounter.setText(counterText);
                currentPosition = arg0;
            }

        });

        // The saved position wins over the image_index extra, so recreating the activity keeps the
        // page the user was on.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void initView() {

    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            currentPosition = intent.getIntExtra("image_index", 0);
            imageUrls = intent.getStringArrayListExtra("image_urls");
            canSave = intent.getBooleanExtra("can_save", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the pager's current item under the key onCreate reads back.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mx:
                DialogUtils.showConfirmDialog(this, "保存到手机?", "取消", "确定",
                        null, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                StatusViewUtils.showLoading(ImagePagerActivity.this, "请稍候");
                                // File work runs off the main thread; results come back through
                                // handler, created on the main thread with the activity, so its
                                // handleMessage runs there.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // currentPosition is read when the thread runs, so it
                                            // is the page showing at that moment.
                                            String uri = imageUrls.get(currentPosition);
                                            // Reuses the drawable the page's ImageView already
                                            // shows instead of loading it again; the adapter's
                                            // fragment list shares its index with imageUrls.
                                            Drawable d = ((ImagePagerAdapter) viewPager.getAdapter()).fragments.get(currentPosition).imageView.getDrawable();
                                            // The file name is the text after the last slash: for
                                            // .../photos/abc.jpg it is abc.jpg; with no slash
                                            // lastIndexOf gives -1, and the whole string is used.
                                            String name = uri.substring(uri.lastIndexOf("/") + 1);
                                            String path = FileUtils.saveDrawableAsJpeg(d, name);
                                            Uri u = Uri.parse("file://" + path);
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, u));
                                            // Success sends true with a display path built from
                                            // the name, such as /images/abc.jpg, and a delay
                                            // argument of 200.
                                            AppUtil.sendDelayedMessage(handler, saveMessageWhat, true, "/images/" + name, 200);
                                        } catch (Exception e) {
                                            // Any exception while reading, writing or scanning
                                            // ends here with false and an empty string.
                                            AppUtil.sendDelayedMessage(handler, saveMessageWhat, false, "", 200);
                                        }
                                    }
                                }).start();
                            }
                        });

                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case saveMessageWhat:
                    StatusViewUtils.dismissLoading();
                    if (msg.arg1 == 1001) {
                        // The location is appended only when obj is non-null.
                        ToastUtils.show("已保存到手机相册" + ((msg.obj == null) ? "" : (",位置:" + msg.obj.toString())));
                    } else {
                        ToastUtils.show("保存到手机相册失败");
                    }
                    break;
            }
        }
    };

    /**
     * Builds every fragment up front and returns those same instances, which lets the save code
     * reach a page's ImageView by index.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        public ArrayList<String> imageUrls;
        ArrayList<ImageDetailFragment> fragments = new ArrayList<>();

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
            fragments.clear();
            if (imageUrls != null) {
                for (String url : imageUrls) {
                    fragments.add(ImageDetailFragment.newInstance(url));
                }
            }
        }

        @Override
        public int getCount() {
            // A null URL list gives zero pages, matching the empty fragment list the constructor
            // leaves.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
