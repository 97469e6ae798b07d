package dallatix.talkingpets.my;

import static dallatix.talkingpets.my.TitleScreenTest.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import images.ImageSaver;

/** The crop screen as the title screen opens it: a 1:1 crop, rotation, and the saved JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {

    final Application app = RuntimeEnvironment.getApplication();

    ImageCropActivity crop(Uri input) throws Exception {
        // No GL on the JVM: the cropper gets the texture limit it falls back to without EGL.
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 2048);
        Intent intent = new Intent(app, ImageCropActivity.class).putExtra("input_image_uri", input.toString());
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        waitFor(() -> activity.cropImageView.getWholeImageRect() != null);
        return activity;
    }

    @Test
    public void cropsBothPhotosRotatesAndDoneOpensFeaturesWithSquareJpeg() throws Exception {
        File plain = photo(new File(app.getCacheDir(), "plain.jpg"), 400, 300, false);
        File rotated = photo(new File(app.getCacheDir(), "rotated.jpg"), 400, 300, true);
        for (File input : new File[] {plain, rotated}) {
            ImageCropActivity activity = crop(Uri.fromFile(input));
            int degrees = input == rotated ? 90 : 0;
            assertEquals(degrees, activity.cropImageView.getRotatedDegrees());
            assertTrue(activity.cropImageView.isFixAspectRatio());
            assertEquals(1, (int) activity.cropImageView.getAspectRatio().first);
            assertEquals(1, (int) activity.cropImageView.getAspectRatio().second);

            activity.findViewById(R.id.rotate_right_button).performClick();
            assertEquals(degrees + 90, activity.cropImageView.getRotatedDegrees());
            activity.findViewById(R.id.rotate_left_button).performClick();
            activity.findViewById(R.id.rotate_left_button).performClick();
            assertEquals((degrees + 270) % 360, activity.cropImageView.getRotatedDegrees());

            activity.findViewById(R.id.done_cropping_button).performClick();
            Intent next = nextStarted();
            assertEquals(FeatureSelectionActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("from_new_image_crop", false));
            File saved = new File(Uri.parse(next.getStringExtra("input_image_uri")).getPath());
            assertEquals(new ImageSaver(app).getImagesDir(), saved.getParentFile());
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved.getPath(), size);
            assertEquals("image/jpeg", size.outMimeType);
            assertEquals(size.outWidth, size.outHeight);
            assertTrue(size.outWidth > 0 && size.outWidth <= 640);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void failedSaveShowsErrorAndStaysOffFeatures() throws Exception {
        ImageCropActivity activity = crop(Uri.fromFile(photo(new File(app.getCacheDir(), "p.jpg"), 300, 300, false)));
        File dir = new ImageSaver(app).getImagesDir();
        dir.delete();
        assertTrue(dir.createNewFile());
        activity.findViewById(R.id.done_cropping_button).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(started());
    }
}
