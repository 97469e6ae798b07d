/*
 * Animator callback that hides the activity's magnifying image view with GONE, so the view takes
 * no layout space once YoYo invokes it.
 */
package dallatix.talkingpets.my.activities.features;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

final class HideViewAnimatorCallback implements YoYo.AnimatorCallback {

    FeatureSelectionActivity activity;

    HideViewAnimatorCallback(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Animator animator) {
        activity.magnifyingImageView.setVisibility(View.GONE);
    }
}
