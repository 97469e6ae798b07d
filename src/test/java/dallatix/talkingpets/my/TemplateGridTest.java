/*
 * Drives the template selection grid through the start, after, assertOpens, prefs, countBroadcasts
 * and events helpers of ScreensTestBase. User photos saved with face points become extra tiles.
 * Tapping a tile opens the main or title screen with matching extras, and the grid is rebuilt only
 * when saved templates change. The rate dialog reacts to its two buttons and to a pending share
 * flag. Tiles are reread from the table on every call, so a rebuilt grid is seen.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.TableLayout;

import java.io.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.activities.title.TitleActivity;
import dallatix.talkingpets.my.activities.ui.RoundedImageButton;
import facepoints.FacePoints;
import images.ImageSaver;
import rate.RateDialog;
import utils.IntentKeys;

@RunWith(RobolectricTestRunner.class)
public class TemplateGridTest extends ScreensTestBase {

    /** A user photo with its face points, saved as the crop and feature screens save them. */
    private Uri savePhoto(String name) throws Exception {
        // Face points are saved keyed by the photo's file Uri; a JPEG without them, like the empty
        // 500.jpg below, gets no tile.
        var file = new File(new ImageSaver(app).getImagesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new ImageSaver(app).saveFeatures(new FacePoints(300, 300, 1f).toJson(), Uri.fromFile(file));
        return Uri.fromFile(file);
    }

    /**
     * Flattens the table row by row, taking the first child of each cell. The new-photo tile comes
     * first, then user photos, then bundled templates.
     */
    private static List<View> tiles(TemplateSelectionActivity activity) {
        List<View> tiles = new ArrayList<>();
        TableLayout table = activity.findViewById(R.id.template_selection_table);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) tiles.add(((ViewGroup) row.getChildAt(c)).getChildAt(0));
        }
        return tiles;
    }

    /**
     * Clicks the tile's inner button and returns the intent started as a result, via the base
     * class's after(0).
     */
    private Intent tap(View tile) throws Exception {
        tile.findViewById(R.id.button1).performClick();
        return after(0);
    }

    @Test
    public void gridTilesOpenMainScreen() throws Exception {
        var photo = savePhoto("1000");
        new File(new ImageSaver(app).getImagesDir(), "500.jpg").createNewFile(); // no face points: no tile
        var c = start(TemplateSelectionActivity.class, null);
        assertTrue(prefs.hasCompletedSetup());
        var tiles = tiles(c.get());
        // The new-photo tile, one user photo and two bundled templates make four tiles, laid out
        // in two table rows.
        assertEquals(4, tiles.size());
        assertEquals(2, c.get().<TableLayout>findViewById(R.id.template_selection_table).getChildCount());
        assertFalse(tiles.get(0) instanceof RoundedImageButton);

        var main = tap(tiles.get(2));
        assertOpens(MainActivity.class, main);
        assertEquals("cat", main.getStringExtra("name_template"));
        assertEquals("file:///android_asset/assets/images/cat.png", main.getStringExtra("image_uri"));
        assertFalse(main.getBooleanExtra("is_user_template", true));
        assertFalse(main.hasExtra("features_json"));

        // After a pause and resume the grid is read again; the user tile sends its file Uri,
        // is_user_template true, and its face points as JSON.
        c.pause().resume();
        main = tap(tiles(c.get()).get(1));
        assertOpens(MainActivity.class, main);
        assertEquals(photo.toString(), main.getStringExtra("image_uri"));
        assertTrue(main.getBooleanExtra("is_user_template", false));
        assertTrue(new JSONObject(main.getStringExtra("features_json")).has("leftEyePoint"));
    }

    @Test
    public void newPhotoTileOpensTitle() throws Exception {
        var c = start(TemplateSelectionActivity.class, null);
        assertEquals(3, tiles(c.get()).size());
        assertOpens(TitleActivity.class, tap(tiles(c.get()).get(0)));
    }

    @Test
    public void gridRebuiltOnlyWhenTemplatesChanged() throws Exception {
        savePhoto("1000");
        var c = start(TemplateSelectionActivity.class, null);
        var userTile = tiles(c.get()).get(1);
        // Opening a template and coming back with nothing saved keeps the very same tile view, so
        // the grid was not rebuilt.
        tap(tiles(c.get()).get(2));
        c.pause().resume();
        assertSame(userTile, tiles(c.get()).get(1));
        tap(tiles(c.get()).get(3));
        // Waits briefly before saving the second photo, so its file is written after the earlier
        // resume; the next resume then rebuilds the grid to five tiles.
        Thread.sleep(20);
        savePhoto("3000");
        c.pause().resume();
        assertEquals(5, tiles(c.get()).size());
    }

    private static RateDialog shownDialog() {
        // Runs pending main-looper work first, then returns the latest dialog only if it is a
        // RateDialog that is showing, otherwise null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() instanceof RateDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (RateDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void rateYesStopsPromptsAndBroadcastsReview() throws Exception {
        // countBroadcasts returns a one-element counter that its receiver increments; it is read
        // after the click. Started with "yes", the screen shows the rate dialog.
        var reviews = countBroadcasts(IntentKeys.REVIEW_ACTION);
        start(TemplateSelectionActivity.class, "yes");
        var dialog = shownDialog();
        dialog.findViewById(R.id.yesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Yes closes the dialog, turns review prompts off, sends exactly one review broadcast and
        // logs a single rate_ event.
        assertFalse(prefs.isReviewAllowed());
        assertEquals(1, reviews[0]);
        assertEquals(List.of("rate_yes_click"), events("rate_"));
    }

    @Test
    public void rateNoOnlyDismisses() throws Exception {
        var reviews = countBroadcasts(IntentKeys.REVIEW_ACTION);
        // Started with "no", the screen shows no rate dialog.
        start(TemplateSelectionActivity.class, "no");
        assertNull(shownDialog());
        start(TemplateSelectionActivity.class, "yes");
        var dialog = shownDialog();
        dialog.findViewById(R.id.noButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // No only closes the dialog: reviews stay allowed and no broadcast is sent.
        assertTrue(prefs.isReviewAllowed());
        assertEquals(0, reviews[0]);
    }

    @Test
    public void rateDialogAfterShare() throws Exception {
        // With the share flag set, opening the main screen from the user tile shows the rate
        // dialog and clears the flag. The main activity is paused at the end.
        prefs.setShareFlag(true);
        var c = start(TemplateSelectionActivity.class, null);
        var main = tap(tiles(c.get()).get(1));
        var shown = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertNotNull(shownDialog());
        assertFalse(prefs.hasShareFlag());
        shown.pause();
    }
}
