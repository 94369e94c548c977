/*
 * Bottom sheet for entering a moment's title and content. Its views exist as soon as the
 * constructor returns, because BaseDialogLayout sets the content view there, so the buttons are
 * wired right away: confirm to AddMomentClickListener and cancel to DismissClickListener.
 */
package app.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.era.countdown.R;

public class AddMomentDialog extends BaseDialogLayout {

    public EditText titleInput;
    public EditText contentInput;
    public TextView confirmButton;
    public TextView cancelButton;

    /**
     * Read by AddMomentClickListener, which casts it to MomentsActivityDelegate; null lets the
     * dialog close without saving.
     */
    public AddMomentListener listener;

    public AddMomentDialog(Context context, AddMomentListener listener) {
        super(context);

        this.listener = listener;

        titleInput = findViewById(R.id.et_name);
        contentInput = findViewById(R.id.et_content);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(new AddMomentClickListener(this));
        cancelButton.setOnClickListener(new DismissClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_add_moment;
    }

    /**
     * Has no methods; the click listener casts it to reach the host.
     */
    public interface AddMomentListener {
    }
}
