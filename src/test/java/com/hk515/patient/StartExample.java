/*
 * Prints and renders the start instead of asserting on it. It follows the launcher's intent into
 * MainActivity, waits for the list behind R.id.v1 to fill, prints the title, the tab texts and
 * each row's texts, and draws the window offscreen.
 */
package com.hk515.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric, the host, creates BaseApplication from the manifest
 * (its integrity check fails here, so AppStart runs the steps after it), starts the launcher
 * InitActivity, lets time pass until MainActivity shows, prints what the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppStart.start();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Waits up to ten seconds for the launcher's next started activity; if none starts, next
        // is null and the following line throws.
        Intent next = AppStart.nextStarted(init, 10000);
        System.out.println("InitActivity started " + next.getComponent().getClassName());
        // MainActivity is built from the launcher's own intent, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView hospitals = main.findViewById(R.id.v1);
        AppStart.idleUntil(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() > 0, 10000);
        System.out.println("Title: " + main.getTitle());
        System.out.println("Tabs: " + text(main.findViewById(R.id.nk)));
        System.out.println("Home tab rows:");
        // Each row is inflated anew with no recycled view, so the printed text is what the adapter
        // binds, whether or not the row is on screen.
        for (int i = 0; i < hospitals.getAdapter().getCount(); i++) {
            View row = hospitals.getAdapter().getView(i, null, hospitals);
            System.out.println("  " + text(row));
        }
        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 720 by 1280, so drawing has
        // sizes whatever the emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        // The target directory must already exist; otherwise opening the stream throws.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Flattens a view tree into its visible texts. A TextView gives its trimmed text when visible,
     * a group joins its children's non-empty texts depth first with " | ", and any other view
     * gives an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString().trim() : "";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String t = text(group.getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return b.toString();
    }
}
