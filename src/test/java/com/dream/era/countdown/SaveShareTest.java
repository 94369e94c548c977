/*
 * Checks that SaveActivity draws the chosen countdown's card, writes it as an image into the
 * camera directory given by CameraPaths.provider, and shares it through the app's FileProvider.
 * The write reports back through a toast or a started intent, so tests poll awaitMain until that
 * arrives. Permissions are granted up front in tests that expect a write. In the refusal test they
 * are answered as denied through onRequestPermissionsResult.
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.dream.era.countdown.ui.SaveActivity;

import org.junit.Before;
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

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.countdown.CountDownDataHelper;
import app.helper.CameraPaths;

/** Issue 8: saving and sharing a countdown card as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    private Application app;
    /**
     * The directory the card image must land in. One test puts a plain file at this path to make
     * the write fail.
     */
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(CameraPaths.provider.getCameraDir(app));
    }

    @Test
    public void saveWritesTheCardOfTheChosenCountdown() throws Exception {
        // Grants the permissions listed by permission.WidgetCallback before the click.
        shadowOf(app).grantPermissions(permission.WidgetCallback.getPermissions());
        SaveActivity save = open(1);
        // Position 1 picks the second countdown. The card title is that countdown's title followed
        // by 还有.
        assertEquals(CountDownDataHelper.Holder.INSTANCE.getCountDown(1).getTitle() + "还有",
                ((TextView) save.findViewById(R.id.home_cdd_title)).getText().toString());
        save.findViewById(R.id.save).performClick();
        awaitMain(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("保存成功，请前往相册查看!", ShadowToast.getTextOfLatestToast());
        File image = new File(save.savedPath);
        // Canonical paths compare real locations, so a relative or linked camera directory still
        // matches.
        assertEquals(dir.getCanonicalFile(), image.getParentFile().getCanonicalFile());
        byte[] jpeg = Files.readAllBytes(image.toPath());
        Bitmap card = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The decoded image must match the card view's laid-out width and height.
        assertEquals(save.cardView.getWidth(), card.getWidth());
        assertEquals(save.cardView.getHeight(), card.getHeight());
    }

    @Test
    public void shareSendsTheImageThroughTheAppFileProvider() throws Exception {
        shadowOf(app).grantPermissions(permission.WidgetCallback.getPermissions());
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // Registers an activity for ACTION_CHOOSER so the share chooser intent can be resolved
        // under Robolectric.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        SaveActivity save = open(0);
        save.findViewById(R.id.share).performClick();
        // peek leaves the intent in place for getNextStartedActivity to pop below.
        awaitMain(() -> shadowOf(save).peekNextStartedActivity() != null);

        Intent started = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that intent carries the
        // image uri in EXTRA_STREAM.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dream.era.countdown.cdd.sdk.fileprovider", uri.getAuthority());
        // Querying the provider must describe the saved file, with the same display name and the
        // same byte length.
        try (android.database.Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File(save.savedPath).getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(save.savedPath).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aFailedWriteIsReportedAndNotRecorded() throws Exception {
        shadowOf(app).grantPermissions(permission.WidgetCallback.getPermissions());
        dir.getParentFile().mkdirs();
        // With a plain file where the directory should be, the image cannot be created inside it.
        assertTrue(dir.createNewFile()); // a file where the folder should be
        SaveActivity save = open(0);
        save.findViewById(R.id.save).performClick();
        awaitMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存失败，请重试!", ShadowToast.getTextOfLatestToast());
        // The failure leaves savedPath empty rather than holding a path.
        assertEquals("", save.savedPath);
    }

    @Test
    public void refusedAccessWritesNothing() throws Exception {
        SaveActivity save = open(0);
        save.findViewById(R.id.save).performClick();
        // Without granted permissions, save shows a dialog, and confirming it makes the permission
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(save).getLastRequestedPermission();
        // Answers every requested permission as denied, one entry per requested permission.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        save.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();

        // savedPath stays null, nothing is written to the directory, and the screen stays open.
        assertNull(save.savedPath);
        String[] written = dir.list();
        assertTrue(written == null || written.length == 0);
        assertFalse(save.isFinishing());
    }

    private SaveActivity open(int position) {
        // key_position picks which countdown the card shows.
        Intent intent = new Intent(app, SaveActivity.class).putExtra("key_position", position);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /** The save runs on ThreadPools and posts its outcome to the main thread: run that until it has arrived. */
    private static void awaitMain(BooleanSupplier arrived) throws InterruptedException {
        // Polls every 10 ms for at most 10 seconds, idling the main looper each time so the
        // outcome posted to it can run. The assertion fails the test on timeout.
        for (long end = System.currentTimeMillis() + 10_000; !arrived.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("the background save did not report back", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
