package images;

import android.net.Uri;

import org.json.JSONObject;

/**
 * One tile of the template grid: type 1 is a built-in template, 2 the "new photo" tile and 3 a
 * user's own photo, which carries the face points saved beside it.
 */
public class TemplateItem {
    public int type;
    public String templateName;
    public Uri imageUri;
    public JSONObject features;

    public TemplateItem(int type, String templateName, Uri imageUri, JSONObject features) {
        this.type = type;
        this.templateName = templateName;
        this.imageUri = imageUri;
        this.features = features;
    }
}
