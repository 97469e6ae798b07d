package util;

import android.view.View;

/**
 * Fades and grows a view in from 80% size after the given delay.
 */
public final class EntranceAnimator {

    private EntranceAnimator() {
    }

    public static void animateIn(View view, long delayMs, long durationMs) {
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(delayMs).setDuration(durationMs).start();
    }
}
