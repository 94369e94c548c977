package app.helper;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import toastcompat.CompatToast;
import toastcompat.ToastCallback;

public class ToastCompat {
    public static Toast makeToast(Context context, String msg, int duration) {
        // Only API 25 gets the wrapped toast context
        if (Build.VERSION.SDK_INT == 25) {
            int savedValue = CompatToast.flag;
            Toast toast = Toast.makeText(context, msg, duration);
            // The view context is swapped before the wrapper is built, so the instanceof check
            // below can see the callback.
            CompatToast.setViewContext(toast.getView(), new ToastCallback(context, toast));
            CompatToast compatToast = new CompatToast(context, toast);
            TextHolder textHolder = new TextHolder(msg);
            Context viewContext = compatToast.getView().getContext();
            // The message is attached only if the view's context really is the callback.
            if (viewContext instanceof ToastCallback) {
                ((ToastCallback) viewContext).holder = textHolder;
            }
            return compatToast;
        }
        Toast toast = Toast.makeText(context, msg, duration);
        return toast;
    }

}
