/*
 * Routes a click on any view to ControlsView.onShareClicked, always passing the ControlsView
 * itself rather than the view that was clicked.
 */
package dallatix.talkingpets.my.activities.main;

import android.view.View;

final class ControlsViewClickListener implements View.OnClickListener {
    private ControlsView controlsView;

    ControlsViewClickListener(ControlsView controlsView) {
        this.controlsView = controlsView;
    }

    @Override
    public final void onClick(View view) {
        this.controlsView.onShareClicked(this.controlsView);
    }
}
