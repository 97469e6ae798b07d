/*
 * Runnable posted by StartupActivity.launchNextScreen that opens the template selection screen and
 * then finishes the startup activity.
 */
package dallatix.talkingpets.my.activities.startup;

import android.content.Intent;

import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;

final class TemplateSelectionLauncher implements Runnable {

    private StartupActivity activity;

    TemplateSelectionLauncher(StartupActivity startupActivity) {
        this.activity = startupActivity;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(activity, TemplateSelectionActivity.class);
        activity.startActivity(intent);
        // Zero for both animations removes the switch animation between the two screens.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
