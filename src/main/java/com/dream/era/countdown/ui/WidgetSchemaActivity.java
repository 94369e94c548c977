/*
 * Pass-through activity that sets its layout, starts MainActivity in a new task and finishes
 * inside onCreate.
 */
package com.dream.era.countdown.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.R;

public class WidgetSchemaActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_schema);

        Intent intent = getIntent();
        if (intent != null) {
            getIntent().getStringExtra("enter_from");
        }

        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction(Intent.ACTION_VIEW);

        startActivity(launchIntent);

        // Finishing right after startActivity keeps this screen off the back stack, so Back from
        // MainActivity does not return here.
        finish();
    }
}
