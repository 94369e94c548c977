package util;

import android.app.Activity;
import android.content.pm.PackageManager;

import permission.WidgetCallback;

/**
 * Forwards an activity's permission result to the permission manager: the first refused
 * permission is reported as denied, otherwise the grant with the request code. The manager's
 * callback fires once, whoever forwards first.
 */
public class PermissionUtils {

    public static void handleRequestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Empty or mismatched arrays are dropped, for example from an interrupted request. The
        // waiting callback keeps waiting.
        if (grantResults == null || grantResults.length <= 0 || permissions == null
                || permissions.length != grantResults.length) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // One refusal is enough: the grant is never reported for this result.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                WidgetCallback.PermissionHolder.INSTANCE.onPermissionDenied(permissions[i]);
                return;
            }
        }
        // The code is passed on so the manager can ignore a result for an older request.
        WidgetCallback.PermissionHolder.INSTANCE.onPermissionGranted(requestCode);
    }
}
