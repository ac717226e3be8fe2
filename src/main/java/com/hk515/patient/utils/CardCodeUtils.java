/*
 * Builds a white vertical layout with the encoded card number as a bitmap and three caption rows,
 * then builds a 300 ms slide-and-fade animation. showCodeView puts the view in a focusable popup
 * over the list and then starts that animation on it. Callers build the view and the animation
 * first and pass both to showCodeView.
 */
package com.hk515.patient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.hk515.patient.entity.ScanCode;

/** A visit card's QR code (type 1) or barcode (type 2) of its number, shown over the card list. */
public class CardCodeUtils {

    /** The code of cardNumber with the patient, hospital and number under it. */
    public static View createCodeView(Context context, ScanCode scanCode, String patientName, String hospitalName,
                                      String cardNumber) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        // 220 dp in pixels. At density 2 that is 440, so a QR code is 440×440 and a barcode is
        // 440×146, because size / 3 uses integer division.
        int size = DimenUtils.dp2px(220);
        boolean qr = scanCode.getScanCodeType() == ScanCode.ScanCodeType.SCAN_CODE_QR;
        ImageView image = new ImageView(context);
        // encode returns null when ZXing cannot encode the number, and the image view is then left
        // without a picture.
        image.setImageBitmap(encode(cardNumber, qr ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128, size,
                qr ? size : size / 3));
        layout.addView(image);
        for (String line : new String[]{patientName, hospitalName, cardNumber}) {
            TextView text = new TextView(context);
            text.setText(line);
            layout.addView(text);
        }
        return layout;
    }

    /** Slides in from the row that was tapped, fading in. */
    public static AnimationSet createShowAnimation(View belowView) {
        AnimationSet set = new AnimationSet(true);
        // Starts the view shifted down by the tapped row's top offset, in pixels within its
        // parent, and moves it to its resting place. The set's duration covers both child
        // animations.
        set.addAnimation(new TranslateAnimation(0, 0, belowView.getTop(), 0));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(300);
        return set;
    }

    /** Shows the code over the list; a tap closes it. */
    public static void showCodeView(View listView, View codeView, AnimationSet animation) {
        // The popup is focusable and takes the full width. The translucent dark background
        // drawable lets touches outside close it.
        final PopupWindow popup = new PopupWindow(codeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popup.setOutsideTouchable(true);
        // Tapping the code itself also closes the popup.
        codeView.setOnClickListener(v -> popup.dismiss());
        popup.showAtLocation(listView, Gravity.CENTER, 0, 0);
        // Started after showAtLocation, so the animation runs on a view that is already attached.
        codeView.startAnimation(animation);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        try {
            // Uses the matrix's own width and height below, because ZXing may return a matrix
            // larger than the one requested.
            BitMatrix m = new MultiFormatWriter().encode(content, format, width, height);
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Row-major index. Each set module becomes black and every other pixel white.
                    pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
