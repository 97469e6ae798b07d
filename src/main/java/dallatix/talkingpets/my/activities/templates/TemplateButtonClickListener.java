/*
 * Click handler for a template tile. It holds what openMainActivity needs: the tile image,
 * template name, feature data, image URI and whether the tile is the user's own animal. Clicks are
 * ignored while the activity's transitioning flag is set, which stops repeated taps from
 * navigating twice. Otherwise it flashes the button, clears loaded so that onResume rechecks the
 * template store, and opens the main screen.
 */
package dallatix.talkingpets.my.activities.templates;

import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.json.JSONObject;

import dallatix.talkingpets.my.activities.ui.RoundedImageButton;

final class TemplateButtonClickListener implements View.OnClickListener {

    private TemplateSelectionActivity activity;
    private RoundedImageButton button;
    private boolean isUserTemplate;
    private String templateName;
    private View thumbnail;
    private JSONObject features;
    private Uri imageUri;

    TemplateButtonClickListener(TemplateSelectionActivity activity, RoundedImageButton button, boolean isUserTemplate, String templateName, View thumbnail, JSONObject features, Uri imageUri) {
        this.activity = activity;
        this.button = button;
        this.isUserTemplate = isUserTemplate;
        this.templateName = templateName;
        this.thumbnail = thumbnail;
        this.features = features;
        this.imageUri = imageUri;
    }
    @Override
    public final void onClick(View view) {
        if (!this.activity.transitioning) {
            // Tap feedback: alpha goes from 0.5 to 1.0 over 300 ms.
            final Animation buttonClick = new AlphaAnimation(0.5F, 1.0F);
            buttonClick.setDuration(300);
            this.button.setAlpha(1.0F);
            this.button.startAnimation(buttonClick);
            this.activity.loaded = false;
            this.activity.transitioning = true;
            TemplateSelectionActivity.openMainActivity(this.activity, this.thumbnail, this.features, this.imageUri, this.isUserTemplate, this.templateName);
        }
    }
}
