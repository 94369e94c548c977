/*
 * Shows one countdown card, chosen by an index passed in the intent, renders the card view to a
 * bitmap, writes it as a JPEG into the camera directory, and then either confirms the save or
 * hands the file to the system share sheet. A save or share tap goes to checkPermissionAndSave.
 * Without storage permission it shows a confirm dialog, whose listener requests the permission and
 * resumes the save when the permission holder reports success. With permission it calls
 * saveImageOnWorker, which runs saveImage off the main thread. saveImage then posts the toast, the
 * share and the analytics back to the main looper. savedPath is the shared state: once it is
 * non-empty, later taps reuse that file instead of rendering again.
 */
package com.dream.era.countdown.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import base.BaseActivity;
import app.helper.AppLogger;
import app.helper.BitmapUtils;
import app.helper.CameraPaths;
import app.helper.EventLogger;
import util.PermissionUtils;
import app.helper.ToastCompat;
import app.helper.UIUtils;
import app.countdown.CountDownDataHelper;
import app.dialog.ConfirmDialog;
import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.CountDownInfo;

import util.Analytics;
import util.DateUtils;

import callback.ActionCallback;

import permission.WidgetCallback;

import executor.ThreadPools;

import java.io.File;
import java.util.HashMap;

public class SaveActivity extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_CODE = 0;

    /**
     * Set in afterInit from the countdown helper. The posted runnable in saveImage and shareImage
     * read its title and date, so afterInit must have returned normally before any save or share.
     */
    public CountDownInfo countDownInfo;

    public ImageView closeButton;
    public RelativeLayout bgContainer;
    public TextView titleText;
    public TextView daysText;
    public TextView dateText;
    public TextView saveButton;
    public TextView shareButton;
    public CardView cardView;
    /**
     * 图片保存地址
     */
    public String savedPath;

    @Override
    public int getLayoutId() {
        return R.layout.save_activity;
    }

    @Override
    public void initViews() {
        this.cardView = findViewById(R.id.card_view);
        this.closeButton = findViewById(R.id.toolbar_close);
        RelativeLayout content = findViewById(R.id.content);
        this.bgContainer = findViewById(R.id.bg_container);
        titleText = findViewById(R.id.home_cdd_title);
        daysText = findViewById(R.id.home_cdd_days);
        dateText = findViewById(R.id.cdd_date);
        saveButton = findViewById(R.id.save);
        shareButton = findViewById(R.id.share);

        // 关闭按钮
        closeButton.setOnClickListener(this);
        // 保存
        saveButton.setOnClickListener(this);
        // 分享
        shareButton.setOnClickListener(this);
    }

    @Override
    public void afterInit() {
        // A missing extra yields -1, so a missing extra and any negative index both end in the
        // error toast and close the screen before any views are bound.
        int countDownIndex = getIntent().getIntExtra("key_position", -1);
        if (countDownIndex < 0) {
            ToastCompat.makeToast(this, XBApplication.instance.getResources().getString(R.string.save_error),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 获取倒数日
        countDownInfo = CountDownDataHelper.Holder.INSTANCE.getCountDown(countDownIndex);
        // A null lookup is handled the same way as a bad index, so the rest of the activity can
        // rely on countDownInfo being non-null.
        if (countDownInfo == null) {
            ToastCompat.makeToast(this, XBApplication.instance.getResources().getString(R.string.save_error),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 填充数据
        DateUtils.bindCountDown(titleText, daysText, dateText, countDownInfo);
        // 背景
        long daysDiff = DateUtils.getDaysFromNow(countDownInfo.getTargetDate());
        if (daysDiff >= 0) {
            this.bgContainer.setBackground(getResources().getDrawable(R.drawable.bg_light));
        } else {
            this.bgContainer.setBackground(getResources().getDrawable(R.drawable.bg_inverse));
        }
        // The image bean is optional; without one, card_bg keeps whatever the layout gives it.
        if (countDownInfo.getImageBean() != null) {
            countDownInfo.getImageBean().applyImage(findViewById(R.id.card_bg));
        }
        UIUtils.getScreenWidth(this, false);
    }

    /**
     * 保存卡片图片
     */
    public final void saveImage(final boolean share) {
        Bitmap result = null;
        try {
            // The cache is enabled only around the copy. If getDrawingCache returns null,
            // createBitmap throws, the catch logs it, and result stays null, which skips the
            // write.
            cardView.setDrawingCacheEnabled(true);
            result = Bitmap.createBitmap(cardView.getDrawingCache()); // 获取当前图片
            cardView.setDrawingCacheEnabled(false);
        } catch (Throwable e) {
            AppLogger.debug("ImageUtils", e.getLocalizedMessage());
        }
        // The empty string is the failure marker; only a successful write below replaces it with
        // the absolute path.
        String fileName = "";
        if (WidgetCallback.PermissionHolder.INSTANCE.hasPermission(this) && result != null) {
            try {
                String saveDirPath = CameraPaths.provider.getCameraDir(this);
                // mkdirs also creates missing parents; when the directory already exists it simply
                // returns false, and the write proceeds.
                new File(saveDirPath).mkdirs();
                File file = new File(saveDirPath, DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss") + ".jpg");
                boolean save = BitmapUtils.saveBitmap(result, file.getAbsolutePath());
                // Only a successful write is announced to the media scanner so it shows up in the
                // gallery, and only its path is recorded; a failed write reports failure.
                if (save) {
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    fileName = file.getAbsolutePath();
                }
            } catch (Throwable e) {
                AppLogger.debug("ImageUtils", e.getLocalizedMessage());
            }
        }
        // Assigned on every attempt, so a failed attempt leaves savedPath empty and the next tap
        // renders and writes again.
        this.savedPath = fileName;
        // 更新UI,切换到主线程
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String status;
                // An empty path means failure in both modes; only the wording of the message
                // depends on the share flag.
                if (TextUtils.isEmpty(savedPath)) {
                    String message = share ? "分享失败，请重试!" : "保存失败，请重试!";
                    ToastCompat.makeToast(SaveActivity.this, message, Toast.LENGTH_SHORT).show();
                    status = "failed";
                } else {
                    if (share) {
                        // The status only records that sharing was attempted; shareImage shows its
                        // own toast if the chooser cannot be started.
                        shareImage(savedPath);
                        status = "share";
                    } else {
                        ToastCompat.makeToast(SaveActivity.this, "保存成功，请前往相册查看!", Toast.LENGTH_SHORT).show();
                        status = "save";
                    }
                }

                // One event is logged per attempt, holding the countdown title, the formatted
                // target date and one of failed, share or save. The same map goes to both loggers.
                String cddName = countDownInfo.getTitle();
                String targetDate = DateUtils.formatDate(countDownInfo.getTargetDate());
                HashMap<String, Object> map = new HashMap<>();
                map.put("cdd_name", cddName);
                map.put("target_date", targetDate);
                map.put("xb_status", status);
                Analytics.logEvent("xb_save_cdd", map);
                EventLogger.logEvent("xb_save_cdd", map);
            }
        });
    }

    /**
     * 分享图片
     */
    public final boolean shareImage(String savePath) {
        // The subject is the countdown title followed by the fixed suffix 还有.
        String title = countDownInfo.getTitle() + "还有";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;

        boolean flag = true;
        do {
            if (TextUtils.isEmpty(savePath)) {
                shareIntent.setType("text/plain");
            } else {
                File file = new File(savePath);
                if (file.exists() && file.isFile()) {
                    if (!TextUtils.isEmpty(savePath)) {
                        Context context = XBApplication.instance.getApplicationContext();
                        File shareFile = new File(savePath);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                // getUriForFile throws IllegalArgumentException when the authority
                                // is not registered or the file lies outside its configured paths;
                                // the second authority is tried only then.
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".cdd.sdk.fileprovider", shareFile);
                            } catch (Throwable e) {
                                try {
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
                                } catch (Throwable e1) {
                                    AppLogger.logInfo("Logger", e1.toString());
                                }
                            }
                        } else {
                            uri = Uri.fromFile(shareFile);
                        }
                    }

                    if (uri != null) {
                        shareIntent.setType("image/jpg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        AppLogger.debug("SystemShareUtils", "shareVideo() called; uri is null; return;");
                        // Without a URI no image can be attached, so the method stops here and
                        // reports failure rather than sending an empty share.
                        flag = false;
                        break;
                    }
                }
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser wraps the intent after all extras and flags are set, so they reach the
            // app the user picks.
            shareIntent = Intent.createChooser(shareIntent, "倒数大亨APP");
            PackageManager pm = this.getPackageManager();
            // If nothing resolves the chooser intent, nothing is started, and the method returns
            // false and shows the failure toast.
            if (pm.resolveActivity(shareIntent, 0) != null) {
                try {
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("ToolUtils", e.getLocalizedMessage(), e);
                    flag = false;
                }
            } else {
                flag = false;
            }
        } while (false);
        if (!flag) {
            ToastCompat.makeToast(this, "分享失败，请重试!", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * The share flag travels through the dialog listener and the permission callback, so the same
     * operation resumes once permission is granted. Cancelling the dialog does nothing.
     */
    public final void checkPermissionAndSave(final boolean share) {
        boolean hasPermission = WidgetCallback.PermissionHolder.INSTANCE.hasPermission(this);
        if (!hasPermission) {
            new ConfirmDialog(this, UIUtils.getString(R.string.SPLASHACTIVITY_activity_permission_accept), UIUtils.getString(R.string.permission_tip_save),
                    new SavePermissionListener(this, share)).
                    show();
        } else {
            saveImageOnWorker(share);
        }
    }

    /**
     * Bitmap encoding and the file write stay off the UI thread. From the main looper the work is
     * submitted to the shared pool; from any other thread it runs directly.
     */
    public final void saveImageOnWorker(final boolean share) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 如果是在主线程，让工作线程去处理
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    saveImage(share);
                }
            };
            ThreadPools.EXECUTOR.submit(task);
        } else {
            // 当前是工作线程，直接调用
            saveImage(share);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toolbar_close:
                finish();
                break;
            case R.id.save:
                // After one successful write, a save tap only repeats the success toast; nothing
                // is rendered or written again.
                if (!TextUtils.isEmpty(savedPath)) {
                    ToastCompat.makeToast(this, "保存成功，请前往相册查看!", Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissionAndSave(false);
                }
                break;
            case R.id.share:
                // A share tap after a successful save reuses the existing file.
                if (!TextUtils.isEmpty(savedPath)) {
                    shareImage(savedPath);
                } else {
                    checkPermissionAndSave(true);
                }
                break;
        }
    }

    /**
     * Holds the activity and the share flag from the dialog's confirm through to the permission
     * result. Confirm requests the permission with request code 100; cancel is a no-op.
     */
    public class SavePermissionListener implements ActionCallback {
        private final SaveActivity activity;
        private final boolean share;

        public SavePermissionListener(SaveActivity activity, boolean share) {
            this.activity = activity;
            this.share = share;
        }

        @Override
        public void onConfirm() {
            WidgetCallback.PermissionHolder.INSTANCE.requestPermission(activity, 100, new PermissionResultCallback(this));
        }

        @Override
        public void onCancel() {

        }

        /**
         * Only onSuccess with code 100 resumes the save through the stored activity; any other
         * code, and onFailure, only log.
         */
        public class PermissionResultCallback implements WidgetCallback.CallbackResult {
            private final SavePermissionListener listener;

            public PermissionResultCallback(SavePermissionListener listener) {
                this.listener = listener;
            }

            @Override
            public void onSuccess(int code) {
                if (code == 100) {
                    AppLogger.debug("SaveActivity", "trySave() 获取存储权限");
                    listener.activity.saveImageOnWorker(listener.share);
                }
            }

            @Override
            public void onFailure(String response) {
                AppLogger.debug("SaveActivity", "trySave() 拒绝权限，弹出权限弹窗");
            }
        }
    }

    /**
     * After the base and PermissionUtils handling, it checks the arrays: both must be non-empty
     * and of equal length. The first permission that was not granted is reported as denied; if
     * none was denied, the request code is reported as granted. For example, grantResults
     * [GRANTED, DENIED] gives index 1, so permissions[1] is reported. Empty or mismatched arrays
     * report nothing to the holder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleRequestResult(this, requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0
                && permissions != null && permissions.length > 0
                && permissions.length == grantResults.length) {
            int index = -1;
            for (int i = 0, n = grantResults.length; i < n; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                WidgetCallback.PermissionHolder.INSTANCE.onPermissionDenied(permissions[index]);
            } else {
                WidgetCallback.PermissionHolder.INSTANCE.onPermissionGranted(requestCode);
            }
        }
    }

}
