/*
 * Tests the title screen's two routes to the crop screen: picking a gallery image, and taking a
 * camera photo after a permission request. Native graphics mode is used so real JPEGs can be
 * encoded. Shared static helpers build photos, run the looper until a condition holds, and fetch
 * the next explicitly started app activity. click models the button behavior: views hide at once
 * and the action runs 250 ms later. Other tests check the error dialogs, the buttons coming back
 * 600 ms after a cancelled capture, and Back restarting template selection.
 */
package dallatix.talkingpets.my;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.*;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.activities.title.TitleActivity;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;

/** The title screen as the template grid's new-photo tile opens it: gallery, camera, errors, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleScreenTest {

    /**
     * FileProvider authority that camera output Uris must carry.
     */
    static final String PROVIDER = "dallatix.talkingpets.my.fileprovider";
    final Application app = RuntimeEnvironment.getApplication();

    /** A w x h JPEG; rotated: EXIF orientation 6, as a camera held upright writes. */
    static File photo(File file, int w, int h, boolean rotated) throws Exception {
        // The image is filled with a flat color so it has real content. The EXIF tag is written
        // after compression because ExifInterface edits an existing file.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 150, 90));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (rotated) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
            exif.saveAttributes();
        }
        return file;
    }

    /** Runs the main looper, letting worker threads go on, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round advances the main looper by 20 ms of fake time and sleeps 20 ms of real time
        // so worker threads can progress. After 200 rounds, about 4 s, the assertion fails instead
        // of hanging.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next of the app's own activities started (system screens are skipped), or null. */
    static Intent started() {
        // Drains started intents, skipping those without a component (implicit intents for system
        // screens), and returns the first explicit one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    static Intent nextStarted(Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local variable, so the captured intent goes through a
        // one-element array.
        waitFor(() -> (next[0] = started()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static TitleActivity title() {
        return Robolectric.buildActivity(TitleActivity.class).setup().get();
    }

    /** Taps: the views hide at once, the action runs 250 ms later. */
    static ShadowActivity.IntentForResult click(TitleActivity activity, TextAndImageButton button) {
        // Checks that the logo hid immediately, then advances 250 ms so the delayed action starts
        // its activity for result.
        button.button.performClick();
        assertEquals(View.INVISIBLE, activity.getLogoImageView().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Pictures inside external storage, as on a device; no FileProvider roots left from earlier tests. */
    static File pictures() {
        // Points external storage at a temp directory and clears FileProvider's static path cache
        // by reflection. A cache filled by an earlier test would otherwise map paths to an old
        // directory.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void choosePhotoSendsPickedImageToCrop() throws Exception {
        TitleActivity activity = title();
        ShadowActivity.IntentForResult picker = click(activity, activity.getChoosePhotoButton());
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        Uri picked = Uri.fromFile(photo(new File(app.getCacheDir(), "picked.jpg"), 400, 300, false));
        // RESULT_OK carrying the picked Uri must lead to the crop screen with that Uri as its
        // input. That start may follow background work, hence nextStarted.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), nextStarted(ImageCropActivity.class).getStringExtra("input_image_uri"));
    }

    @Test
    public void takePhotoAsksPermissionThenCapturesIntoProviderFile() throws Exception {
        File dir = pictures();
        TitleActivity activity = title();
        click(activity, activity.getTakePhotoButton());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 199 is checked here and reused when the result is fed back.
        assertEquals(199, request.requestCode);
        assertEquals(CAMERA, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(CAMERA);
        // 0 is PERMISSION_GRANTED. The capture intent that follows targets a provider Uri whose
        // file already exists as JPEG_*.jpg under Pictures.
        activity.onRequestPermissionsResult(199, request.requestedPermissions, new int[] {0});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals(PROVIDER, output.getAuthority());
        File file = new File(dir, output.getLastPathSegment());
        assertTrue(file.isFile() && file.getName().matches("JPEG_.*\\.jpg"));
        // The rotated shot is written into that file as a camera app would, then OK is returned
        // with no data; the crop screen still receives the same provider Uri.
        photo(file, 400, 300, true); // the camera app's shot
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output.toString(), nextStarted(ImageCropActivity.class).getStringExtra("input_image_uri"));
    }

    @Test
    public void cancelledCaptureShowsCameraErrorAndBringsButtonsBack() throws Exception {
        pictures();
        shadowOf(app).grantPermissions(CAMERA);
        TitleActivity activity = title();
        ShadowActivity.IntentForResult capture = click(activity, activity.getTakePhotoButton());
        // A cancelled capture shows the camera-unavailable dialog and starts nothing. The buttons
        // stay hidden until exactly 600 ms later.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.error_message_camera_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(View.INVISIBLE, activity.getTakePhotoButton().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, activity.getChoosePhotoButton().getVisibility());
    }

    @Test
    public void deniedCameraShowsExplanationAndNoCamera() {
        pictures();
        TitleActivity activity = title();
        click(activity, activity.getTakePhotoButton());
        // -1 is PERMISSION_DENIED: an explanation dialog appears and no capture intent follows.
        activity.onRequestPermissionsResult(199, new String[] {CAMERA}, new int[] {-1});
        assertEquals(app.getString(R.string.perm_needed_explanation_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void buttonTakesTheGivenWeights() {
        TextAndImageButton button = title().getTakePhotoButton();
        // The first weight goes to the image view and the second to the text view.
        button.setWeights(2f, 1f);
        assertEquals(2f, ((LinearLayout.LayoutParams) button.findViewById(R.id.image_view).getLayoutParams()).weight, 0);
        assertEquals(1f, ((LinearLayout.LayoutParams) button.findViewById(R.id.text_view).getLayoutParams()).weight, 0);
    }

    @Test
    public void backGoesToTemplateSelection() throws Exception {
        TitleActivity activity = title();
        // Back starts template selection with CLEAR_TASK set and finishes the title screen.
        activity.onBackPressed();
        assertTrue((nextStarted(TemplateSelectionActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
