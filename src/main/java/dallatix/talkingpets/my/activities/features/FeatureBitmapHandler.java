/*
 * Places and animates the activity's magnifying image view from bitmap callbacks. A newly loaded
 * bitmap is set on the view, positioned and played in with the enter animation. Later updates only
 * reposition it, and playIntro runs the exit animation on the view.
 */
package dallatix.talkingpets.my.activities.features;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

final class FeatureBitmapHandler implements FeatureBitmapCallback {

    FeatureSelectionActivity activity;

    FeatureBitmapHandler(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    private void positionImage(Bitmap bitmap, int x, int y) {
        // The view is centred on x with its bottom 15% of the bitmap height above y, then shifted
        // by the rounded layout's position. For example, a 200x100 bitmap at (300, 400) with the
        // layout at (10, 20) gets leftMargin 200+10=210 and topMargin 400-100-15+20=305.
        int top = -(int)(0.15 * bitmap.getHeight());
        int offsetY = (int)activity.roundedLayout.getY();
        int offsetX = (int)activity.roundedLayout.getX();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)activity.magnifyingImageView.getLayoutParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        // Centring uses the bitmap's size, which the new params give the view.
        params.leftMargin = x - bitmap.getWidth() / 2;
        params.topMargin = y - bitmap.getHeight() + top;
        params.leftMargin += offsetX;
        params.topMargin += offsetY;
        activity.magnifyingImageView.setLayoutParams(params);
        activity.magnifyingImageView.invalidate();
    }

    @Override
    public final void playIntro() {
        activity.exitAnimation.playOn(activity.magnifyingImageView);
    }

    @Override
    public final void onBitmapUpdated(Bitmap bitmap, int x, int y) {
        positionImage(bitmap, x, y);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, int x, int y) {
        activity.magnifyingImageView.setImageBitmap(bitmap);
        positionImage(bitmap, x, y);
        activity.enterAnimation.playOn(activity.magnifyingImageView);
    }
}
