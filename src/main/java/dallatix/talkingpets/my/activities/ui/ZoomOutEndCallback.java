/*
 * Middle step of the animated content swap: once the icon has zoomed out, runs the optional end
 * action, then zooms the icon back in over 100 ms and hands off to ZoomInEndCallback.
 */
package dallatix.talkingpets.my.activities.ui;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

final class ZoomOutEndCallback implements YoYo.AnimatorCallback {

    private TextAndImageButton owner;

    private Runnable endAction;

    ZoomOutEndCallback(TextAndImageButton owner, Runnable endAction) {
        this.owner = owner;
        this.endAction = endAction;
    }

    @Override
    public final void call(Animator animator) {
        // With a null action the content is not refreshed, and the icon simply zooms back in.
        if (this.endAction != null) {
            endAction.run();
        }

        YoYo.with(Techniques.ZoomIn)
                .duration(100)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .onEnd(new ZoomInEndCallback(owner))
                .playOn(owner.imageView);
    }
}
