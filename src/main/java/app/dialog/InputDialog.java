/*
 * Single-field text dialog built on BaseDialog. The default text is shown in the field, confirm
 * passes the trimmed text to InputCallback, cancel reports onCancel, and both then dismiss.
 * initData registers a show listener that, one second after the dialog appears, focuses the field
 * and asks for the soft keyboard.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.ui.view.ClearEditText;

import click.SafeClickListener;

public class InputDialog extends BaseDialog {

    public InputCallback callback;
    public String defaultText;
    public ClearEditText input;
    public TextView confirmButton;
    public TextView cancelButton;
    /**
     * Bound to the main looper so the delayed focus runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public InputDialog(Context context, String defaultText, InputCallback callback) {
        super(context);
        this.defaultText = defaultText;
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    public void initViews() {
        input = findViewById(R.id.et_name);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);

        input.setText(defaultText + "");
    }

    @Override
    public void initListeners() {
        confirmButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // The trimmed value may be empty; the callback receives it as is and must handle
                // that.
                String name = input.getText().toString().trim();
                if (callback != null) {
                    callback.onConfirm(name);
                }
                // In both buttons dismiss follows the callback, so the callback runs while the
                // dialog is still showing.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Posted again on every show, each time running 1000 ms after the dialog appears.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        input.setFocusable(true);
                        input.setFocusableInTouchMode(true);
                        input.requestFocus();
                        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard
                        // along with the focused field.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }, 1000);
            }
        });
    }

    /**
     * A null callback is allowed; both buttons then just close the dialog.
     */
    public interface InputCallback {
        void onConfirm(String input);

        void onCancel();
    }
}
