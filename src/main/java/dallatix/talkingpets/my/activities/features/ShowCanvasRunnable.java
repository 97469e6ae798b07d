/*
 * Hides the placeholder image, then shows and redraws the selection view of the activity reached
 * through the given ActivityHolder.
 */
package dallatix.talkingpets.my.activities.features;

import android.view.View;

public class ShowCanvasRunnable implements Runnable {

    private ActivityHolder owner;

    ShowCanvasRunnable(ActivityHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.placeholderImageView.setVisibility(View.GONE);
        owner.activity.selectionView.setVisibility(View.VISIBLE);
        owner.activity.selectionView.invalidate();
    }
}
