/*
 * Sets the given switch to match whether the selection view's model has ear points. It also swaps
 * the placeholder for the selection view when no shared element transition will do that.
 */
package dallatix.talkingpets.my.activities.features;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import util.FeatureFlags;

public class SwitchSyncRunnable implements Runnable {

    private FeatureSelectionActivity activity;

    private SwitchCompat switchView;

    SwitchSyncRunnable(FeatureSelectionActivity activity, SwitchCompat switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public final void run() {
        // A model that is still null counts as unchecked.
        switchView.setChecked(   activity.selectionView.model != null
                && activity.selectionView.model.hasEarPoints );

        // When shared transitions are unsupported or turned off for this activity, the canvas is
        // revealed here directly rather than by the transition listener.
        if (!FeatureFlags.sharedTransitionsSupported || activity.noSharedElementTransition) {
            activity.placeholderImageView.setVisibility(View.GONE);
            activity.selectionView.setVisibility(View.VISIBLE);
        }
    }
}
