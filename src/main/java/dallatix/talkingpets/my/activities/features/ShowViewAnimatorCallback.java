package dallatix.talkingpets.my.activities.features;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Animator callback that makes the activity's magnifying image view visible when YoYo invokes it.
 * It is the counterpart of HideViewAnimatorCallback.
 */
final class ShowViewAnimatorCallback implements YoYo.AnimatorCallback {

    FeatureSelectionActivity activity;

    ShowViewAnimatorCallback(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Animator animator) {
        activity.magnifyingImageView.setVisibility(View.VISIBLE);
    }
}
