/*
 * Swaps two of the activity's views around the exit transition: the canvas hides and the
 * placeholder shows at the start, and the reverse happens at the end.
 */
package dallatix.talkingpets.my.activities.features;

import android.transition.Transition;
import android.view.View;

/**
 * Exit listener: the placeholder shows while this screen fades out, and the live canvas is back
 * once it has.
 */
final class FeatureExitTransitionListener implements Transition.TransitionListener {

    /**
     * Both views are read from the activity on each callback, so they must be set before the
     * transition runs.
     */
    final FeatureSelectionActivity activity;

    FeatureExitTransitionListener(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        activity.selectionView.setVisibility(View.GONE);
        activity.placeholderImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        activity.placeholderImageView.setVisibility(View.GONE);
        activity.selectionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        // A cancelled transition takes the end path, so the canvas never stays hidden.
        onTransitionEnd(transition);
    }

    @Override
    public void onTransitionPause(Transition transition) { }

    @Override
    public void onTransitionResume(Transition transition) { }
}
