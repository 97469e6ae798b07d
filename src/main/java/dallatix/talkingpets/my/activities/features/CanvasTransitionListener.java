/*
 * Swaps the feature selection canvas for a placeholder image while a transition runs. At the start
 * it hides the selection view and shows the placeholder, and at the end it posts a
 * CanvasTransitionRunnable that reverses the swap.
 */
package dallatix.talkingpets.my.activities.features;

import android.os.Handler;
import android.transition.Transition;
import android.view.View;

final class CanvasTransitionListener implements Transition.TransitionListener {

    final FeatureSelectionActivity activity;

    CanvasTransitionListener(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The one millisecond delay makes the swap back run as a separate message on the current
        // thread's looper, after the transition's end handling returns.
        new Handler().postDelayed(
                new CanvasTransitionRunnable(this),
                1
        );
    }
    @Override
    public void onTransitionCancel(Transition transition) { }
    @Override
    public void onTransitionPause(Transition transition) { }
    @Override
    public void onTransitionResume(Transition transition) { }
    @Override
    public final void onTransitionStart(Transition transition) {
        activity.selectionView.setVisibility(View.GONE);
        activity.placeholderImageView.setVisibility(View.VISIBLE);

        activity.selectionView.invalidate();
    }
}
