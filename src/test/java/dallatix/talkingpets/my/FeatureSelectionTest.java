/*
 * Opens FeatureSelectionActivity on a 300x300 photo and drives its face-point view with real touch
 * events. The tests then check the drawn frame, the loupe, the JSON sent to MainActivity and where
 * Continue leads. open() builds the activity and waits until the progress bar hides, and model()
 * reads the current points. Since the view works in crop-size pixels and sent() in 300x300 picture
 * pixels, the tests convert between the two with the crop size. Remote switches are set by writing
 * to the frc_defaults preferences before the screen opens.
 */
package dallatix.talkingpets.my;

import static android.view.MotionEvent.*;
import static dallatix.talkingpets.my.TitleScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import facepoints.*;
import images.ImageSaver;
import utils.AppPreferences;

/** Face points on the cropped photo; where Continue leads a user who has not paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureSelectionTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Extras for a screen opened straight after a new crop, where at least one point has to be
     * moved before Continue.
     */
    final Intent newCrop = new Intent().putExtra("from_new_image_crop", true);
    ActivityController<FeatureSelectionActivity> controller;
    FeatureSelectionActivity activity;
    File image;

    void open(Intent extras) throws Exception {
        // The photo is made once per test unless a test has set image beforehand, as the
        // unreadable-image test does.
        if (image == null) image = photo(new File(new ImageSaver(app).getImagesDir(), "pet.jpg"), 300, 300, false);
        Intent intent = new Intent(app, FeatureSelectionActivity.class).putExtras(extras)
                .putExtra("input_image_uri", Uri.fromFile(image).toString());
        controller = Robolectric.buildActivity(FeatureSelectionActivity.class, intent).setup();
        loaded();
    }

    void loaded() throws Exception {
        activity = controller.get();
        View progress = activity.findViewById(R.id.progress_bar);
        // The progress bar turning INVISIBLE marks the end of loading, so the points and views are
        // ready.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
    }

    FacePoints model() {
        return activity.selectionView.commitModel();
    }

    void touch(int action, int x, int y) {
        // Each event is sent straight to the view, then the looper is idled so redraws and posted
        // work take place before the next step.
        activity.selectionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses at the point, moves by dx, dy and releases there. Returns where it ended, in view
     * pixels.
     */
    int[] drag(Point2 p, int dx, int dy) {
        int x = p.roundX(), y = p.roundY();
        touch(ACTION_DOWN, x, y);
        touch(ACTION_MOVE, x + dx, y + dy);
        touch(ACTION_UP, x + dx, y + dy);
        return new int[] {x + dx, y + dy};
    }

    /**
     * Clicks Continue and returns the started intent, checked against the expected class by
     * nextStarted.
     */
    Intent next(Class<?> expected) throws Exception {
        activity.findViewById(R.id.done_adjusting_button).performClick();
        return nextStarted(expected);
    }

    static FacePoints sent(Intent main) throws Exception {
        // Parsed against the photo's 300x300 size, so the points come back in picture pixels.
        return new FacePoints(300, 300, 1, new JSONObject(main.getStringExtra("features_json")));
    }

    void remote(String key, String value) {
        // Written before open(), so the screen reads the value when it starts.
        app.getSharedPreferences("frc_defaults", 0).edit().putString(key, value).commit();
    }

    static void assertColor(int expected, int actual) {
        // Compares blue, green and red (shifts 0, 8, 16) within 8 each. Alpha is never compared.
        for (int shift = 0; shift < 24; shift += 8) assertEquals(expected >> shift & 255, actual >> shift & 255, 8);
    }

    @Test
    public void dragShowsLoupeAndContinueSavesFeaturesAndOpensMain() throws Exception {
        open(newCrop);
        Point2 eye = model().leftEye;
        int x = eye.roundX() + 20, y = eye.roundY() + 10;
        touch(ACTION_DOWN, eye.roundX(), eye.roundY());
        // The finger is kept down so the loupe stays visible for the checks below.
        touch(ACTION_MOVE, x, y);
        int size = ImageCropActivity.getCropSize(app);
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        activity.selectionView.draw(new Canvas(frame));
        int accent = app.getColor(R.color.colorAccent);
        assertColor(accent, frame.getPixel(x, y));
        // This corner lies away from every point, so it shows the photo's own colour.
        assertColor(Color.rgb(200, 150, 90), frame.getPixel(2, size - 2));
        assertEquals(View.VISIBLE, activity.magnifyingImageView.getVisibility());
        Bitmap loupe = ((BitmapDrawable) activity.magnifyingImageView.getDrawable()).getBitmap();
        assertColor(accent, loupe.getPixel(loupe.getWidth() / 2, loupe.getHeight() / 2));
        touch(ACTION_UP, x, y);

        Intent main = next(MainActivity.class);
        // Converts view pixels to picture pixels. With a crop size of 600, an eye at x = 200 is
        // sent as 100.
        float scale = 300f / size;
        assertEquals(x * scale, sent(main).leftEye.x, 0.5);
        assertEquals(y * scale, sent(main).leftEye.y, 0.5);
        // The same JSON is saved next to the image as pet.json.
        assertEquals(main.getStringExtra("features_json"), new String(Files.readAllBytes(new File(image.getParent(), "pet.json").toPath())));
        // Reaching MainActivity this way uses up the free custom template.
        assertFalse(AppPreferences.getInstance(app).isFirstCustomTemplateAvailable());
    }

    @Test
    public void continueNeedsAnEyeOrMouthMovedAfterANewCrop() throws Exception {
        open(newCrop);
        // The chin does not count as a moved eye or mouth, so Continue shows the error and starts
        // nothing.
        drag(model().chin, 0, 10);
        activity.findViewById(R.id.done_adjusting_button).performClick();
        assertEquals(app.getString(R.string.error_message_move_features), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(started());

        float corner = model().leftMouth.x;
        drag(model().centreMouth, 10, 0);
        // Dragging the mouth centre moves its corner by the same 10 pixels.
        assertEquals(corner + 10, model().leftMouth.x, 1);
        next(MainActivity.class);
    }

    @Test
    public void sentPointsKeepEyesApartAndAboveTheMouth() throws Exception {
        open(newCrop);
        FacePoints m = model();
        // Drags the left eye 30 pixels past the right eye and to 5 pixels above the chin. The sent
        // points still keep their order.
        drag(m.leftEye, (int) (m.rightEye.x - m.leftEye.x) + 30, (int) (m.chin.y - m.leftEye.y) - 5);
        FacePoints sent = sent(next(MainActivity.class));
        assertTrue(sent.leftEye.x < sent.rightEye.x);
        assertTrue(sent.rightEye.y < sent.centreMouth.y && sent.centreMouth.y < sent.chin.y);
    }

    @Test
    public void withoutFreeTemplateShowsPremiumThenRewardedAdBeforeMain() throws Exception {
        // Without the free template, Continue has to go through the premium screen first.
        remote("enable_first_custom_template", "false");
        open(newCrop);
        drag(model().rightEye, -5, 5);
        assertEquals("features", next(PremiumActivityNew.class).getStringExtra("FROM"));
        // Offline from here on, so the rewarded ad cannot load, and the next Continue goes to
        // MainActivity without showing it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        next(MainActivity.class);
        next(MainActivity.class); // the watched ad reloads and fails offline: Continue goes on without it
    }

    @Test
    public void extraPromptShowsPremiumTwiceOnceFreeTemplateIsUsed() throws Exception {
        remote("extra_premium_prompt", "true");
        AppPreferences.getInstance(app).setFirstCustomTemplateAvailable(false);
        open(newCrop);
        drag(model().leftEye, 5, 5);
        // CountFromFeatures counts the premium screens shown so far: 1, then 2, before Continue
        // reaches MainActivity.
        assertEquals(1, next(PremiumActivityNew.class).getIntExtra("CountFromFeatures", 0));
        assertEquals(2, next(PremiumActivityNew.class).getIntExtra("CountFromFeatures", 0));
        next(MainActivity.class);
    }

    @Test
    public void pointsScaleToAPictureOfOtherProportions() {
        FacePoints points = new FacePoints(300, 400, 1);
        // Width goes from 300 to 600 (times 2) and height from 400 to 200 (times 0.5), and the
        // expected point follows from those factors.
        points.fixBySizePicture(600, 200);
        assertEquals(200, points.leftEye.x, 0.5);
        assertEquals(80, points.leftEye.y, 0.5);
    }

    @Test
    public void earsCheckboxMakesEarPointsDraggableAndSaved() throws Exception {
        open(newCrop);
        float earY = model().leftEar.y;
        drag(model().leftEar, 0, 8);
        // Before the checkbox is ticked, ear points do not move when dragged.
        assertEquals(earY, model().leftEar.y, 0);
        activity.findViewById(R.id.checkBox).performClick();
        int[] to = drag(model().leftEar, 0, 8);
        assertEquals(to[1], model().leftEar.y, 0);
        // An eye is moved too, because an ear alone does not let Continue pass.
        drag(model().leftEye, 5, 5);
        assertTrue(new JSONObject(next(MainActivity.class).getStringExtra("features_json")).has("leftEarPoint"));
    }

    @Test
    public void editingGivenFeaturesGoesStraightToMainAndKeepsFreeTemplate() throws Exception {
        remote("enable_first_custom_template", "false");
        FacePoints given = new FacePoints(300, 300, 1);
        given.leftEye.setLocation(90, 100);
        given.hasEarPoints = true;
        // Given features_json is read instead of the new-crop defaults, and no move is required
        // before Continue.
        open(new Intent().putExtra("features_json", given.toJson().toString()).putExtra("no_shared_element_transition", true));
        // 90 in picture pixels scaled to the crop size: with a crop of 600, it is 180.
        assertEquals(90f * ImageCropActivity.getCropSize(app) / 300, model().leftEye.x, 0.5);
        assertTrue(model().hasEarPoints);
        assertEquals(View.GONE, activity.placeholderImageView.getVisibility());
        next(MainActivity.class);
        // Editing existing features does not use up the free template.
        assertTrue(AppPreferences.getInstance(app).isFirstCustomTemplateAvailable());
    }

    @Test
    public void movedPointsSurviveRecreation() throws Exception {
        open(newCrop);
        int[] to = drag(model().rightEye, -10, 10);
        // The moved point is expected back exactly, not recomputed from the defaults.
        controller.recreate();
        loaded();
        assertArrayEquals(new float[] {to[0], to[1]}, new float[] {model().rightEye.x, model().rightEye.y}, 0);
    }

    @Test
    public void unreadableImageShowsErrorAndClosesScreen() throws Exception {
        image = new File(new ImageSaver(app).getImagesDir(), "broken.jpg");
        // Three bytes that are not an image, so loading fails.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        open(newCrop);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_image_read_failed), shadowOf(dialog).getMessage());
        // The positive button on the error dialog closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
