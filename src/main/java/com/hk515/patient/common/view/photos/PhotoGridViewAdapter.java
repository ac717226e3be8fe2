/*
 * Adapter for a photo-picking grid in which position 0 is a camera cell and each later position
 * shows the list element one place earlier. getCount adds one slot for that cell, getItem shifts
 * the index and returns null at 0, and getView gives every cell a height taken from the screen
 * width. refreshView loads thumbnails through the shared ImageLoader and uses a view tag to skip
 * reloading a cell that already shows the same uri. It also tints the cells whose item is in the
 * list passed to setSelectList.
 */
package com.hk515.patient.common.view.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 照片选取GridView的同配器。方便于配置GridView中的Item.如默认的正方形Item，选取后变色。
 */
public class PhotoGridViewAdapter extends BaseListAdapter<PhotoInfo> {

    /**
     * Read once in the constructor; the context must be an Activity, or the cast throws
     * ClassCastException.
     */
    private int mScreenWidth;

    /**
     * Selection is tested with contains(), so PhotoInfo equality decides which cells are tinted;
     * null means nothing is selected.
     */
    private List<PhotoInfo> mSelectList;

    public PhotoGridViewAdapter(Context context, List<PhotoInfo> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        mScreenWidth = DeviceUtil.getDisplayMetrics((Activity) context).widthPixels;
    }


    @Override
    public int getCount() {
        // The extra slot is the camera cell, so an empty photo list still yields a count of 1.
        return super.getCount() + 1;
    }

    @Override
    public PhotoInfo getItem(int position) {
        if (position == 0) {
            return null;
        }
        // Example: position 3 returns list element 2.
        return super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell, the camera cell included, gets the same fixed height.
        return setHeight(super.getView(position, convertView, parent));
    }

    @Override
    public void refreshView(CommonViewHolder holder, int position, PhotoInfo item) {
        ImageView photoView = (ImageView) holder.findView(R.id.aem);
        ImageView selectBgView = (ImageView) holder.findView(R.id.aen);
        ImageView takePhotoImg = (ImageView) holder.findView(R.id.ael);

        // The camera cell only shows its icon; the photo and selection views are not touched in
        // this branch.
        if (position == 0) {
            takePhotoImg.setVisibility(View.VISIBLE);
        } else {
            takePhotoImg.setVisibility(View.GONE);

            String photoPath = "";
            if (item != null) {
                photoPath = FileUtils.toImageUri(item.getThumbPath());
            }
            if (photoView != null) {
                // The tag under R.id.u holds the uri last loaded into this view, or "" while a
                // load runs or after it failed or was cancelled; only a non-empty tag equal to
                // photoPath skips the reload.
                Object tagObj = photoView.getTag(R.id.u);
                if (tagObj == null || StringUtils.isEmpty(tagObj.toString()) || !tagObj.toString().equals(photoPath)) {
                    ImageLoader.getInstance().displayImage(photoPath, photoView,
                            ImageLoaderHelper.getNoCacheOptions(R.drawable.s9), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    if (view != null) {
                                        view.setTag(R.id.u, "");
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if (view != null) {
                                        view.setTag(R.id.u, "");
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
                                    if (view != null) {
                                        // Stores the uri the loader reports as finished; the next
                                        // refresh compares photoPath against it.
                                        view.setTag(R.id.u, imgUrl);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    if (view != null) {
                                        view.setTag(R.id.u, "");
                                    }
                                }
                            });
                }
            }

            if (mSelectList != null && mSelectList.contains(item)) {
                // Selected cells get a blue backing and a semi-transparent black filter over the
                // photo; unselected cells get a grey backing and no filter.
                selectBgView.setBackgroundColor(Color.rgb(63, 81, 181));
                photoView.setColorFilter(Color.parseColor("#77000000"));
            } else {
                selectBgView.setBackgroundColor(Color.rgb(210, 210, 215));
                photoView.setColorFilter(null);
            }
        }

    }

    public void setSelectList(List<PhotoInfo> selectList) {
        mSelectList = selectList;
        // The adapter keeps the caller's list reference rather than a copy, so later changes to
        // that list only show after another notifyDataSetChanged.
        notifyDataSetChanged();
    }


    // 正方形
    private View setHeight(View view) {
        // Integer division drops the remainder, for example 1080 / 3 - 8 = 352 px, or 720 / 3 - 8
        // = 232 px.
        int height = mScreenWidth / 3 - 8;
        // 需要根据父类的状况来写实例化的LayoutParams
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        return view;
    }
}
