/*
 * Renders an activity's window, plus the latest dialog if it is still showing, into PNG files
 * under target/screens, and prints their visible texts in view-tree order. shoot first gives
 * background image loads time to post their results. save then lays out a root that has no size
 * yet before drawing it into a bitmap.
 */
package com.dream.era.countdown;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: screenshots of a screen (and a dialog on top) under target/screens, and the texts it shows. */
public final class Screens {

    private Screens() {
    }

    public static void shoot(Activity activity, String name) {
        // About half a second in all: ten rounds of idling the main looper, then a 50 ms sleep. An
        // interrupt restores the flag and the rounds continue.
        for (int i = 0; i < 10; i++) { // let background image loads post their results
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        View root = activity.getWindow().getDecorView();
        save(root, name);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing and has a window is captured, under the screen's
        // name plus -dialog.
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            save(dialogRoot, name + "-dialog");
            System.out.println("== " + name + " dialog: " + texts(dialogRoot));
        }
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    /**
     * Depth-first walk. An invisible or gone view is skipped together with its whole subtree, and
     * an empty TextView adds nothing. Each text is added as [text] followed by a space, and
     * texts() trims the last space.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private static void save(View root, String name) {
        // A root that was never laid out has zero size, which createBitmap rejects. It is measured
        // at most to the display size, then laid out at no less than 1 by 1 px.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = root.getResources().getDisplayMetrics().widthPixels;
            int h = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, Math.max(1, root.getMeasuredWidth()), Math.max(1, root.getMeasuredHeight()));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality value is ignored for lossless PNG. A write error is rethrown as a
            // RuntimeException, which fails the calling test.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
