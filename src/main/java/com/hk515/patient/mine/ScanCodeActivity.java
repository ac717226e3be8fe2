/*
 * Displays a patient's scan code, either a QR code (type 1) or a barcode (type 2), loaded with
 * Fresco from the URL in the ScanCode extra, alongside patient and hospital names, and raises the
 * window to full brightness. For barcodes, the view height is set to its width times the image's
 * height-to-width ratio. The width comes from a global layout listener and the ratio from the
 * image-load callback; because either may arrive first, whichever arrives second calls
 * resizeBarcode. The tip text stays empty until loading ends, then shows a scan hint or a failure
 * message.
 */
package com.hk515.patient.mine;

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
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.ScanCode;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.ToastUtils;

public class ScanCodeActivity extends BaseActivity {

    private SimpleDraweeView qrImage;
    private SimpleDraweeView barcodeImage;
    private TextView patientNameText;
    private TextView hospitalNameText;
    private TextView hintText;
    private TextView tipText;
    private ScanCode scanCode;
    private DraweeController controller;
    private int barWidth;
    private RelativeLayout.LayoutParams barLayoutParams;
    /**
     * 1 means QR code, 2 means barcode; any other value makes initData show an error and finish.
     */
    private int scanCodeType;
    /**
     * 0 is the "not loaded yet" marker, just as barWidth stays 0 until layout has measured the
     * barcode view.
     */
    private float aspectRatio = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.fd);
        qrImage = (SimpleDraweeView) findViewById(R.id.a27);
        barcodeImage = (SimpleDraweeView) findViewById(R.id.a28);
        patientNameText = (TextView) findViewById(R.id.a0v);
        hospitalNameText = (TextView) findViewById(R.id.r_);
        hintText = (TextView) findViewById(R.id.dv);
        tipText = (TextView) findViewById(R.id.a2_);
        barLayoutParams = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
    }

    @Override
    public void initData() {
        super.initData();
        patientNameText.setText(getIntent().getStringExtra("EXTRA_PATIENT_NAME"));
        hospitalNameText.setText(getIntent().getStringExtra("EXTRA_HOS_NAME"));
        scanCode = (ScanCode) getIntent().getSerializableExtra("EXTRA_SCAN_CODE");
        // A missing extra shows a toast and returns before any use of scanCode.
        if (scanCode == null) {
            ToastUtils.show("条码有误");
            finish();
            return;
        }
        scanCodeType = scanCode.getScanCodeType();
        if (scanCodeType == 1) {
            // The layout's visibility switch decides which of the two image views is shown; only
            // the barcode needs its width measured.
            qrImage.setVisibility(View.VISIBLE);
        } else if (scanCodeType == 2) {
            barcodeImage.setVisibility(View.VISIBLE);
            watchBarWidth(scanCodeType);
        } else {
            ToastUtils.show("条码类型有误");
            finish();
        }
        // Cleared so no hint appears until the load listener reports success or failure.
        tipText.setText("");
        loadImage();
        keepScreenBright();
    }

    private void loadImage() {
        ImageLoadListener listener = new ImageLoadListener();
        // Passing the target view's current controller as the old one lets Fresco reuse it instead
        // of building from scratch.
        controller = Fresco.newDraweeControllerBuilder()
                .setOldController((scanCodeType == 1 ? qrImage.getController() : barcodeImage.getController()))
                .setControllerListener(listener)
                .setUri(Uri.parse(scanCode.getScanCodeUrl()))
                .build();

        if (scanCode.getScanCodeType() == 1) {
            qrImage.setController(controller);
        } else {
            barcodeImage.setController(controller);
        }
    }

    /**
     * 屏幕亮度
     */
    private void keepScreenBright() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL applies only to this window, making the code easier to scan
        // without changing the system setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    /**
     * 条形码的宽度需要监听
     * 获取到ImageView的时候。需要先测量，再获取宽、高等params
     *
     * @param type 条码类型
     */
    private void watchBarWidth(final int type) {
        ViewTreeObserver vto = barcodeImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The width is read here because a view's size is only known after layout has run.
                barWidth = barcodeImage.getWidth();
                LogUtils.info("OnGlobalLayoutListener bar_with:" + barWidth);
                // Resizes now only if the image has already supplied its ratio; otherwise
                // onFinalImageSet does it once loading finishes.
                if (aspectRatio != 0) {
                    resizeBarcode();
                }

                // removeOnGlobalLayoutListener exists from API 16 on; on older versions the
                // listener stays attached and reruns on every layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    barcodeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void resizeBarcode() {
        // Height follows the measured width: a 600px-wide view showing a 400x100 image gets ratio
        // 0.25 and a height of 150px.
        barLayoutParams.height = (int) ((float) barWidth * aspectRatio);
        LogUtils.error("imageHeight: " + barLayoutParams.height);
        barcodeImage.setLayoutParams(barLayoutParams);
    }

    class ImageLoadListener extends BaseControllerListener<ImageInfo> {
        @Override
        public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            if (imageInfo != null) {
                LogUtils.info("onSuccessful");
                LogUtils.info("width:" + imageInfo.getWidth() + ", height:" + imageInfo.getHeight());
                if (scanCodeType == 2) {
                    LogUtils.info("imageWidth: " + barLayoutParams.width);
                    LogUtils.info("imageWidth: " + barcodeImage.getWidth());
                    // Both sides are cast to float because integer division would turn 100/400
                    // into 0.
                    aspectRatio = (float) imageInfo.getHeight() / (float) imageInfo.getWidth();
                    LogUtils.info("aspect_ratio: " + aspectRatio);
                    // Resizes here only when the layout listener has already measured the width;
                    // otherwise that listener resizes later.
                    if (barWidth != 0) {
                        resizeBarcode();
                    }
                }

                tipText.setText(scanCodeType == 1 ? "扫一扫二维码，缴费取报告轻松搞定。" : "扫一扫条形码，缴费取报告轻松搞定。");
            }
        }

        @Override
        public void onFailure(String s, Throwable throwable) {
            // On failure the tip switches to a different text color and a type-specific failure
            // message.
            tipText.setTextColor(getResources().getColor(R.color.bt));
            tipText.setText(scanCodeType == 1 ? "二维码加载失败了" : "条形码加载失败了");
        }
    }
}
