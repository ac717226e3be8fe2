/*
 * Decodes preview frames with ZXing on the thread whose Looper owns this handler, one frame per
 * message. Each frame's luminance plane is rotated to the portrait layout it is shown in, cropped
 * to the viewfinder rectangle ScanHost reports, and decoded. The outcome goes back to
 * ScanHost.getHandler() as one of two messages.
 */
package com.hk515.patient.common.utils.qrscan;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.hk515.patient.R;

/**
 * 在解码线程上用 ZXing 解一帧预览：只看取景框内的部分，
 * 解出文本发 R.id.h（obj 为文本）给页面的 Handler，否则发 R.id.g。
 */
final class DecodeHandler extends Handler {

    private final ScanHost activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(ScanHost activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Only messages whose what is R.id.f are decoded, reading obj as the frame and arg1 and
        // arg2 as its width and height. All other messages are ignored.
        if (message.what == R.id.f) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    /**
     * @param data   NV21 预览帧（相机方向，横向）
     * @param width  帧宽
     * @param height 帧高
     */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        // Only the first width*height bytes, an NV21 frame's luminance plane, are used. Shorter
        // data or a zero size skips decoding and reports no result.
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            // 预览在竖屏上转了90度显示，亮度平面也顺时针转90度，和屏幕方向一致
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) lands at row x, column height-1-y of a frame that is height
                    // pixels wide. Example: with width 4 and height 2, pixel (0, 0) goes to index
                    // 1, the top-right corner.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int frameWidth = height;
            int frameHeight = width;

            // 取景框是按 getScreenResolution() 的 y（横向）和 x（纵向）折算的，这里按同样比例换算到帧上
            Point screen = CameraManager.get().getScreenResolution();
            int left = 0, top = 0, cropWidth = frameWidth, cropHeight = frameHeight;
            if (screen.x > 0 && screen.y > 0 && activity.getFrameWidth() > 0 && activity.getFrameHeight() > 0) {
                // Clamping keeps the crop inside the rotated frame, as PlanarYUVLuminanceSource
                // requires. Example: a frame left of 200 and width of 600, with screen.y 1920 and
                // a 1080-wide frame, give left 112 and cropWidth 337.
                left = clamp(activity.getFrameLeft() * frameWidth / screen.y, 0, frameWidth - 1);
                top = clamp(activity.getFrameTop() * frameHeight / screen.x, 0, frameHeight - 1);
                cropWidth = clamp(activity.getFrameWidth() * frameWidth / screen.y, 1, frameWidth - left);
                cropHeight = clamp(activity.getFrameHeight() * frameHeight / screen.x, 1, frameHeight - top);
            }
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, frameWidth, frameHeight,
                        left, top, cropWidth, cropHeight, false);
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                text = result.getText();
            } catch (ReaderException ignored) {
                // 这一帧里没有可识别的码
            } finally {
                // reset runs after every attempt, whether or not it succeeded, so state from one
                // frame doesn't carry into the next.
                reader.reset();
            }
        }

        Handler target = activity.getHandler();
        if (target == null) {
            // 页面已暂停
            return;
        }
        if (text != null) {
            Message.obtain(target, R.id.h, text).sendToTarget();
        } else {
            Message.obtain(target, R.id.g).sendToTarget();
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
