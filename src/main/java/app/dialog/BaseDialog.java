/*
 * Base for dialogs that build their content in onCreate. It inflates getLayoutId(), then calls
 * initViews, initListeners and initData in that order, so views are found before listeners use
 * them. Subclass view fields stay null until the dialog is created, normally by show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDialog extends Dialog {

    public Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(view);

        initViews();
        initListeners();
        initData();
    }

    public abstract int getLayoutId();
    public abstract void initViews();
    /**
     * Optional hook, empty by default.
     */
    public void initListeners(){}
    public abstract void initData();

}
