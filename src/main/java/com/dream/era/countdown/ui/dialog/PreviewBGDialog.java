/*
 * Full-screen image preview that draws the static previewImage into its ImageView and closes when
 * the image is tapped.
 */
package com.dream.era.countdown.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.ImageBean;

import app.dialog.BaseFullScreenActivity;

import click.SafeClickListener;

public class PreviewBGDialog extends BaseFullScreenActivity {
    public ImageView imageView;

    /**
     * This is static so a caller can set it before starting the activity. It stays set after the
     * preview closes, and when it is null the view keeps its layout content.
     */
    public static ImageBean previewImage;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_preview_bg;
    }

    @Override
    public void initViews() {
        imageView = findViewById(R.id.imageView);
    }

    @Override
    public void initListeners() {
        if (previewImage != null) {
            previewImage.applyImage(imageView);
        }

        imageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }
}
