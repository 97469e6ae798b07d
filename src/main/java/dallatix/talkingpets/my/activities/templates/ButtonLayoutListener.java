/*
 * One-shot layout listener that sets the new-photo button's text size from the tile width, then
 * unregisters itself so later layout passes leave the size alone.
 */
package dallatix.talkingpets.my.activities.templates;

import android.view.ViewTreeObserver;

import dallatix.talkingpets.my.activities.ui.TextAndImageButton;

final class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextAndImageButton button;
    private int offset;

    ButtonLayoutListener(TemplateSelectionActivity activity, TextAndImageButton buttonLayout, int offset) {
        this.button = buttonLayout;
        this.offset = offset;
    }

    @Override
    public final void onGlobalLayout() {
        // Unit 0 is pixels, so a 513 px tile gives 51 px text after integer division.
        this.button.setTextSize(0, this.offset / 10);
        this.button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
