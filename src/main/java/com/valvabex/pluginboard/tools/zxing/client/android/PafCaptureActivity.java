/*
 * Decodes barcodes from camera preview frames or bitmaps with one shared ZXing MultiFormatReader.
 * Both inputs are wrapped as a luminance source and sent through decode. On a hit, decode hands
 * the text to the static callback, marks the result OK and finishes the activity; on a miss it
 * returns null and the screen stays open. The layout is only a centred hint text.
 */
package com.valvabex.pluginboard.tools.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 插件扫码页。相机预览帧交给 {@link #onFrame}（或图片交给 {@link #onImage}），用 ZXing 解码，
 * 解出结果后交给 {@link PafCaptureCallBack} 并关闭。
 */
public class PafCaptureActivity extends Activity {

    public interface PafCaptureCallBack {
        void onStringHasGot(String result);
    }

    /**
     * This field is static, so it must be set before the activity starts, and it stays in place
     * for later scans until it is replaced.
     */
    private static PafCaptureCallBack callBack;

    private final MultiFormatReader reader = new MultiFormatReader();

    public static void setPafCaptureCallBack(PafCaptureCallBack cb) {
        callBack = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setText("\u5c06\u4e8c\u7ef4\u7801\u653e\u5165\u6846\u5185\uff0c\u5373\u53ef\u81ea\u52a8\u626b\u63cf");
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(Color.BLACK);
        hint.setGravity(Gravity.CENTER);
        setContentView(hint);
    }

    /**
     * 一帧 YUV(NV21) 预览数据
     *
     * @return 解出的文字，未识别时返回 null
     */
    public String onFrame(byte[] yuv, int width, int height) {
        // The crop covers the whole frame (left 0, top 0, full width and height) with no
        // horizontal mirroring; the array must hold at least width*height luminance bytes.
        return decode(new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false));
    }

    public String onImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Holds one ARGB int per pixel, read with a row stride equal to the width.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    private String decode(LuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            String text = result.getText();
            if (callBack != null) {
                callBack.onStringHasGot(text);
            }
            setResult(RESULT_OK);
            finish();
            return text;
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Clears the reader's state after every attempt, hit or miss, so each frame is decoded
            // afresh.
            reader.reset();
        }
    }
}
