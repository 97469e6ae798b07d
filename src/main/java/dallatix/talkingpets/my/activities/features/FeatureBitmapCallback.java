/*
 * Callbacks for showing, placing and animating a bitmap at a given point.
 */
package dallatix.talkingpets.my.activities.features;

import android.graphics.Bitmap;

interface FeatureBitmapCallback {

    void playIntro();

    void onBitmapUpdated(Bitmap bitmap, int x, int y);
    void onBitmapLoaded(Bitmap bitmap, int x, int y);
}
