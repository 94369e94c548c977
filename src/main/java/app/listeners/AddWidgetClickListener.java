/*
 * On tap, opens the widget-type dialog for the countdown at the shared current page index. Nothing
 * happens when that index is not inside the shared list.
 */
package app.listeners;

import android.view.View;

import com.dream.era.countdown.ui.CountdownDetailActivity;

import app.dialog.SelectWidgetTypeDialog;

/**
 * Offers the home-screen widgets for the countdown of the current page.
 */
public class AddWidgetClickListener implements View.OnClickListener {

    public final CountdownDetailActivity activity;

    public AddWidgetClickListener(CountdownDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This guard also covers an empty list: index 0 is not below size 0, so no dialog opens.
        if (CountdownDetailActivity.currentIndex < CountdownDetailActivity.countDownList.size()) {
            new SelectWidgetTypeDialog(activity, CountdownDetailActivity.countDownList.get(CountdownDetailActivity.currentIndex)).show();
        }
    }
}
