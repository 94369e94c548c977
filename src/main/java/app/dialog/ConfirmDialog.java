/*
 * Two-button confirmation dialog built on BaseDialog. The constructors only store text and the
 * callback; views are looked up and filled in initViews once the dialog is created. Each button
 * calls its ActionCallback method, if a callback was given, and then dismisses the dialog. Button
 * labels are replaced only when non-empty, so otherwise the layout's own labels apply.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dream.era.countdown.R;

import callback.ActionCallback;
import click.SafeClickListener;

/**
 * 确认对话框
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * Optional; null makes both buttons just close the dialog.
     */
    public ActionCallback listener;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public TextView positiveButton;
    public TextView negativeButton;
    public TextView titleView;
    public TextView messageView;

    /**
     * Leaves both button texts null, so the layout defaults are shown.
     */
    public ConfirmDialog(Context context, String title, String message, ActionCallback listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, ActionCallback listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void initViews() {
        // These fields stay null until onCreate runs initViews, so they must not be used before
        // the dialog is created.
        positiveButton = findViewById(R.id.tv_confirm);
        negativeButton = findViewById(R.id.tv_cancel);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);

        titleView.setText(title);
        messageView.setText(message);

        // Both null and empty strings keep the default label.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
    }

    @Override
    public void initListeners() {
        // Confirm goes through SafeClickListener, while cancel uses a plain OnClickListener.
        positiveButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    // The callback runs before dismiss, while the dialog is still showing.
                    listener.onConfirm();
                }
                ConfirmDialog.this.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reached only from the cancel button; closing by back press or outside touch
                    // does not call onCancel.
                    listener.onCancel();
                }
                ConfirmDialog.this.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        // noop
    }

}
