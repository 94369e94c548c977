/*
 * Lets the user pick a background from a three-column grid of built-in images or from the photo
 * album, and returns the pick to the caller. selectedImage is the shared state. It starts from the
 * intent extra and is replaced by onItemSelect, and the confirm button returns it under the same
 * extra key with RESULT_OK. Clicking an item opens a preview screen instead of selecting it. The
 * album path first checks storage permission through the same holder and permission-result routing
 * used by the save screen, then hands the screen size to the image picker.
 */
package com.dream.era.countdown.ui;

import adapter.ImageAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AlbumPermissionAction;
import app.listeners.AlbumResultCallback;
import base.BaseActivity;
import app.dialog.ConfirmDialog;
import app.helper.ImageBeanProvider;
import util.PermissionUtils;
import app.helper.ToastCompat;
import app.helper.UIUtils;
import com.dream.era.countdown.R;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.ui.dialog.PreviewBGDialog;

import listener.ItemListener;

import item.ListItem;

import click.SafeClickListener;

import permission.WidgetCallback;

import app.picker.ImagePicker;

import java.util.List;

public class SelectBGActivity extends BaseActivity implements ItemListener {

    public static final int DEFAULT_POSITION = 0;

    public RecyclerView recyclerView;
    public ImageView closeButton;
    public LinearLayout selectedPanel;
    public TextView confirmButton;
    public TextView chooseButton;

    public ImageAdapter adapter;
    /**
     * Loaded at field initialization, before initViews or afterInit run.
     */
    public List<ImageBean> imageList = ImageBeanProvider.getBackgroundImages();
    /**
     * Null means nothing is chosen yet; the confirm button then only shows a toast and stays on
     * the screen.
     */
    public volatile ImageBean selectedImage;

    @Override
    public int getLayoutId() {
        return R.layout.select_bg_activity;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        closeButton = findViewById(R.id.toolbar_close);
        selectedPanel = findViewById(R.id.selected_panel);
        confirmButton = findViewById(R.id.save);
        chooseButton = findViewById(R.id.btn_choose);
    }

    @Override
    public void afterInit() {
        if (getIntent() != null) {
            // The same key is used for the result, so a caller can pass its current pick in and
            // read the new one back.
            selectedImage = getIntent().getParcelableExtra("key_cur_select_img_bean");
        }
        // The adapter receives the incoming selection, which may be null.
        adapter = new ImageAdapter(this, selectedImage, imageList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Routes grid taps back to onItemClick and onItemSelect.
        adapter.itemListener = this;
        // 关闭按钮
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        // 确认选图
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (selectedImage == null) {
                    ToastCompat.makeToast(SelectBGActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("key_cur_select_img_bean", selectedImage);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        adapter.notifyDataSetChanged();

        // 从相册选图
        chooseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                chooseImageFromAlbum();
            }
        });
    }

    /**
     * 从相册选择图片
     */
    public void chooseImageFromAlbum() {
        // Without permission, a confirm dialog with the album permission action is shown and the
        // method returns; the picker opens only when permission is already held.
        boolean hasPermission = WidgetCallback.PermissionHolder.INSTANCE.hasPermission(this);
        if (!hasPermission) {
            new ConfirmDialog(SelectBGActivity.this, UIUtils.getString(R.string.SPLASHACTIVITY_activity_permission_accept), UIUtils.getString(R.string.permission_tip_gallery),
                    new AlbumPermissionAction(this))
                    .show();
            return;
        }
        // The screen width and height are passed to the picker as the target size for the chosen
        // image.
        int width = UIUtils.getScreenWidth(SelectBGActivity.this, true);
        int height = UIUtils.getScreenHeight(this);
        ImagePicker picker = ImagePicker.Holder.INSTANCE;
        picker.pickImage(this, width, height, new AlbumResultCallback(this));
    }

    @Override
    public void onItemClick(ListItem item) {
        if (null == item || !(item instanceof ImageBean)) {
            return;
        }
        // The preview screen takes its image from this static field, so it must be set before
        // startActivity.
        PreviewBGDialog.previewImage = (ImageBean) item;
        Intent intent = new Intent(this, PreviewBGDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onItemSelect(int position, int viewType, ListItem item) {
        if (null == item || !(item instanceof ImageBean)) {
            return;
        }
        selectedImage = (ImageBean) item;
        selectedPanel.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Same handling as in the save screen: the first denied permission is reported, otherwise
        // the request code is reported as granted. Empty or mismatched arrays report nothing.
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
