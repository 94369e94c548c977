/*
 * Creates a toast without showing it, so the caller must call show().
 */
package app.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {
    public static Toast makeToast(Context context, String msg, int duration) {
        return Toast.makeText(context, msg, duration);
    }

}
