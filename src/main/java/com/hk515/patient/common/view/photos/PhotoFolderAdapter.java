/*
 * Binds photo folders to list rows. Each row shows the folder's cover thumbnail, its name and its
 * photo count, and marks the selected folder. refleshPhotoFolder records the selection and
 * redraws; until it is called, the first row counts as selected. Thumbnails load through
 * ImageLoader, and a view tag records the URI of the last successful load so that rebinding a row
 * to the same cover skips the reload.
 */
package com.hk515.patient.common.view.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 照片文件夹的ListView的适配器
 */
public class PhotoFolderAdapter extends BaseListAdapter<PhotoFolderInfo> {

    /**
     * Compared by reference in refreshView, so it must be the same object as an item in the list.
     */
    private PhotoFolderInfo selectFolderInfo;

    private Context context;

    public PhotoFolderAdapter(Context context, List<PhotoFolderInfo> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.context = context;
    }

    public void refleshPhotoFolder(PhotoFolderInfo folderInfo) {
        this.selectFolderInfo = folderInfo;
        notifyDataSetChanged();
    }


    @Override
    public void refreshView(CommonViewHolder holder, int position, PhotoFolderInfo item) {
        ImageView photoView = (ImageView) holder.findView(R.id.aeh);
        ImageView selectBgView = (ImageView) holder.findView(R.id.aek);
        TextView nameTextView = (TextView) holder.findView(R.id.aei);
        TextView countTextView = (TextView) holder.findView(R.id.aej);

        // Stays empty when the folder has no cover photo, and the loader is then given an empty
        // URI.
        String photoPath = "";
        PhotoInfo firstPhotoInfo = item.getCoverPhoto();
        if (firstPhotoInfo != null) {
            photoPath = FileUtils.toImageUri(firstPhotoInfo.getPhotoPath());
        }

        if (photoView != null) {
            Object tagObj = photoView.getTag(R.id.u);
            // Reloads when the tag is missing, empty or holds a different URI. For example, a
            // recycled row last showing folder A's cover loads folder B's cover, while rebinding
            // it to A's own cover is skipped.
            if (tagObj == null || StringUtils.isEmpty(tagObj.toString()) || !tagObj.toString().equals(photoPath)) {
                ImageLoader.getInstance().displayImage(photoPath, photoView,
                        ImageLoaderHelper.getNoCacheOptions(R.drawable.s9), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                if (view != null) {
                                    // The tag is cleared on start, failure and cancel, so only a
                                    // completed load leaves a URI that later suppresses reloading.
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
                                    // Records the loaded URI so the check above can skip repeated
                                    // loads of the same cover.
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

        nameTextView.setText(item.getFolderName());

        // A null photo list is shown as a count of 0.
        int count = item.getPhotoList() != null ? item.getPhotoList().size() : 0;
        // The count is passed as the format argument of the string resource.
        countTextView.setText(context.getString(R.string.nx, count));

        // Selection is by identity with selectFolderInfo; when nothing is selected yet, position 0
        // is highlighted instead.
        if ((selectFolderInfo != null && selectFolderInfo == item) ||
                (selectFolderInfo == null && position == 0)) {
            selectBgView.setVisibility(View.VISIBLE);
            selectBgView.setColorFilter(Color.rgb(63, 81, 181));
        } else {
            // Hidden explicitly because recycled rows may still carry a previous row's highlight.
            selectBgView.setVisibility(View.GONE);
        }
    }
}
