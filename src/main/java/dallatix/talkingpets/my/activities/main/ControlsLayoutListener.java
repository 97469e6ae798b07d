/*
 * Runs once after the first global layout, fitting the text of the record, play and share buttons
 * together.
 */
package dallatix.talkingpets.my.activities.main;

import android.view.ViewTreeObserver;

import dallatix.talkingpets.my.activities.ui.TextAndImageButton;

final class ControlsLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    private ControlsView controls;

    ControlsLayoutListener(ControlsView controls) {
        this.controls = controls;
    }

    @Override final
    public void onGlobalLayout() {
        ControlsView.fitButtonText(this.controls, new TextAndImageButton[]{this.controls.recordButton, this.controls.playButton, this.controls.shareButton});
        // Removing itself right after the first pass keeps later layout passes from refitting the
        // button text.
        this.controls.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
