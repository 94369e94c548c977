/*
 * A single Robolectric test with native graphics that launches the app from a launcher intent,
 * accepts the privacy dialog and walks from the main screen through its tabs and the pages reached
 * from them, saving each with Screens.shoot. next() follows the intent an activity has just
 * started and builds that activity. find() returns the first view of a type in a view tree,
 * searching depth first. Each click that starts an activity is followed by one next() on the same
 * activity, so the queue of started intents is read in the order the clicks made them.
 */
package com.dream.era.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dream.era.countdown.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The README's start command: starts the app as Android does (the manifest's Application, then the launcher
 * activity from a launcher intent), follows the screens a user reaches and saves each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        // the device id a phone has (Robolectric's is empty), shown on the settings rows
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1e7b5d4a60");
        // An explicit ACTION_MAIN and CATEGORY_LAUNCHER intent to the splash screen, like the one
        // a launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dream.era.countdown", SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Screens.shoot(splash, "01-splash");
        // The splash screen shows the privacy dialog. Idling the main looper for two seconds after
        // accepting runs the tasks posted up to then, before next() looks for the started main
        // screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.tv_speech_privacy_ok).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        Activity main = next(splash);
        Screens.shoot(main, "02-main-list");
        // The pager is found by type in the decor view, and its index 0, 1 and 2 are the list,
        // to-do and settings pages.
        ViewPager pager = find(main.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(1, false);
        Screens.shoot(main, "03-main-todo");
        pager.setCurrentItem(2, false);
        Screens.shoot(main, "04-main-settings");
        // Back on page 0, so the list and buttons clicked below are those of the first page.
        pager.setCurrentItem(0, false);

        main.findViewById(R.id.add).performClick();
        Screens.shoot(next(main), "05-add");
        main.findViewById(R.id.widget_setting).performClick();
        Screens.shoot(next(main), "06-settings");

        RecyclerView list = main.findViewById(R.id.collect_recycler);
        // Opens the countdown at adapter position 1; that row must already be laid out, or
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = next(main);
        Screens.shoot(detail, "07-detail");
        detail.findViewById(R.id.topImage).performClick();
        Activity edit = next(detail);
        Screens.shoot(edit, "08-edit");
        edit.findViewById(R.id.bg_layout).performClick();
        Screens.shoot(next(edit), "09-backgrounds");
        // The detail screen is still alive after edit was built, so its other views can start
        // further activities.
        detail.findViewById(R.id.dateText).performClick();
        Screens.shoot(next(detail), "10-moments");
        detail.findViewById(R.id.moreImage).performClick();
        Screens.shoot(next(detail), "11-save");
        // This click opens the add-widget dialog on top of the detail screen rather than a new
        // activity, so the detail screen itself is shot.
        detail.findViewById(R.id.dayText).performClick();
        Screens.shoot(detail, "12-add-widget");

        pager.setCurrentItem(1, false);
        main.findViewById(R.id.new_matter_btn).performClick();
        Screens.shoot(main, "13-todo-input");

        // A main screen started with key_pate_type "key_main" shows the rate-us dialog.
        Intent rate = new Intent(main, MainActivity.class).putExtra("key_pate_type", "key_main");
        Screens.shoot(Robolectric.buildActivity(MainActivity.class, rate).setup().get(), "14-rate-us");
    }

    /**
     * Idles the main looper first, so starts posted by the click have happened. If the activity
     * queued none, it takes the application's queue, where starts made through the application
     * context land. A null intent throws NullPointerException, and an unknown class name becomes
     * IllegalStateException.
     */
    private static Activity next(Activity from) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the view itself first, then each child in order, recursing; returns null when no view
     * in the tree is an instance of type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
