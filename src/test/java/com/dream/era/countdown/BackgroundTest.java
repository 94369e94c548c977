/*
 * Robolectric tests of picking a background. The first test opens the picker from AddActivity,
 * selects a built-in image, previews it, and checks that the choice comes back to AddActivity. The
 * second checks that a granted album pick is copied into an app-private file scaled to screen
 * width. The third checks that a refused permission or a cancelled pick leaves the current
 * selection unchanged. The helpers open the picker with a preset image, drive the explanation
 * dialog and the system permission answer, and fetch grid cells after idling the looper. NATIVE
 * graphics mode makes bitmap encoding and decoding real, so pixel checks work.
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.model.BgImageType;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.ui.AddActivity;
import com.dream.era.countdown.ui.SelectBGActivity;
import com.dream.era.countdown.ui.dialog.PreviewBGDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import app.helper.ImageBeanProvider;

/** Issue 7: choosing a background (built-in, preview, album). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * The extra key under which the picker gets the current ImageBean and returns the chosen one
     * in its result intent.
     */
    private static final String KEY = "key_cur_select_img_bean";

    @Test
    public void builtInPickIsReturnedToAddScreenAndPreviewOpensFullScreen() {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add.findViewById(R.id.bgLayout).performClick();
        // This consumes the recorded start, and its intent is reused both to build the picker and
        // to deliver the result back.
        ShadowActivity.IntentForResult open = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(100, open.requestCode);
        SelectBGActivity select = Robolectric.buildActivity(SelectBGActivity.class, open.intent).setup().get();
        ImageBean chosen = ImageBeanProvider.getBackgroundImages().get(2);

        cell(select, 2).performClick();
        // Idling runs the work posted by the click, so the panel and check marks are updated
        // before they are asserted.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, select.findViewById(R.id.selected_panel).getVisibility());
        assertEquals(View.VISIBLE, cell(select, 2).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, cell(select, 1).findViewById(R.id.iv_selected).getVisibility());

        cell(select, 2).findViewById(R.id.tv_preview).performClick();
        Intent previewIntent = shadowOf(select).getNextStartedActivity();
        PreviewBGDialog preview = Robolectric.buildActivity(PreviewBGDialog.class, previewIntent).setup().get();
        // The preview reads its image from a static field, so keys are compared rather than object
        // identity.
        assertEquals(chosen.getKey(), PreviewBGDialog.previewImage.getKey());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, preview.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, preview.getWindow().getAttributes().height);
        preview.findViewById(R.id.imageView).performClick();
        assertTrue(preview.isFinishing());

        select.findViewById(R.id.save).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // This feeds the picker's result intent into AddActivity under the original request, as
        // the system would after finish().
        shadowOf(add).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(chosen.getKey(), add.mNewImageBean.getKey());
        assertEquals(chosen.getBgResId(), add.mNewImageBean.getBgResId());
    }

    @Test
    public void grantedAlbumPickIsCopiedIntoAnAppFile() throws Exception {
        SelectBGActivity select = open(null);
        askPermission(select, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A 1200x2400 solid red image: the stored copy must come out at display width, so the
        // picker must scale it.
        Bitmap photo = Bitmap.createBitmap(1200, 2400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier returns a fresh stream on each open, so the activity may read the uri more
        // than once.
        shadowOf(select.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertTrue(select.isFinishing());
        ImageBean bean = shadowOf(select).getResultIntent().getParcelableExtra(KEY);
        assertEquals(BgImageType.LOCAL_PATH, bean.getType());
        File copy = new File(bean.getLocalPath());
        assertEquals(select.getFilesDir(), copy.getParentFile());
        byte[] jpeg = java.nio.file.Files.readAllBytes(copy.toPath());
        Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int width = select.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, stored.getWidth());
        // The centre pixel is checked with a tolerance because the stored copy is decoded from
        // lossy JPEG.
        int pixel = stored.getPixel(width / 2, stored.getHeight() / 2); // JPEG: near red
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
    }

    @Test
    public void refusedPermissionOrCancelledPickLeavesTheScreenAsItWas() {
        ImageBean current = ImageBeanProvider.getBackgroundImages().get(0);
        SelectBGActivity select = open(current);
        askPermission(select, PackageManager.PERMISSION_DENIED);
        assertEquals("未获得存储权限，无法从相册选图", ShadowToast.getTextOfLatestToast());
        // After a refusal no pick intent may be started, only the toast.
        assertNull(shadowOf(select).getNextStartedActivityForResult());

        // This grants the same permissions that were asked, then advances the main looper a second
        // so posted work runs. The next tap should then reach the album pick directly, with no
        // explanation dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(select).getLastRequestedPermission().requestedPermissions);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        select.findViewById(R.id.btn_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("未选择图片", ShadowToast.getTextOfLatestToast());

        assertFalse(select.isFinishing());
        // assertSame proves the preset object itself is still selected, not an equal copy.
        assertSame(current, select.selectedImage);
        assertEquals(View.VISIBLE, cell(select, 0).findViewById(R.id.iv_selected).getVisibility());
    }

    private static SelectBGActivity open(ImageBean current) {
        // A null current image starts the picker with no preset selection.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBGActivity.class).putExtra(KEY, current);
        return Robolectric.buildActivity(SelectBGActivity.class, intent).setup().get();
    }

    /** Taps the album button, confirms the explanation and answers the system request; returns what was asked. */
    private static String[] askPermission(SelectBGActivity select, int answer) {
        select.findViewById(R.id.btn_choose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(select).getLastRequestedPermission();
        // Draining this entry lets the caller's next getNextStartedActivityForResult return the
        // album pick.
        shadowOf(select).getNextStartedActivityForResult(); // the system's permission screen
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting at application level first makes the activity's own permission checks agree
            // with the answer delivered below.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every permission gets the same answer; when denied, the first permission is the one
        // reported.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        // The answer is delivered by calling the activity's callback directly with the recorded
        // request code and permissions.
        select.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestedPermissions;
    }

    private static View cell(SelectBGActivity select, int position) {
        // Idling lets the RecyclerView lay out; a position that is not laid out gives a null
        // holder and fails here.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = select.findViewById(R.id.recycler_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
