package com.hk515.patient.visit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Test-side steps of the visit area: what a list or screen shows, and following the app's own starts. */
final class VisitSteps {

    private VisitSteps() {
    }

    /** All texts a view shows (its TextViews, depth first), joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden TextViews are skipped so the result matches what the screen shows. Buttons count
        // too, being TextViews.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            // Every text gets a trailing separator, so "a" and "b" give "a|b|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The texts of every row an adapter view's adapter makes. */
    static String rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // A list with no adapter yet reads as empty, so waitRow keeps polling instead of throwing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built fresh into a throwaway parent, so rows scrolled off screen are
            // read as well.
            sb.append(texts(a.getView(i, null, new FrameLayout(list.getContext())))).append('\n');
        }
        return sb.toString();
    }

    /** Waits until the list shows a row containing text. */
    static boolean waitRow(AdapterView<?> list, String text) throws InterruptedException {
        return AppStart.idleUntil(() -> rows(list).contains(text), 15000);
    }

    /** Clicks the first row (after the list's headers) whose texts contain text, as a tap would (the list's or the row's own listener). */
    static void clickRow(AdapterView<?> list, String text) {
        Adapter a = list.getAdapter();
        // A ListView with headers counts them in its adapter positions. Skipping them keeps header
        // text from matching, while i stays the position the list's listener expects.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        for (int i = headers; i < a.getCount(); i++) {
            View row = a.getView(i, null, new FrameLayout(list.getContext()));
            if (texts(row).contains(text)) {
                // performItemClick returns false when the list has no item listener. In that case
                // the row's own click listener gets the tap.
                if (!list.performItemClick(row, i, a.getItemId(i))) {
                    row.performClick();
                }
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The first list view under root (depth first) whose rows contain text, or null. */
    static AdapterView<?> listWith(View root, String text) {
        // The root is checked before its children, so the outermost matching list wins.
        if (root instanceof AdapterView && rows((AdapterView<?>) root).contains(text)) {
            return (AdapterView<?>) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> found = listWith(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the row with text in the option pop-up that is showing. */
    static void pickPopupRow(String text) {
        AdapterView<?> list = listWith(ListPopupWindowUtils.popupWindow.getContentView(), text);
        assertNotNull("no pop-up row " + text, list);
        clickRow(list, text);
    }

    /** The screen the activity opens next, built and started from the intent the app made. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent next = AppStart.nextStarted(from, 10000);
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        // Fails when the app started a different screen, naming both classes.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen also gets window focus, as a started screen on a device would.
        return Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get();
    }
}
