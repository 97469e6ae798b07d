/*
 * Drives the main pet screen under Robolectric. Intents shaped like those the template grid, the
 * photo flow or a built-in tile would send open MainActivity through controller. controller
 * records each controller in the shared opened list, so leave can pause any activity whose timer
 * is still set. A shadow SurfaceView hands out a fake holder that counts frames and snapshots the
 * render buffer matrix on each post, so tests can compare what reached the screen with the
 * activity's tracking parameters. Assertions read the renderer's private fields by reflection and
 * check started activities through the application shadow, clearing or draining that queue before
 * the action they check.
 */
package dallatix.talkingpets.my.activities.main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import audio.engine.SoundEngine;
import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;
import dallatix.talkingpets.my.render.RenderNativeCore;
import facepoints.FacePoints;
import images.ImageSaver;
import mask.MaskItem;
import renderdata.RenderBuffer;
import utils.AppPreferences;

/** Main screen jobs: the pet from a template or photo, the engine behind it, masks, toggles, swipes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.Screen.class)
public class MainScreenTest {
    /**
     * Holds every controller opened through controller. It is static so the static closeAll, which
     * ShareVideoTest also imports, sees the same list, and it is emptied after each test.
     */
    static final List<ActivityController<MainActivity>> opened = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests read the template-open count and the first-experience flag here after the activity
     * has run.
     */
    final AppPreferences prefs = AppPreferences.getInstance(app);
    final RenderNativeCore core = RenderNativeCore.getInstance();

    /** The display behind the pet view: a canvas for every frame, counted; keeps the engine's buffer of the last. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /**
         * Incremented by every lockCanvas call, so a test compares it before and after ticking to
         * see whether rendering kept going or stopped.
         */
        int frames;
        /**
         * Copy of the engine render buffer's matrix taken at the last post; it is cloned so later
         * frames can't change what a test reads.
         */
        float[] drawn;
        /**
         * One holder per shadow, returned by getHolder, so callbacks registered through getHolder
         * are the ones a test later fires by hand.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                frames++;
                // A fresh 64 by 64 ARGB bitmap for each frame; nothing drawn on it is kept, only
                // the frame count and the buffer snapshot.
                return new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                drawn = RenderNativeCore.getInstance().getRenderBuffer().getMatrix().clone();
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @After
    public void leave() {
        closeAll();
    }

    /**
     * Pauses each opened activity whose timer field is non-null, then empties the list so the next
     * test starts with none.
     */
    static void closeAll() {
        for (ActivityController<MainActivity> c : opened) if (c.get().timer != null) c.pause();
        opened.clear();
    }

    @Test
    public void builtInTileShowsThePetWithTheEnginesMasksAndPitch() throws Exception {
        // Tile 1 is row 1 / 2 = 0, column 1 % 2 = 1 of the grid, and the intent used is the one
        // its click really starts.
        MainActivity a = open(tap(1));
        List<MaskItem> masks = core.getMasks();
        // The engine's mask list for this template is a free bow and a premium crown; the controls
        // hold one child per mask with the first one selected.
        assertEquals(2, masks.size());
        assertEquals("bow", masks.get(0).getName());
        assertFalse(masks.get(0).isPremium());
        assertEquals("crown", masks.get(1).getName());
        assertTrue(masks.get(1).isPremium());
        ControlsView controls = a.findViewById(R.id.controls_view);
        assertEquals(2, controls.masksLayout.getChildCount());
        assertTrue(controls.masksLayout.getChildAt(0).isSelected());
        assertTrue(core.isActive());
        assertEquals("bow", core.getCurrentMask());
        // The renderer's private image field holds the loaded pet bitmap, here 64 pixels wide.
        assertEquals(64, ((Bitmap) field(a.petRenderView.getRenderer(), "image")).getWidth());
        // The pitch control shows the engine's stored gain for cat.png converted to percent,
        // allowing half a point for rounding.
        assertEquals(SoundEngine.gainToPercent(core.getPitch("cat.png")), controls.getPitchLevel(), 0.5);
        assertEquals(GONE, a.deleteButton.getVisibility());
        assertEquals(GONE, a.featuresButton.getVisibility());
        // A single open from the grid leaves the template-open counter at 1.
        assertEquals(1, prefs.getTemplateOpens());
    }

    @Test
    public void photoTileLoadsItsFacePointsMirroredAndShowsPhotoButtons() throws Exception {
        // Saved before the tap, so that tile 1 now opens as a user template with these points.
        FacePoints f = savePhoto();
        MainActivity a = open(tap(1));
        assertTrue(a.isUserTemplate);
        assertEquals(VISIBLE, a.deleteButton.getVisibility());
        assertEquals(VISIBLE, a.featuresButton.getVisibility());
        // The renderer's points are x,y pairs: index 7 is the y of the fourth pair, and indexes 14
        // and 15 are the eighth pair, matched to the chin and the mouth centre within half a
        // pixel.
        float[] p = (float[]) field(a.petRenderView.getRenderer(), "points");
        assertEquals(f.chin.y, p[7], 0.5);
        assertEquals(f.centreMouth.x, p[14], 0.5);
        assertEquals(f.centreMouth.y, p[15], 0.5);
    }

    @Test
    public void petViewFeedsTheEngineFromTheTimerAndFollowsTheScreen() throws Exception {
        ActivityController<MainActivity> c = controller(template("cat"));
        MainActivity a = c.get();
        Screen screen = Shadow.extract(a.petRenderView);
        View still = a.findViewById(R.id.default_image);
        // No real surface is ever created, so each registered callback is told by hand that a 64
        // by 64 surface exists; that must hide the still image.
        for (SurfaceHolder.Callback cb : screen.holder.getCallbacks()) {
            cb.surfaceCreated(screen.holder);
            cb.surfaceChanged(screen.holder, 1, 64, 64);
        }
        assertEquals(GONE, still.getVisibility());
        int frames = screen.frames;
        // 300 ms of wall time lets the activity's timer fire repeatedly before the looper drains,
        // so more than three new frames must appear.
        tick(300);
        assertTrue(a.trackingParams[0] > 3);
        assertTrue(screen.frames > frames + 3);
        // The last posted matrix carries the tracking values: slot 1 equals trackingParams[1]
        // exactly, and the mouth slot holds trackingParams[5] times 1.5 truncated to int, so 2.1
        // gives 3.15 and then 3.
        assertEquals(a.trackingParams[1], screen.drawn[1], 0);
        assertEquals((int) (a.trackingParams[5] * 1.5), screen.drawn[RenderBuffer.MOUTH_SLOT], 0);

        // After pause the engine is inactive, the still image is back, and no frames arrive over
        // the next 100 ms.
        c.pause();
        assertFalse(core.isActive());
        assertEquals(VISIBLE, still.getVisibility());
        frames = screen.frames;
        tick(100);
        assertEquals(frames, screen.frames);

        // Resuming must restart the engine on the same first mask and hide the still image again.
        c.resume();
        tick(100);
        assertTrue(core.isActive());
        assertEquals("bow", core.getCurrentMask());
        assertEquals(GONE, still.getVisibility());
    }

    @Test
    public void controlsApplyMasksTogglesAndFitTheLabels() throws Exception {
        MainActivity a = open(template("cat"));
        ControlsView controls = a.findViewById(R.id.controls_view);
        View bow = controls.masksLayout.getChildAt(0), crown = controls.masksLayout.getChildAt(1);
        crown.performClick();
        assertEquals("crown", core.getCurrentMask());
        assertTrue(crown.isSelected());
        assertFalse(bow.isSelected());
        Object renderer = a.petRenderView.getRenderer();
        // Applying the crown gives the renderer a mask icon.
        assertNotNull(field(renderer, "maskIcon"));

        // Each switch click toggles its renderer flag; teeth is clicked a second time to show it
        // turns back off.
        controls.teethSwitch.performClick();
        controls.headSwitch.performClick();
        assertTrue((boolean) field(renderer, "teeth"));
        assertTrue((boolean) field(renderer, "head"));
        controls.teethSwitch.performClick();
        assertFalse((boolean) field(renderer, "teeth"));

        // The record button's label size is the reference; play and share must match it, and their
        // measured text must fit within the width each reports.
        float size = label(controls.recordButton).getTextSize();
        assertTrue(size > 1);
        for (TextAndImageButton b : new TextAndImageButton[]{controls.playButton, controls.shareButton}) {
            assertEquals(size, label(b).getTextSize(), 0.01);
            assertTrue(b.measureText().getWidth() <= b.getTextWidth());
        }
    }

    @Test
    public void lockedMaskWhileNotUnlockedOpensPremiumAndKeepsTheMask() throws Exception {
        MainActivity a = open(template("cat"));
        ControlsView controls = a.findViewById(R.id.controls_view);
        // Forces the locked state, so tapping the premium crown must open the premium screen
        // instead of applying the mask.
        controls.unlocked = false;
        shadowOf(app).clearNextStartedActivities();
        controls.masksLayout.getChildAt(1).performClick();
        Intent premium = shadowOf(app).getNextStartedActivity();
        opens(PremiumActivityNew.class, premium);
        assertEquals("masks", premium.getStringExtra("FROM"));
        // The refused tap leaves bow both current in the engine and selected in the controls.
        assertEquals("bow", core.getCurrentMask());
        assertTrue(controls.masksLayout.getChildAt(0).isSelected());
    }

    @Test
    public void firstExperienceSwipesShowEffectsThenHideForGood() throws Exception {
        MainActivity a = open(template("cat"));
        View overlay = a.findViewById(R.id.layout_first_experience), effects = a.findViewById(R.id.effects);
        Object renderer = a.petRenderView.getRenderer();
        assertEquals(VISIBLE, overlay.getVisibility());
        // A 60 px move down leaves the effects panel hidden, while the 300 px swipes below each
        // change state.
        swipe(a, 0, 60);
        assertEquals(GONE, effects.getVisibility());
        // Sequence: left turns eye motion on; down shows effects with filters hidden and mouth
        // motion on; right turns mouth motion off; up hides the overlay, turns eye motion off and
        // clears the preference.
        swipe(a, -300, 0);
        assertEquals(GONE, effects.getVisibility());
        assertTrue((boolean) field(renderer, "eyeMotion"));
        swipe(a, 0, 300);
        assertEquals(VISIBLE, effects.getVisibility());
        assertEquals(GONE, a.findViewById(R.id.filters).getVisibility());
        assertTrue((boolean) field(renderer, "mouthMotion"));
        swipe(a, 300, 0);
        assertFalse((boolean) field(renderer, "mouthMotion"));
        assertEquals(VISIBLE, overlay.getVisibility());
        swipe(a, 0, -300);
        assertEquals(GONE, overlay.getVisibility());
        assertFalse((boolean) field(renderer, "eyeMotion"));
        assertFalse(prefs.shouldShowFirstExperience());
        // A new activity reads the cleared preference and doesn't show the overlay.
        assertEquals(GONE, open(template("dog")).findViewById(R.id.layout_first_experience).getVisibility());
    }

    @Test
    public void everyThirdOpenFromTemplatesShowsPremium() throws Exception {
        // Opens go cat, features, dog, cat. After the first three no premium screen has started;
        // the fourth starts it with from set to main and resets the counter to 0.
        shadowOf(app).clearNextStartedActivities();
        open(template("cat"));
        open(fromFeatures());
        open(template("dog"));
        assertNull(shadowOf(app).getNextStartedActivity());
        open(template("cat"));
        Intent premium = shadowOf(app).getNextStartedActivity();
        opens(PremiumActivityNew.class, premium);
        assertEquals("main", premium.getStringExtra("from"));
        assertEquals(0, prefs.getTemplateOpens());
    }

    @Test
    public void featuresDeleteAndBackLeaveTheScreen() throws Exception {
        Intent photo = fromFeatures();
        MainActivity a = open(photo);
        a.featuresButton.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        opens(FeatureSelectionActivity.class, next);
        // The features button sends the same image uri and a features JSON carrying the ear point
        // back to feature selection, then finishes.
        assertEquals(photo.getStringExtra("image_uri"), next.getStringExtra("input_image_uri"));
        assertTrue(new JSONObject(next.getStringExtra("features_json")).has("leftEarPoint"));
        assertTrue(a.isFinishing());

        a = open(photo);
        // Delete returns to the grid with CLEAR_TOP set, and ImageSaver.load then yields the file
        // at the photo's path.
        a.deleteButton.performClick();
        next = shadowOf(app).getNextStartedActivity();
        opens(TemplateSelectionActivity.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(Uri.parse(photo.getStringExtra("image_uri")).getPath(), new ImageSaver(app).load().getFile().getPath());
        assertTrue(a.isFinishing());

        a = open(template("cat"));
        // Back goes to the grid with CLEAR_TASK set and finishes.
        a.onBackPressed();
        next = shadowOf(app).getNextStartedActivity();
        opens(TemplateSelectionActivity.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    /** The extras TemplateSelectionActivity gives a built-in tile. */
    static Intent template(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("name_template", name)
                .putExtra("is_user_template", false).putExtra("from_activity", "TemplateSelection")
                .putExtra("image_uri", "file:///android_asset/assets/images/" + name + ".png");
    }

    /** Taps a tile of the template grid and returns the intent it starts. */
    Intent tap(int tile) {
        // A real grid is built so the intent is the one its click handler sends; each table row
        // holds two tiles.
        TemplateSelectionActivity t = Robolectric.buildActivity(TemplateSelectionActivity.class).setup().get();
        TableLayout table = t.findViewById(R.id.template_selection_table);
        ViewGroup row = (ViewGroup) table.getChildAt(tile / 2);
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) row.getChildAt(tile % 2)).getChildAt(0).findViewById(R.id.button1).performClick();
        // Runs work posted by the click, so an activity started through the looper is recorded
        // before it is read.
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A 300 px photo with its face points (ears too), saved as the photo screens save it. */
    FacePoints savePhoto() throws Exception {
        // A blank 300 by 300 JPEG at quality 90, written as 1.jpg in the saver's image directory.
        try (FileOutputStream out = new FileOutputStream(photo())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Points sized to the photo with a scale of 1, with ear points flagged so the saved JSON
        // includes them.
        FacePoints f = new FacePoints(300, 300, 1f);
        f.hasEarPoints = true;
        // Features are saved against the same file uri that fromFeatures later passes as
        // image_uri.
        new ImageSaver(app).saveFeatures(f.toJson(), Uri.fromFile(photo()));
        return f;
    }

    File photo() {
        return new File(new ImageSaver(app).getImagesDir(), "1.jpg");
    }

    /** The intent FeatureSelectionActivity gives for the saved photo. */
    Intent fromFeatures() throws Exception {
        // Calls savePhoto again, so the photo and its features are rewritten on each call.
        return new Intent(app, MainActivity.class).putExtra("name_template", "user").putExtra("is_user_template", true)
                .putExtra("image_uri", Uri.fromFile(photo()).toString()).putExtra("features_json", savePhoto().toJson().toString())
                .putExtra("from_activity", "FeatureSelection");
    }

    static ActivityController<MainActivity> controller(Intent intent) {
        // setup takes the activity through create, start and resume before it is recorded for
        // closeAll and the looper is drained.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(c);
        idle(0);
        return c;
    }

    static MainActivity open(Intent intent) {
        return controller(intent).get();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the real 30 ms timer run for ms, then the main looper. */
    static void tick(int ms) throws InterruptedException {
        // The sleep lets a timer driven by real time fire; idle then runs what it posted and moves
        // the looper clock the same amount.
        Thread.sleep(ms);
        idle(ms);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass isn't found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void opens(Class<?> type, Intent started) {
        // Throws a NullPointerException if nothing was started or the intent has no component.
        assertEquals(type.getName(), started.getComponent().getClassName());
    }

    static TextView label(TextAndImageButton b) {
        return b.findViewById(R.id.text_view);
    }

    static void swipe(MainActivity a, float dx, float dy) {
        View v = a.findViewById(R.id.previewLayout);
        long t = SystemClock.uptimeMillis();
        // Down at 200,200, a move halfway at 20 ms and the up at the full offset at 40 ms,
        // dispatched to previewLayout.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }
}
