/*
 * Bottom-sheet tip with one button that closes it through TipDismissListener. Touches outside the
 * sheet close it too, as with NoticeDialog, but with its own layout.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dream.era.countdown.R;

public class TipDialog extends BaseDialogLayout {

    public TextView button;

    public TipDialog(Context context) {
        super(context);
        button = findViewById(R.id.tv_confirm);
        button.setOnClickListener(new TipDismissListener(this));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tip;
    }

}
