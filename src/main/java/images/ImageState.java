package images;

import java.io.File;

/**
 * The saved image as ImageSaver.load finds it. hasImage tells that an image was saved; the file
 * is null when nothing is behind it any more.
 */
public class ImageState {
    private final boolean hasImage;
    private final File file;

    ImageState(boolean hasImage, File file) {
        this.hasImage = hasImage;
        this.file = file;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public File getFile() {
        return file;
    }

    /**
     * True when the startup screen shows the saved image rather than its plain background.
     */
    public boolean isSplash() {
        return file != null;
    }
}
