/*
 * Immutable measured width and height of a label; the two accessor styles return the same two
 * fields.
 */
package geometry;

/**
 * Measured size of a text label, in pixels.
 */
public class TextMetrics {
    private final float width;
    private final float height;

    public TextMetrics(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Returns the same value as getWidth; height() likewise matches getHeight.
     */
    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
