package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * The storage (album / save image) permission manager: checks the permission, asks for it, and
 * hands the answer, forwarded from the activity's onRequestPermissionsResult, to the waiting
 * callback once.
 */
public class WidgetCallback {

    /**
     * Request code of the last request.
     */
    public static int requestCode;

    /**
     * Permission -> request code it was last asked with.
     */
    public static final Map<String, Integer> permissionMap = new HashMap<>();

    /**
     * Only one caller waits at a time; a new request replaces it.
     */
    private CallbackResult callback;

    public interface CallbackResult {
        void onSuccess(int code);

        void onFailure(String permission);
    }

    public static final class PermissionHolder {
        /**
         * Holder class: the instance is created on first use of PermissionHolder.
         */
        public static final WidgetCallback INSTANCE = new WidgetCallback();
    }

    /**
     * The storage permissions this Android version asks for.
     */
    public static String[] getPermissions() {
        // TIRAMISU is tested first because it also passes the Q check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean hasPermission(Activity activity) {
        for (String permission : getPermissions()) {
            // Every listed permission must be granted; the first missing one answers false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(Activity activity, int code, CallbackResult callback) {
        // Stored before the system request, so the forwarded result can be matched against it.
        requestCode = code;
        // An earlier waiting callback is dropped here and never hears back.
        this.callback = callback;
        String[] permissions = getPermissions();
        for (String permission : permissions) {
            // Each permission maps to the latest code it was asked with.
            permissionMap.put(permission, code);
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * All asked permissions were granted: the waiting callback gets onSuccess, once.
     */
    public void onPermissionGranted(int code) {
        CallbackResult result = callback;
        // A result for another request code leaves the callback waiting.
        if (result == null || code != requestCode) {
            return;
        }
        // Cleared before the call, so a second forward of the same result finds no callback.
        callback = null;
        result.onSuccess(code);
    }

    /**
     * The first refused permission: the waiting callback gets onFailure, once.
     */
    public void onPermissionDenied(String permission) {
        CallbackResult result = callback;
        if (result == null) {
            return;
        }
        // Cleared first, so the callback hears only one answer.
        callback = null;
        result.onFailure(permission);
    }
}
