/*
 * Drives the crop screen twice, first with a 400 by 300 photo given as a plain file URI and then
 * with a rotated one given through the app's FileProvider URI. Each run waits for the image to
 * load and checks that the crop frame is locked to a square. It then turns the image with the
 * rotate buttons and checks the angle after each click. Finally it presses done and checks that a
 * square JPEG lands in the app's images folder and that the feature screen opens.
 */
package dallatix.talkingpets.my;

import static dallatix.talkingpets.my.TitleScreenTest.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import images.ImageSaver;

/** The crop screen as the title screen opens it, on a plain and a rotated photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsRotatesAndDoneSavesSquareJpegThenOpensFeatures() throws Exception {
        // No GL on the JVM: the cropper gets the texture limit it falls back to without EGL.
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 2048);
        // Nothing from the first pass is cleared before the second, so each pass reads only the
        // activity it built and the next started intent.
        for (boolean rotated : new boolean[] {false, true}) {
            // a gallery pick comes as a file URI, a camera shot (rotated) as the title screen's FileProvider URI
            File file = photo(new File(rotated ? pictures() : app.getCacheDir(), "p.jpg"), 400, 300, rotated);
            Uri input = rotated ? FileProvider.getUriForFile(app, PROVIDER, file) : Uri.fromFile(file);
            Intent intent = new Intent(app, ImageCropActivity.class).putExtra("input_image_uri", input.toString());
            ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
            // The image decodes off the main thread, and its rect stays null until the bitmap is
            // placed.
            waitFor(() -> activity.cropImageView.getWholeImageRect() != null);
            assertTrue(activity.cropImageView.isFixAspectRatio());
            assertEquals(activity.cropImageView.getAspectRatio().first, activity.cropImageView.getAspectRatio().second);
            // The rotated photo is expected to open already turned 90 degrees, and every later
            // angle counts from there.
            int degrees = rotated ? 90 : 0;
            assertEquals(degrees, activity.cropImageView.getRotatedDegrees());
            activity.findViewById(R.id.rotate_right_button).performClick();
            assertEquals(degrees + 90, activity.cropImageView.getRotatedDegrees());
            activity.findViewById(R.id.rotate_left_button).performClick();
            activity.findViewById(R.id.rotate_left_button).performClick();
            // One right click and then two left clicks is a net 90 degrees back. Unrotated, that
            // is 0+90-180 = -90, shown as 270 = (0+270)%360. Rotated, it is 90+90-180 = 0 =
            // (90+270)%360.
            assertEquals((degrees + 270) % 360, activity.cropImageView.getRotatedDegrees());

            activity.findViewById(R.id.done_cropping_button).performClick();
            Intent next = nextStarted(FeatureSelectionActivity.class);
            assertTrue(next.getBooleanExtra("from_new_image_crop", false));
            // The next screen gets the saved crop as a URI string, and only its path part is used
            // to find the file.
            File saved = new File(Uri.parse(next.getStringExtra("input_image_uri")).getPath());
            assertEquals(new ImageSaver(app).getImagesDir(), saved.getParentFile());
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Only the header is decoded, which fills in the type and size fields without building
            // a bitmap.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved.getPath(), size);
            assertEquals("image/jpeg", size.outMimeType);
            assertEquals(size.outWidth, size.outHeight);
            // The output is square and at most 640 pixels a side, even though the source is 400 by
            // 300.
            assertTrue(size.outWidth > 0 && size.outWidth <= 640);
            assertTrue(activity.isFinishing());
        }
    }
}
