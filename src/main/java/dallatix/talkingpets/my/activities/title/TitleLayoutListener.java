/*
 * One-shot global layout listener that runs the activity's button scaling on the first layout pass
 * and then unregisters itself, so later layout passes do not rescale.
 */
package dallatix.talkingpets.my.activities.title;

import android.view.ViewTreeObserver;

final class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private TitleActivity activity;

    TitleLayoutListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        TitleActivity.Companion.scaleButtons(activity);
        activity.getTakePhotoButton().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
