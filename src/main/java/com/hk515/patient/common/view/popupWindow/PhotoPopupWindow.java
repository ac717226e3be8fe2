/*
 * Shows a full-screen dimmed popup with three items stacked at the bottom: take a photo, pick from
 * the album, and cancel. Every item and the dimmed area share one click handler, which first
 * dismisses the window. Taking a photo is then handed to PhotoHelper. The album item starts
 * PhotoSelectActivity for a result and passes the number of photos still allowed in the "count"
 * extra.
 */
package com.hk515.patient.common.view.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk515.patient.common.view.photos.PhotoHelper;
import com.hk515.patient.common.view.photos.PhotoSelectActivity;

/**
 * 从底部弹出的选取照片窗口：拍照 / 从相册选择 / 取消。
 * 拍照结果以请求码1001、相册选择结果以请求码2002回到发起的Activity。
 */
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * The calling Activity receives the album result in onActivityResult under this request code.
     */
    private static final int REQUEST_CODE_ALBUM = 2002;

    private final Activity activity;
    /** 还可以选择的照片数 */
    private final int surplusCount;
    private final TextView takePhotoView;
    private final TextView albumView;

    public PhotoPopupWindow(Activity activity, int surplusCount) {
        super(activity);
        this.activity = activity;
        this.surplusCount = surplusCount;

        // The root fills the whole window with bottom gravity, so the items sit at the bottom and
        // the rest of the screen shows the dim background.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.BOTTOM);
        // A click on the root, that is on the dimmed area outside the items, goes through onClick
        // and only dismisses.
        content.setOnClickListener(this);
        takePhotoView = addItem(content, "拍照");
        albumView = addItem(content, "从相册选择");
        addItem(content, "取消");

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 0xb0000000 is black at about 69% opacity; setting a background drawable is also what
        // lets outside touches dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private TextView addItem(LinearLayout parent, String text) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setBackgroundColor(Color.WHITE);
        // 50 dp is converted to pixels for this screen's density; e.g. 150 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The 1 px top margin leaves a gap above each item, and the dim background shows through
        // it as a divider line.
        params.topMargin = 1;
        item.setOnClickListener(this);
        parent.addView(item, params);
        return item;
    }

    public void showWindow() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first removes the popup before the camera or next screen takes over; the
        // cancel item and the dim area need nothing more.
        dismiss();
        if (v == takePhotoView) {
            PhotoHelper.takePhoto(activity);
        } else if (v == albumView) {
            Intent intent = new Intent(activity, PhotoSelectActivity.class);
            intent.putExtra("count", surplusCount);
            activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }
    }
}
