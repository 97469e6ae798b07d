package dallatix.talkingpets.my.activities.features;

import android.os.Handler;
import android.transition.Transition;
import android.view.View;

/**
 * Shared-element enter listener: the static placeholder stands in for the canvas while the image
 * flies in, then ShowCanvasRunnable brings the canvas back.
 */
final class ActivityHolder implements Transition.TransitionListener {

    final FeatureSelectionActivity activity;

    ActivityHolder(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        activity.selectionView.setVisibility(View.GONE);
        activity.placeholderImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        new Handler().postDelayed(new ShowCanvasRunnable(this), 1);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        onTransitionEnd(transition);
    }

    @Override
    public void onTransitionPause(Transition transition) { }

    @Override
    public void onTransitionResume(Transition transition) { }
}
