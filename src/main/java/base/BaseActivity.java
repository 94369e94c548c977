package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The one base activity of the app. A subclass gives its layout through {@link #getLayoutId()};
 * the views are then set up in {@link #initViews()}, {@link #initData()} and {@link #afterInit()}.
 * Activities that set their own content leave the layout id at 0 and nothing more is done here.
 */
public class BaseActivity extends AppCompatActivity {

    public int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void afterInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 or below skips all three init hooks, so such a subclass must run its
        // own setup.
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
            initViews();
            initData();
            afterInit();
        }
    }
}
