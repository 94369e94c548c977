/*
 * Adds each entry of a map to a URI builder as a query parameter, in the map's iteration order.
 */
package helper;

import android.net.Uri;

import java.util.Map;

public class UrlHelper {
    public static void appendParams(Uri.Builder builder, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }
}
