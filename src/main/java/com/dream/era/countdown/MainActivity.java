/*
 * Runs the main countdown screen. It installs one main fragment and shows a background image
 * picked by key from the provider's list, with that key kept in shared preferences. It also wires
 * the settings and add buttons. Intents that carry a page-type extra, whether at first launch or
 * delivered later through onNewIntent, go to handleIntentSchema. That dispatcher opens the add
 * screen, shows a praise dialog or opens a widget settings screen. Back keeps the activity alive
 * by moving the task to the background.
 */
package com.dream.era.countdown;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import lib.countdown.app.core.AddClickListener;
import lib.countdown.app.core.SettingsClickListener;
import app.praise.PraiseDialogManager;
import com.dream.era.countdown.model.ImageBean;
import permission.WidgetCallback;
import app.dialog.PraiseDialog;
import lib.countdown.app.core.ui.main.MainFragment;
import app.helper.PrefsHelper;
import app.helper.ImageBeanProvider;
import app.helper.AppLogger;
import util.PermissionUtils;

import com.dream.era.countdown.ui.AddActivity;
import com.dream.era.countdown.ui.WidgetSettingActivity;
import com.dream.era.countdown.ui.SelectCountDownPage;
import com.dream.era.countdown.model.WidgetType;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    public ImageView backgroundImage;
    public TextView addButton;
    public ImageView settingsButton;
    public MainFragment mainFragment;
    public ImageBean backgroundImageBean;
    /**
     * Starts at -1 and changes only when the picker returns a positive id; onCreate reads the
     * saved key from preferences, not this field.
     */
    public int selectedImageId = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 is the background picker; resultCode is not checked, so any returned data
        // with a positive id is applied. Example: an id of 10003 is shown at once and saved, and
        // the next onCreate restores it.
        if (requestCode == 102) {
            if (data != null) {
                final int imageId = data.getIntExtra("key_select_img_key", -1);
                // A missing extra reads as -1, so it falls here with 0 and other non-positive ids,
                // and the current background stays.
                if (imageId > 0) {
                    selectedImageId = imageId;
                    ImageBean image = findBackground(imageId);
                    image.applyImage(backgroundImage);
                    SharedPreferences preferences = PrefsHelper.getInstance().prefs;
                    // With no preferences instance the picked image shows only until the activity
                    // is created again.
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("key_main_bg_image_key", selectedImageId);
                        editor.apply();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Requested before super.onCreate, which may restore fragments that install the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //初始化
        setContentView(R.layout.activity_cd);
        // Fullscreen is added to the window flags after the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupFragment();
        settingsButton = findViewById(R.id.widget_setting);
        addButton = findViewById(R.id.add);
        backgroundImage = findViewById(R.id.bg_image);
        SharedPreferences preferences = PrefsHelper.getInstance().prefs;
        int bgKey = -1;
        if (preferences != null) {
            bgKey = preferences.getInt("key_main_bg_image_key", -1);
        }
        // A stored key of 0 or less, including the -1 default for a fresh install, becomes 10000
        // and is written back, so later launches read 10000 directly.
        if (bgKey <= 0) {
            bgKey = 10000;
            backgroundImageBean = findBackground(10000);
            SharedPreferences defaultPreferences = PrefsHelper.getInstance().prefs;
            if (defaultPreferences != null) {
                SharedPreferences.Editor editor = defaultPreferences.edit();
                editor.putInt("key_main_bg_image_key", bgKey);
                editor.apply();
            }
        } else {
            backgroundImageBean = findBackground(bgKey);
        }
        backgroundImageBean.applyImage(backgroundImage);
        settingsButton.setOnClickListener(new SettingsClickListener(this));
        addButton.setOnClickListener(new AddClickListener(this));
        // The launch intent is handled here (not again when the activity is recreated), and later
        // intents delivered to the same instance are handled in onNewIntent, so both paths share
        // one dispatcher.
        if (savedInstanceState == null) {
            handleIntentSchema(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is not finished on back: the whole task goes to the background; onKeyDown
        // does the same and returns true to consume the key.
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every destroy of this activity tells the analytics agent that the process is ending.
        MobclickAgent.onKillProcess(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.d("CDActivity", "onNewIntent() called " + "执行");
        handleIntentSchema(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils sees the result first; the scan below runs only on non-empty arrays of
        // equal length.
        PermissionUtils.handleRequestResult(this, requestCode, permissions, grantResults);
        if ((grantResults != null && grantResults.length > 0) && (permissions != null && permissions.length > 0) && (permissions.length == grantResults.length)) {
            int deniedIndex = -1; // 第一个未授予权限的索引；
            // Stops at the first entry that is not granted; example: {GRANTED, DENIED, GRANTED}
            // gives deniedIndex 1, while all granted leaves -1.
            for (int i = 0, len = grantResults.length; i < len; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedIndex = i;
                    break;
                }
            }
            // 需要的权限未授予
            if (deniedIndex >= 0) {
                // Checks that the permission holder singleton exists and throws
                // NullPointerException if it does not.
                Objects.requireNonNull(WidgetCallback.PermissionHolder.INSTANCE);
            } else {
                // 需要的权限已授予
                Objects.requireNonNull(WidgetCallback.PermissionHolder.INSTANCE);
            }
        }
    }

    /**
     * Linear search of the provider's background list; returns the first image whose key matches,
     * or null when none does.
     */
    public static ImageBean findBackground(int key) {
        for (ImageBean image : ImageBeanProvider.getBackgroundImages()) {
            if (image.getKey() == key) return image;
        }
        return null;
    }

    /**
     * On a fresh start the container is empty and a new fragment is added in one commit. After
     * recreation the restored fragment is removed in one commit and the same instance is added in
     * a second. Commits run asynchronously, so the removal is queued before the add.
     */
    public final void setupFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fTransaction = fm.beginTransaction();
        if (fm.findFragmentById(R.id.main_frag_container) == null) {
            mainFragment = new MainFragment();
        } else {
            mainFragment = (MainFragment) fm.findFragmentById(R.id.main_frag_container);
            fTransaction.remove(mainFragment);
            // fragment状态回滚
            fm.popBackStack();
            fTransaction.commit();
            // 重新初始化事务
            fTransaction = fm.beginTransaction();
        }
        fTransaction.add(R.id.main_frag_container, mainFragment, null);
        fTransaction.commit();
    }

    public final boolean handleIntentSchema(Intent intent) {
        boolean hasHandled = false;
        AppLogger.d("CDActivity", "handleIntentSchema() called;");
        if (intent != null) {
            // A null intent, or a missing or empty type, returns false without doing anything; an
            // unknown type also returns false.
            final String type = intent.getStringExtra("key_pate_type");
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "key_add_countdown":
                        final Intent addIntent = new Intent(this, AddActivity.class);
                        startActivity(addIntent);
                        hasHandled = true;
                        break;
                    case "key_main":
                        // Checks that the praise manager singleton exists. The dialog is built
                        // directly and shown only while the activity is alive, because a dialog
                        // cannot attach to the window of a finishing or destroyed activity.
                        Objects.requireNonNull(PraiseDialogManager.Holder.INSTANCE);
                        AppLogger.d("PraiseDialogManager", "showPraiseDialogIgnore() 开始展示好评弹窗");
                        if (!isDestroyed() && !isFinishing()) {
                            new PraiseDialog(this).show();
                        }
                        hasHandled = true;
                        break;
                    case "key_weight_settings":
                        // 跳转到设置页
                        // The two cards have only their countdown to choose; 3x3 and 3x1 get the full settings.
                        final int widgetType = intent.getIntExtra("key_widget_type", 0);
                        // Example: TYPE_CARD_1_1 opens SelectCountDownPage. A missing type reads
                        // as 0 and goes to WidgetSettingActivity unless 0 equals one of the two
                        // card constants.
                        final Intent settingsIntent = new Intent(this, widgetType == WidgetType.TYPE_CARD_2_2
                                || widgetType == WidgetType.TYPE_CARD_1_1 ? SelectCountDownPage.class : WidgetSettingActivity.class);
                        // The widget's type and id go along, or the settings screen finds no widget and closes.
                        settingsIntent.putExtras(intent);
                        startActivity(settingsIntent);
                        hasHandled = true;
                        break;
                }
            }
        }
        return hasHandled;
    }
}
