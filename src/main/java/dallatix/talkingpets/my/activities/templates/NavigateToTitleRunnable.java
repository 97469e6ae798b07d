/*
 * Runnable that opens the title screen for the activity held by the click listener that created
 * it, once the grid's fade-out has started.
 */
package dallatix.talkingpets.my.activities.templates;

final class NavigateToTitleRunnable implements Runnable {

    private ExitClickListener clickListener;

    NavigateToTitleRunnable(ExitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        TemplateSelectionActivity.openTitleActivity(this.clickListener.activity);

    }
}
