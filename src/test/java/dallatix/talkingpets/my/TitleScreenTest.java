package dallatix.talkingpets.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.activities.title.TitleActivity;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;

/** The title screen reached from the template grid's new-photo tile: gallery, camera, errors, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleScreenTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** A test photo: w x h pixels with a blue spot, EXIF orientation 6 (shot rotated 90) if asked. */
    static File photo(File file, int w, int h, boolean rotated) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 150, 90));
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawCircle(w / 3f, h / 3f, Math.min(w, h) / 6f, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (rotated) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
            exif.saveAttributes();
        }
        return file;
    }

    /** Runs the main looper (real threads go on meanwhile) until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity of this app started (system screens asked for results are skipped), or null. */
    static Intent started() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started()) != null);
        return next[0];
    }

    /** Where a device keeps Pictures: inside external storage (Robolectric splits them), roots not cached from an earlier test. */
    static void cameraStorage() {
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static TitleActivity title() {
        // as the template grid's new-photo tile starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
    }

    static ShadowActivity.IntentForResult click(TitleActivity activity, TextAndImageButton button) {
        button.button.performClick();
        assertEquals(View.INVISIBLE, activity.getLogoImageView().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void choosePhotoSendsPickedImageToCrop() throws Exception {
        TitleActivity activity = title();
        ShadowActivity.IntentForResult picker = click(activity, activity.getChoosePhotoButton());
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        Uri picked = Uri.fromFile(photo(new File(app.getCacheDir(), "picked.jpg"), 400, 300, false));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.toString(), crop.getStringExtra("input_image_uri"));
    }

    @Test
    public void takePhotoAsksPermissionThenCapturesIntoProviderFile() throws Exception {
        cameraStorage();
        TitleActivity activity = title();
        click(activity, activity.getTakePhotoButton());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(199, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(199, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("dallatix.talkingpets.my.fileprovider", output.getAuthority());

        // The camera writes its (rotated) shot through the granted URI.
        File shot = photo(new File(app.getCacheDir(), "shot.jpg"), 400, 300, true);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = nextStarted();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(output.toString(), crop.getStringExtra("input_image_uri"));
    }

    @Test
    public void cancelledCaptureShowsCameraErrorAndBringsButtonsBack() throws Exception {
        cameraStorage();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TitleActivity activity = title();
        ShadowActivity.IntentForResult camera = click(activity, activity.getTakePhotoButton());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_camera_unavailable), shadowOf(dialog).getMessage());
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(View.INVISIBLE, activity.getTakePhotoButton().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, activity.getTakePhotoButton().getVisibility());
        assertEquals(View.VISIBLE, activity.getChoosePhotoButton().getVisibility());
    }

    @Test
    public void deniedCameraPermissionShowsExplanationInsteadOfCamera() {
        TitleActivity activity = title();
        activity.onRequestPermissionsResult(99, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.perm_needed_explanation_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void backGoesToTemplateSelection() {
        TitleActivity activity = title();
        activity.onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplateSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
