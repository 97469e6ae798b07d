/*
 * Exercises the smaller screens and views. The onboarding pager's delayed close button, the
 * three-page intro with its looping video, and how each of them hands off to template selection
 * with a "rate" extra are covered here. The tests also check the background view that shows a
 * saved image or black, the custom sizing views, and the rounded layout's corner clipping. Most
 * tests start activities through the shared start helper. Time is moved on with after, which
 * sleeps for real and advances the main looper by the same amount, so delayed posts fire.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.main.*;
import dallatix.talkingpets.my.activities.shared.AppBackgroundView;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.activities.ui.*;
import dallatix.talkingpets.my.activities.wrapper.*;
import images.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends ScreensTestBase {

    private ActivityController<OnboardingActivity> onboarding() {
        // The current page is a static field, so it lives on from one test to the next in the same
        // JVM. It is reset before every start so each test opens on the first page.
        OnboardingActivity.currentPage = 0;
        return start(OnboardingActivity.class, null);
    }

    @Test
    public void onboardingNextThenCloseAfter2s() throws Exception {
        var activity = onboarding().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        var close = activity.findViewById(R.id.close_Button);
        long now = SystemClock.uptimeMillis();
        // The pager declines a touch-down, and merely opening the screen has already stored an
        // onboarding shown time other than -1.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertNotEquals(-1, prefs.getOnboardingShownTime());
        clickNext(activity, 0);
        assertEquals(1, pager.getCurrentItem());
        // The close button is still hidden 1.5 s after moving to page 1 and shown by 2.5 s, so its
        // timer fires somewhere in that window.
        after(1500);
        assertEquals(View.GONE, close.getVisibility());
        after(1000);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void onboardingCloseTimerReArmed() throws Exception {
        var c = onboarding();
        var close = c.get().findViewById(R.id.close_Button);
        clickNext(c.get(), 0);
        // While the screen is paused, 2.6 s passes with the button still hidden. After resume,
        // another 2.6 s shows it, so pausing drops the timer and resuming starts it again.
        c.pause();
        after(2600);
        assertEquals(View.GONE, close.getVisibility());
        c.resume();
        after(2600);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void onboardingSubscribeBackClose() throws Exception {
        // A shown time stored beforehand must survive the whole run unchanged, as checked at the
        // end.
        prefs.setOnboardingShownTime(7);
        var subscribes = countBroadcasts(OnboardingActivity.PUSH_SUBSCRIBE_ACTION);
        var activity = onboarding().get();
        // Pressing next on page 1 sends exactly one subscribe broadcast, counted by the receiver
        // registered just above.
        clickNext(activity, 1);
        assertEquals(1, subscribes[0]);
        // Back does not leave this screen; only the close button does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.close_Button).performClick();
        var next = shadowOf(app).getNextStartedActivity();
        assertOpens(TemplateSelectionActivity.class, next);
        assertEquals("yes", next.getStringExtra("rate"));
        assertTrue(activity.isFinishing());
        assertEquals(7, prefs.getOnboardingShownTime());
    }

    private WrapperActivity wrapperOnLastPage() {
        var activity = start(WrapperActivity.class, null).get();
        Button next = activity.findViewById(R.id.next_button);
        // Two clicks move the pager from page 0 to page 2, its last page.
        for (int i = 0; i < 2; i++) next.performClick();
        assertEquals(2, activity.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        return activity;
    }

    @Test
    public void wrapperIntroPages() throws Exception {
        var activity = wrapperOnLastPage();
        VideoView video = activity.findViewById(R.id.videoView);
        var shadowVideo = shadowOf(video); // the intro loops: completion starts it again
        assertEquals("android.resource://dallatix.talkingpets.my/" + R.raw.intro_c, shadowVideo.getVideoPath());
        // The video is paused first, so the START state read afterwards can only come from the
        // completion listener.
        video.pause();
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals(3, activity.<TabLayout>findViewById(R.id.tabDots).getTabCount());
        assertEquals(app.getString(R.string.next), activity.<Button>findViewById(R.id.next_button).getText().toString());
        assertEquals(app.getString(R.string.text_for_third_wrapper_screen), page(activity, 2).<TextView>findViewById(R.id.text_page).getText().toString());
        // With rating left on, back on the last page finishes the screen without opening anything.
        activity.onBackPressed();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrapperNextOnLastPageOpensTemplates() throws Exception {
        var activity = wrapperOnLastPage();
        activity.<Button>findViewById(R.id.next_button).performClick();
        var next = shadowOf(app).getNextStartedActivity();
        assertOpens(TemplateSelectionActivity.class, next);
        assertEquals("yes", next.getStringExtra("rate"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrapperLastPageWhenRatingOff() throws Exception {
        // The remote helper writes the flags into the preferences file the tests use as remote
        // config defaults. Turning rating off and light premium on changes the last page's button
        // and text, and makes back open templates with rate "no".
        remote("rate_disabled", "true");
        remote("light_premium", "yes");
        var activity = wrapperOnLastPage();
        assertEquals(app.getString(R.string.premium_try_free), activity.<Button>findViewById(R.id.next_button).getText().toString());
        assertEquals(app.getString(R.string.main_text_for_premium), page(activity, 2).<TextView>findViewById(R.id.text_page).getText().toString());
        activity.onBackPressed();
        var next = shadowOf(app).getNextStartedActivity();
        assertOpens(TemplateSelectionActivity.class, next);
        assertEquals("no", next.getStringExtra("rate"));
    }

    @Test
    public void appBackgroundImageOrBlack() throws Exception {
        // With no saved image, the view has an opaque black background.
        assertEquals(0xFF000000, ((ColorDrawable) new AppBackgroundView(app, null).getBackground()).getColor());
        var file = new File(app.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Once an image is saved, a new view shows it as a centre-cropped child filling both axes.
        new ImageSaver(app).saveImage(Uri.fromFile(file));
        var view = new AppBackgroundView(app, null);
        var image = (ImageView) view.getChildAt(0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        // MATCH_PARENT is -1, which is all one bits, so the AND gives -1 only if both sides are
        // -1. A WRAP_CONTENT (-2) on either side would give -2.
        assertEquals(-1, image.getLayoutParams().width & image.getLayoutParams().height);
        assertNotNull(image.getDrawable());
        // After the picked file is deleted, a fresh view falls back to black with no child.
        file.delete();
        view = new AppBackgroundView(app, null);
        assertEquals(0, view.getChildCount());
        assertEquals(0xFF000000, ((ColorDrawable) view.getBackground()).getColor());
    }

    /**
     * Width is always forced exactly, while the caller chooses the height spec. The view is then
     * laid out at whatever size it measured.
     */
    private static void layOut(View view, int width, int heightSpec) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Puts an intrinsic-size drawable into a 100 by 100 top-crop view and returns the horizontal
     * scale of its image matrix. It also asserts that the two translations add up to zero.
     */
    private float topCropScale(int drawableWidth, int drawableHeight) {
        var view = new TopCropImageView(app, null);
        var d = new ShapeDrawable();
        d.setIntrinsicWidth(drawableWidth);
        d.setIntrinsicHeight(drawableHeight);
        view.setImageDrawable(d);
        layOut(view, 100, MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X] + values[Matrix.MTRANS_Y], 0f);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void sizingViewsMeasure() {
        // The scale fills the square. A 200 by 100 drawable gets max(100/200, 100/100) = 1 and
        // overflows in width. A 50 by 100 drawable gets max(100/50, 100/100) = 2 and becomes 100
        // by 200, with the extra height past the bottom edge.
        assertEquals(1f, topCropScale(200, 100), 0.001f);
        assertEquals(2f, topCropScale(50, 100), 0.001f);

        var fixed = new FixedSizeImageView(app, null);
        // The fixed view ignores an AT_MOST 10 width and an unspecified height, and measures both
        // sides to the crop screen's crop size.
        fixed.measure(MeasureSpec.makeMeasureSpec(10, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        int crop = ImageCropActivity.getCropSize(app);
        assertEquals(crop, fixed.getMeasuredWidth());
        assertEquals(crop, fixed.getMeasuredHeight());

        var frame = new myFrameLayout(app, null);
        var child = new View(app);
        frame.addView(child, new ViewGroup.LayoutParams(-1, -1));
        // With a width of 400 and at most 100 of height, the frame still measures 400 tall, square
        // with its width. Its match-parent child follows.
        layOut(frame, 400, MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(400, frame.getMeasuredHeight());
        assertEquals(400, child.getMeasuredHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedLayoutClipsCorners() {
        var layout = new RoundedLinearLayout(app, null);
        layout.setBackgroundColor(Color.RED);
        layOut(layout, 300, MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        var bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // The top-left corner pixel stays transparent because it is clipped. Red shows further
        // along the top edge and in the middle.
        assertEquals(0, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(20, 2));
        assertEquals(Color.RED, bitmap.getPixel(150, 100));
    }

    @Test
    public void petActivityAndReceiverDeclared() throws Exception {
        var pm = app.getPackageManager();
        // Only the manifest entries are checked. Each lookup throws if the component is not
        // declared.
        assertNotNull(pm.getActivityInfo(new ComponentName(app, PetActivity.class), 0));
        assertNotNull(pm.getReceiverInfo(new ComponentName(app, SocialSharerWithFacebookEvent.class), 0));
    }
}
