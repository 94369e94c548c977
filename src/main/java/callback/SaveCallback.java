package callback;

import android.graphics.Bitmap;

/**
 * Receives an image made for saving: the bitmap once it is ready, then the path it was saved to
 * ("" when it could not be made).
 */
public interface SaveCallback {

    void onBitmap(Bitmap bitmap);

    /**
     * Failure is an empty string, not null.
     */
    void onPath(String path);
}
