/*
 * Shows a patient's scan code image, a QR code for type 1 or a barcode for type 2, loaded from a
 * URL through Fresco, alongside the patient and hospital names passed as intent extras, and raises
 * the window brightness to full. For the barcode, the view height is derived from its laid-out
 * width times the image's height-to-width ratio. Layout and image loading can finish in either
 * order, so each callback stores its half (barWidth or aspectRatio) and resizes only once the
 * other is non-zero. The image listener also replaces the tip text with a success or failure
 * message.
 */
package com.hk515.patient.activity.user.treatmentCard;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.ScanCode;

/**
 * 扫码界面
 */
public class ScanCodeActivity extends BaseActivity {

    private TextView patientName;
    private TextView hospitalName;
    private SimpleDraweeView qrCodeView;
    private SimpleDraweeView barCodeView;
    private TextView titleText;
    private TextView tipText;
    private ScanCode scanCode;
    private DraweeController controller;
    /**
     * Zero until the first global layout of the barcode view; a zero value means the width is not
     * yet known.
     */
    private int barWidth;
    private RelativeLayout.LayoutParams barLayoutParams;
    private int scanCodeType;
    /**
     * Zero until the barcode image's info arrives; it holds height divided by width.
     */
    private float aspectRatio = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.fo);
        qrCodeView = ((SimpleDraweeView) findViewById(R.id.a27));
        barCodeView = ((SimpleDraweeView) findViewById(R.id.a28));
        patientName = (TextView) findViewById(R.id.a0v);
        hospitalName = (TextView) findViewById(R.id.r_);
        titleText = (TextView) findViewById(R.id.dv);
        tipText = (TextView) findViewById(R.id.a2_);
        barLayoutParams = ((RelativeLayout.LayoutParams) barCodeView.getLayoutParams());
    }

    @Override
    public void initData() {
        super.initData();


        patientName.setText(getIntent().getStringExtra("EXTRA_PATIENT_NAME"));
        hospitalName.setText(getIntent().getStringExtra("EXTRA_HOS_NAME"));

        Intent intent = getIntent();
        // A missing extra yields null, which is reported with a toast before the screen closes.
        scanCode = ((ScanCode) intent.getSerializableExtra("EXTRA_SCAN_CODE"));

        if (scanCode == null) {
            ToastUtils.show("条码有误");
            finish();
            return;
        }

        scanCodeType = scanCode.getScanCodeType();

        if (scanCodeType == 1) {
            qrCodeView.setVisibility(View.VISIBLE);
        } else if (scanCodeType == 2) {
            barCodeView.setVisibility(View.VISIBLE);
            // Only the barcode view waits for layout; the QR view keeps its layout size.
            awaitBarLayout(scanCodeType);

        } else {
            ToastUtils.show("条码类型有误");
            finish();
        }

        // The tip stays blank until the image listener sets a success or failure message.
        tipText.setText("");


        loadImage();

        raiseScreenBrightness();

    }


    private void loadImage() {
        ScanCodeImageListener imageListener = new ScanCodeImageListener();
        // The target view is chosen by type, and setOldController hands Fresco that view's current
        // controller for reuse.
        SimpleDraweeView target = scanCodeType == 1 ? qrCodeView : barCodeView;
        PipelineDraweeControllerBuilder root = Fresco.newDraweeControllerBuilder().setOldController(target.getController());
        root = root.setControllerListener(imageListener);
        controller = root.setUri(Uri.parse(scanCode.getScanCodeUrl())).build();
        if (scanCode.getScanCodeType() == 1) {
            qrCodeView.setController(controller);
        } else {
            barCodeView.setController(controller);
        }
    }

    class ScanCodeImageListener extends BaseControllerListener<ImageInfo> {

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo im, @Nullable Animatable anim) {
            if (im != null) {
                LogUtils.AppLogger.info("onSuccessful");
                LogUtils.AppLogger.info("width:" + im.getWidth() + ", height:" + im.getHeight());
                if (scanCodeType == 2) {
                    LogUtils.AppLogger.info("imageWidth: " + barLayoutParams.width);
                    LogUtils.AppLogger.info("imageWidth: " + barCodeView.getWidth());
                    // 根据Image的高宽比求ImageView的另一边的高度
                    aspectRatio = (float) im.getHeight() / (float) im.getWidth();
                    LogUtils.AppLogger.info("aspect_ratio: " + aspectRatio);
                    // Resizes here only if layout has already measured the width; otherwise the
                    // layout listener does it.
                    if (barWidth != 0) {
                        adjustBarHeight();
                    }
                }

                tipText.setText(scanCodeType == 1 ? "扫一扫二维码，缴费取报告轻松搞定。" : "扫一扫条形码，缴费取报告轻松搞定。");

            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            tipText.setTextColor(getResources().getColor(R.color.bt));
            tipText.setText(scanCodeType == 1 ? "二维码加载失败了" : "条形码加载失败了");
        }
    }

    private void raiseScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1f is the top of WindowManager.LayoutParams' 0 to 1 brightness range, and it applies to
        // this window only.
        lp.screenBrightness = 1f;
        getWindow().setAttributes(lp);
    }

    private void awaitBarLayout(final int type) {

        barCodeView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 获得条形码视图宽度
                        barWidth = barCodeView.getWidth();
                        LogUtils.AppLogger.info("OnGlobalLayoutListener bar_with:" + barWidth);
                        // Resizes here only if the image has already arrived; otherwise the image
                        // listener does it.
                        if (aspectRatio != 0) {
                            adjustBarHeight();
                        }

                        // removeOnGlobalLayoutListener exists from API 16; below that the listener
                        // stays registered and re-reads the width on every later layout.
                        if (Build.VERSION.SDK_INT >= 16) {
                            barCodeView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    private void adjustBarHeight() {
        // The product is truncated to an int, so a width of 801 with a ratio of 0.25 gives 200,
        // not 200.25.
        barLayoutParams.height = (int) (barWidth * aspectRatio);
        LogUtils.AppLogger.debug("imageHeight: " + barLayoutParams.height);
        barCodeView.setLayoutParams(barLayoutParams);
    }

}
