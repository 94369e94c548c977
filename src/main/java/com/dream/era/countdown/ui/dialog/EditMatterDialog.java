/*
 * Full-screen text editor that fills a ClearEditText from the caller's EXTRA_TEXT. After a short
 * delay it focuses the field and forces the soft keyboard open. Confirm returns the current text
 * as EXTRA_TEXT with RESULT_OK. Cancel finishes without setting a result, so the caller gets the
 * default cancelled result.
 */
package com.dream.era.countdown.ui.dialog;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.ui.view.ClearEditText;

import app.dialog.BaseFullScreenActivity;

import click.SafeClickListener;

public class EditMatterDialog extends BaseFullScreenActivity {

    public static final int DEFAULT_VALUE = 0;

    public ClearEditText editText;

    public TextView confirmButton;

    public TextView cancelButton;

    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_edit_matter;
    }

    @Override
    public void initViews() {
        editText = findViewById(R.id.editText);
        confirmButton = findViewById(R.id.confirmButton);
        cancelButton = findViewById(R.id.cancelButton);

        // A missing extra gives null, which a TextView shows as empty text.
        editText.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Override
    public void initListeners() {
        // The task runs 300 ms after init. The isFinishing/isDestroyed check stops it from
        // touching views of an activity that closed during the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing() || isDestroyed()) {
                    return;
                }

                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();

                // ALWAYS_VISIBLE asks for the keyboard to be shown whenever this window gains
                // focus, not only now.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }, 300);
    }

    @Override
    public void afterInit() {
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The text is read at click time, so the result reflects the latest edits.
                setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, editText.getText().toString()));
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
