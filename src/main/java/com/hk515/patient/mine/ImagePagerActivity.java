/*
 * A full-screen pager over the image URLs passed in the intent, opened at a given index. Each page
 * is an ImageFragment built by ImagePagerAdapter, a text indicator shows the page number, and a
 * button saves images. The current page survives recreation through the saved-state bundle.
 * saveImage writes a file through FileUtil and, on success, asks the media scanner to index it so
 * the image appears in the gallery.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.patient.R;
import com.hk515.util.FileUtil;
import com.hk515.util.StringUtils;
import com.hk515.view.HackyViewPager;

import java.io.File;

public class ImagePagerActivity extends FragmentActivity {

    String[] imageUrls;
    int position;
    HackyViewPager pager;
    TextView indicator;

    private Button saveButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager);
        // The start index defaults to 0; a null URL array gives an adapter with no pages.
        position = getIntent().getIntExtra("image_index", 0);
        imageUrls = getIntent().getStringArrayExtra("image_urls");

        pager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        pager.setAdapter(pagerAdapter);

        indicator = (TextView) findViewById(R.id.indicator);
        saveButton = (Button) findViewById(R.id.btn);

        // The indicator starts at page 1 of the adapter's page count, for example 1 and 5 for five
        // URLs.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().b());
        indicator.setText(text);

        // 更新下标
        pager.setOnPageChangeListener(new PageChangeListener(this));

        // A saved position overrides the intent's index, so recreation keeps the page that was
        // showing.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("STATE_POSITION");
        }
        pager.setCurrentItem(position);
        saveButton.setOnClickListener(new SaveClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the page currently on screen, which onCreate reads back under the same key.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    private class ImagePagerAdapter extends android.support.v4.app.p {

        public String[] urls = null;

        public ImagePagerAdapter(FragmentManager fm, String[] images) {
            super(fm);
            this.urls = images;
        }

        @Override
        public int b() {
            // The page count is 0 when no URL array was passed.
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment a(int position) {
            // Builds a fresh ImageFragment for the URL at this page position.
            String url = urls[position];
            return ImageFragment.newInstance(url);
        }
    }

    final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void saveImage(String url, String urlPath) {
        String filePath = FileUtil.saveImage(url, urlPath);
        // A non-empty path from FileUtil.saveImage counts as success; an empty or absent path
        // shows the failure toast instead.
        if (StringUtils.isNotEmpty(filePath)) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            showToast("已保存到手机相册");
        } else {
            showToast("保存到手机相册失败");
        }
    }
}
