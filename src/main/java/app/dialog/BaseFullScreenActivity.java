/*
 * Base activity that hosts a subclass layout inside a full-screen container with a transparent
 * status bar and no open or close animation. onCreate sets the shell layout, inflates
 * getContentLayoutId() into contentContainer, then runs initViews, initListeners and afterInit in
 * that order. The static activeCount tracks live instances. It is raised in onCreate and lowered
 * either by finish or, when finish never ran, by onDestroy, with finishCalled preventing a second
 * decrement.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dream.era.countdown.R;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import app.helper.AppLogger;

public abstract class BaseFullScreenActivity extends BaseActivity {
    /**
     * When false, onBackPressed ignores the back key.
     */
    public boolean backPressEnabled = true;

    public FrameLayout contentContainer;

    /**
     * Set by whichever of finish or onDestroy lowers activeCount first.
     */
    public boolean finishCalled = false;

    /**
     * Shared by all subclasses; for example, two instances created and one finished leaves 1.
     */
    public static int activeCount = 0;

    public abstract int getContentLayoutId();

    public abstract void initViews();

    public abstract void initListeners();

    public void afterInit() {
        // noop
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // Counted before the layout can fail, so the failure branch's finish still balances it.
        activeCount++;

        try {
            setContentView(R.layout.activity_base_dialog);
        } catch (RuntimeException e) {
            AppLogger.error("BaseDialogActivity", e.getMessage());
            // Finishing here skips all init hooks, so they never run without the shell layout.
            finish();
            return;
        }

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Zero resources disable the enter animation; finish does the same for exit.
        overridePendingTransition(0, 0);

        contentContainer = findViewById(R.id.container);

        int layoutId = getContentLayoutId();

        long inflateStart = System.currentTimeMillis();
        // A layout id of 0 or less leaves the container empty, for subclasses that build views in
        // code.
        if (layoutId > 0) {
            LayoutInflater.from(this).inflate(layoutId, contentContainer);
        }
        long inflateCost = System.currentTimeMillis() - inflateStart;

        initViews();
        initListeners();
        afterInit();

        new WeakReference<>(this);

        // Logs the total onCreate time and the inflation part, both in milliseconds.
        AppLogger.debug("BaseDialogActivity", "onCreateCostTime= " + (System.currentTimeMillis() - start) + ", inflateCostTime= " + inflateCost);
    }

    @Override
    public void finish() {
        // isFinishing is still false on the first call, so repeated finish calls lower the count
        // only once.
        if (!isFinishing()) {
            activeCount--;
            finishCalled = true;
        }

        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers instances destroyed without finish being called.
        if (!finishCalled) {
            activeCount--;
            finishCalled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed();
        }
    }

}
