/*
 * A dialog click listener whose onClick ignores every click and its arguments.
 */
package app.helper;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
