/*
 * The constructor builds a plain Dialog with a title, a five-star RatingBar and a confirm button;
 * show only displays it. The listener hears the score only through the button.
 */
package com.hk515.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks the patient for a score of one to five stars for a doctor; 确定 hands the score to the
 * listener and closes the dialog, a score of none is not taken.
 */
public class ScoreDialog {

    public interface OnScoreListener {
        void onScore(int score);
    }

    private final Dialog dialog;
    private final RatingBar ratingBar;

    public ScoreDialog(Context context, final OnScoreListener listener) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText("请为医生评分");
        layout.addView(title);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of one keeps the rating a whole number of stars, so the int cast below loses
        // nothing.
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bar left untouched reads 0; the dialog then stays open and the listener is not
                // called.
                int score = (int) ratingBar.getRating();
                if (score > 0) {
                    // The dialog closes before the score is handed on.
                    dialog.dismiss();
                    listener.onScore(score);
                }
            }
        });
        layout.addView(ok);
        dialog.setContentView(layout);
    }

    public void show() {
        dialog.show();
    }
}
