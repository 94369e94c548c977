/*
 * Bottom-sheet notice whose single button closes it through NoticeDismissListener; touching
 * outside also closes it.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dream.era.countdown.R;

public class NoticeDialog extends BaseDialogLayout {

    public TextView button;

    public NoticeDialog(Context context) {
        super(context);
        // The view is already available because BaseDialogLayout set the content view during
        // super.
        button = findViewById(R.id.tv_confirm);

        button.setOnClickListener(new NoticeDismissListener(this));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notice;
    }

}
