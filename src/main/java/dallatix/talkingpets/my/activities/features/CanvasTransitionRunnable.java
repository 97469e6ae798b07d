/*
 * Runs the deferred half of the canvas transition: it hides the activity's placeholder image, then
 * shows and redraws the selection view, reaching the activity through the listener that posted it.
 */
package dallatix.talkingpets.my.activities.features;

import android.view.View;

final class CanvasTransitionRunnable implements Runnable {

    private CanvasTransitionListener owner;

    CanvasTransitionRunnable(CanvasTransitionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.placeholderImageView.setVisibility(View.GONE);
        owner.activity.selectionView.setVisibility(View.VISIBLE);
        owner.activity.selectionView.invalidate();
    }
}
