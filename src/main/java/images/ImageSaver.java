/*
 * Stores user photos and their face-point JSON side by side in an images folder under the app's
 * files directory. It builds the template grid list from three sources in order: a new-photo tile,
 * user photos that have a points file, then the entries of the bundled templates JSON. A separate
 * record file holds the path of the saved image, which load turns into an ImageState. Read and
 * write failures are logged and replaced by a fallback rather than passed to callers.
 */
package images;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the user's pet photos (files/images/<millis>.jpg) with their face points beside them
 * (<millis>.json), lists the templates for the grid and remembers the saved image.
 */
public class ImageSaver {

    /**
     * Asset path inside the app bundle; TEMPLATE_IMAGES is put before each template's image name
     * to form a URI the image loader can open.
     */
    static final String TEMPLATES_JSON = "assets/templates.json";
    static final String TEMPLATE_IMAGES = "file:///android_asset/assets/images/";
    static final String SAVED_IMAGE = "saved_image";

    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public File getImagesDir() {
        // The folder is created on every call; the mkdirs result is ignored, so an existing folder
        // is fine.
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    public static String readTemplatesJson(Context context) {
        try (InputStream in = context.getAssets().open(TEMPLATES_JSON)) {
            return readText(in);
        } catch (IOException e) {
            Log.e("ImageSaver", "Failed to read " + TEMPLATES_JSON, e);
            // An empty object has no "images", so loadTemplates then logs a JSON error and lists
            // no built-in templates.
            return "{}";
        }
    }

    /**
     * The "new photo" tile first, then the user's photos that have face points (newest first),
     * then the built-in templates in the order of the templates JSON's "images" array.
     */
    public ArrayList loadTemplates() {
        ArrayList templates = new ArrayList();
        templates.add(new TemplateItem(2, "new_photo", null, null));
        File[] photos = getImagesDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        if (photos != null) {
            // Descending name order; with equal-length millisecond names this puts the newest
            // first.
            Arrays.sort(photos, (a, b) -> b.getName().compareTo(a.getName()));
            for (File photo : photos) {
                File featuresFile = featuresFile(photo);
                // Photos without saved face points are left out of the grid.
                if (!featuresFile.exists()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(featuresFile)) {
                    templates.add(new TemplateItem(3, "user", Uri.fromFile(photo), new JSONObject(readText(in))));
                } catch (IOException | JSONException e) {
                    // A photo whose points file is unreadable or not JSON is skipped; the rest
                    // still load.
                    Log.e("ImageSaver", "Failed to read " + featuresFile, e);
                }
            }
        }
        // A bad entry stops the loop, but the templates added before it stay in the list.
        try {
            JSONArray images = new JSONObject(readTemplatesJson(context)).getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject template = images.getJSONObject(i);
                templates.add(new TemplateItem(1, template.getString("name"),
                        Uri.parse(TEMPLATE_IMAGES + template.getString("image")), null));
            }
        } catch (JSONException e) {
            Log.e("ImageSaver", "Bad " + TEMPLATES_JSON, e);
        }
        return templates;
    }

    /**
     * Changes whenever a photo or its face points are added, rewritten or removed.
     */
    public long getLastModified() {
        File dir = getImagesDir();
        // Starts from the folder's own time, which changes when files are added or deleted, and
        // then takes the newest file time to catch rewrites.
        long lastModified = dir.lastModified();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                lastModified = Math.max(lastModified, file.lastModified());
            }
        }
        return lastModified;
    }

    public void saveFeatures(JSONObject features, Uri imageUri) {
        // The points go beside the image under the same name with .json, which is the file
        // loadTemplates looks for.
        writeText(featuresFile(new File(imageUri.getPath())), features.toString());
    }

    /**
     * Remembers the image as the saved one that load() returns.
     */
    public void saveImage(Uri imageUri) {
        writeText(new File(context.getFilesDir(), SAVED_IMAGE), imageUri.getPath());
    }

    public ImageState load() {
        File record = new File(context.getFilesDir(), SAVED_IMAGE);
        if (!record.exists()) {
            return new ImageState(false, null);
        }
        try (InputStream in = new FileInputStream(record)) {
            File image = new File(readText(in));
            // A saved path whose file is gone still counts as saved, but with a null file.
            return new ImageState(true, image.isFile() ? image : null);
        } catch (IOException e) {
            Log.e("ImageSaver", "Failed to read " + record, e);
            return new ImageState(true, null);
        }
    }

    private static File featuresFile(File image) {
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        // Example: "171.jpg" gives "171.json"; a name with no dot, or with its only dot in front
        // such as ".jpg", keeps the whole name and gets ".json" appended.
        return new File(image.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".json");
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the end of the stream, then decodes all bytes as UTF-8 at once, so multibyte
        // characters split across buffers stay intact.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void writeText(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are only logged; callers are not told.
            Log.e("ImageSaver", "Failed to write " + file, e);
        }
    }
}
