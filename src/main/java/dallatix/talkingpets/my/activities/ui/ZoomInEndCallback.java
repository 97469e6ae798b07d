/*
 * Final step of the animated content swap: after the icon has zoomed back in, a disabled inner
 * button makes it call setEnabled(false) again to reapply the half-opacity look.
 */
package dallatix.talkingpets.my.activities.ui;

import android.animation.Animator;

import com.daimajia.androidanimations.library.YoYo;

final class ZoomInEndCallback implements YoYo.AnimatorCallback {

    private TextAndImageButton owner;

    ZoomInEndCallback(TextAndImageButton owner) {
        this.owner = owner;
    }

    @Override
    public final void call(Animator animator) {
        if (!owner.button.isEnabled()) {
            owner.setEnabled(false);
        }
    }
}
