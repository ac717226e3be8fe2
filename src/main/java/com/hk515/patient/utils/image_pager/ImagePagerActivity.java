/*
 * Full-screen pager over a list of image URLs, with a page counter and an optional save-to-phone
 * button. The caller passes the URLs, the start index and the save flag as intent extras. onCreate
 * builds an adapter holding one ImageDetailFragment per URL and tracks the selected page in
 * currentPosition, which the page listener, state restore and the save thread all share. Saving
 * reads the drawable the current fragment already shows, writes it on a worker thread, and reports
 * back through saveHandler so the dialog and toast run on the main thread.
 */
package com.hk515.patient.utils.image_pager;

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
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.FileUtil;
import com.hk515.patient.utils.ToastUtils;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Extras read by readIntentExtras: a String ArrayList of URLs, the int start index and the
     * boolean save flag.
     */
    public static final String BUNDLE_KEY_IMAGE_URLS = "image_urls";
    public static final String BUNDLE_KEY_IMAGE_INDEX = "image_index";
    public static final String BUNDLE_KEY_CAN_SAVE = "can_save";
    private static final String STATE_POSITION = "STATE_POSITION";
    private final String saveDirectory = Environment.getExternalStorageDirectory().getPath()
            + "/_demoApp//Download/Image/";
    /**
     * Must remain a compile-time constant, since saveHandler uses it as a switch case label.
     */
    private final int saveRequestCode = 4;
    private HackyViewPager viewPager;
    private TextView pageCountView;
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private int currentPosition;
    private ImageButton saveButton;
    private boolean canSave = true;
    /**
     * Created with the activity on the main thread, so messages posted from the save thread are
     * handled there.
     */
    private Handler saveHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case saveRequestCode:
                    DialogUtils.hideLoading();
                    // An arg1 of 1001 shows the success toast, appending msg.obj as the location
                    // when present; any other value shows the failure toast.
                    if (msg.arg1 == 1001)
                    {
                        ToastUtils.showToast("已保存到手机相册"
                                + (msg.obj == null ? "" : ",位置:" + msg.obj.toString()));
                    }
                    else
                    {
                        ToastUtils.showToast("保存到手机相册失败");
                    }

                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.au);
        viewPager = (HackyViewPager) findViewById(R.id.mw);
        pageCountView = (TextView) findViewById(R.id.h0);
        saveButton = (ImageButton) findViewById(R.id.mx);
        saveButton.setOnClickListener(this);
        // Must run before the adapter is built, since it replaces imageUrls and canSave from the
        // intent.
        readIntentExtras(getIntent());

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        if (!canSave)
            saveButton.setVisibility(View.GONE);

        String text = getString(R.string.l2, 1, viewPager.getAdapter().getCount());
        pageCountView.setText(text);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int arg0)
            {
                // Positions are zero-based, so selecting index 2 of 5 pages formats 3 and 5.
                String text = getString(R.string.l2, arg0 + 1, viewPager.getAdapter().getCount());
                pageCountView.setText(text);
                // Recorded here because the save thread picks the URL and fragment from
                // currentPosition, not from the pager.
                currentPosition = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {}

            @Override
            public void onPageScrollStateChanged(int arg0)
            {}
        });
        // A restored position overrides the index from the intent, as the intent is read again on
        // recreation.
        if (savedInstanceState != null)
        {
            currentPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void initView()
    {

    }

    private void readIntentExtras(Intent intent)
    {
        if (intent != null)
        {
            // Missing extras give index 0 and canSave false, so the save button is hidden unless
            // the caller asks for it.
            currentPosition = intent.getIntExtra(BUNDLE_KEY_IMAGE_INDEX, 0);
            imageUrls = intent.getStringArrayListExtra(BUNDLE_KEY_IMAGE_URLS);
            canSave = intent.getBooleanExtra(BUNDLE_KEY_CAN_SAVE, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the pager's own current item, which onCreate later reads back under
        // STATE_POSITION.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    /**
     * Builds every page fragment up front and returns those same instances from getItem, so the
     * save code can reach a page's fragment by index through the fragments list.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter
    {

        public ArrayList<String> urls;
        ArrayList<ImageDetailFragment> fragments = new ArrayList<ImageDetailFragment>();

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls)
        {
            super(fm);
            this.urls = urls;
            fragments.clear();
            for (String url : this.urls)
            {
                ImageDetailFragment fragment = ImageDetailFragment.newInstance(url);
                fragments.add(fragment);
            }
        }

        @Override
        public int getCount()
        {
            // Treats a null list as no pages.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

    }

    @Override
    public void onClick(View arg0)
    {
        switch (arg0.getId())
        {
            case R.id.mx:// 保存

                DialogUtils2.showConfirmDialog(this, "保存到手机?", "取消", "确定", null,
                        new DialogUtils2.ConfirmListener()
                        {

                            @Override
                            public void onConfirm()
                            {
                                // The loading dialog is hidden by saveHandler when the worker
                                // posts its result, on both success and failure.
                                DialogUtils.showLoading(ImagePagerActivity.this, "请稍候");
                                new Thread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        try
                                        {

                                            // Any exception in this block, such as a page whose
                                            // view was never created leaving imageView null, falls
                                            // into the catch and posts the failure result.
                                            String imgUrl = imageUrls.get(currentPosition);
                                            ImagePagerAdapter adapter = (ImagePagerAdapter) viewPager
                                                    .getAdapter();

                                            ImageDetailFragment fragment = adapter.fragments
                                                    .get(currentPosition);
                                            Drawable drawable = fragment.imageView.getDrawable();
                                            String fileName = imgUrl.substring(imgUrl
                                                    .lastIndexOf("/") + 1);
                                            String saveImgPath = FileUtil.saveDrawable(drawable,
                                                    fileName);
                                            // 通过保存路径创建Uri，
                                            Uri mediaScanUri = Uri.parse("file://" + saveImgPath);
                                            // Asks the media scanner to index the written file so
                                            // it shows up in gallery apps.
                                            sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    mediaScanUri));
                                            // The location passed for display is "/images/" plus
                                            // the file name, not the full saveImgPath written
                                            // above.
                                            CacheKeyUtils
                                                    .sendHandlerMessage(saveHandler, saveRequestCode,
                                                            true, "/images/" + fileName, 200);
                                        }
                                        catch (Exception e)
                                        {
                                            CacheKeyUtils.sendHandlerMessage(saveHandler,
                                                    saveRequestCode, false, "", 200);
                                        }
                                    }
                                }).start();
                            }
                        });
                break;

            default:

                break;
        }
    }
}
