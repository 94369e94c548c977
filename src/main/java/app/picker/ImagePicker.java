/*
 * Lets the user pick one image with the system's content picker and saves it as a JPEG in the
 * app's private files, reporting the saved path or a failure to a ResultCallback. pickImage
 * attaches a headless PickFragment that carries the asked size and the callback, then starts the
 * picker from that fragment, so the result comes back to the fragment and not to the activity.
 * onActivityResult copies the picked image and calls finish, which removes the fragment and then
 * calls the callback exactly once.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;

import app.helper.AppLogger;
import app.helper.BitmapUtils;

/**
 * Picks one image with the system picker and copies it into an app file, centre-cropped and scaled
 * to the asked size when one is given. The result comes back to a headless fragment, so the
 * calling activity needs no onActivityResult.
 */
public class ImagePicker {

    public static final class Holder {
        public static final ImagePicker INSTANCE = new ImagePicker();
    }

    public interface ResultCallback {
        void onSuccess(String path);

        void onFailure(String message);
    }

    /**
     * The activity must be a FragmentActivity, because it is cast to one to reach the support
     * fragment manager. A width or height of 0 or less keeps the image at full size with no crop.
     */
    public void pickImage(Activity activity, int width, int height, ResultCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.width = width;
        fragment.height = height;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "image_picker").commitNow();
        // commitNow on the line above attaches the fragment synchronously, so it is already added
        // when it starts the picker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // onActivityResult does not check this request code.
            fragment.startActivityForResult(intent, 1);
        } catch (Exception e) {
            // When starting the picker throws, for example because no app can handle the intent,
            // this reports "no image" and removes the fragment.
            fragment.finish(null);
        }
    }

    public static class PickFragment extends Fragment {
        public int width;
        public int height;
        public ResultCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any cancel, missing data or failed copy becomes a null path and so a failure. The
            // copy runs synchronously inside this callback.
            finish(resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? copy(data.getData()) : null);
        }

        public void finish(String path) {
            // commitAllowingStateLoss does not throw when the result arrives after the activity
            // has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment that the system re-creates gets default field values, so it has no
            // callback and only removes itself.
            if (callback == null) {
                return;
            }
            if (path != null) {
                callback.onSuccess(path);
            } else {
                callback.onFailure("no image");
            }
        }

        /**
         * Decodes the picked image (sampled down towards the asked size) and writes it as a JPEG
         * into the app's files; null when it cannot be read.
         */
        public String copy(Uri uri) {
            Context context = requireContext();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The first pass reads only the image's dimensions into outWidth and outHeight.
                // The stream is read again below because it has been consumed.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size while halving again would still cover the asked size.
                // For a 4000x3000 image and a 500x500 request, the size goes 2, then 4, and stops
                // because 3000/8 = 375 is less than 500. The image is decoded at 1000x750.
                while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                        && options.outHeight / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap != null && width > 0 && height > 0) {
                    // Centre-crops and scales to exactly width x height, so the 1000x750 bitmap
                    // becomes 500x500.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                }
                // The timestamp in the name gives each pick a separate file.
                File file = new File(context.getFilesDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                return BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath()) ? file.getAbsolutePath() : null;
            } catch (Exception e) {
                // Any read or decode error is logged and gives a null path, which the caller then
                // reports as a failure.
                AppLogger.logException("ImagePicker", e.getLocalizedMessage(), e);
                return null;
            }
        }
    }
}
