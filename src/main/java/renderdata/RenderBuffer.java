package renderdata;

/**
 * The block of floats handed to the render engine with every frame: the tracking params in the
 * first slots, and MOUTH_SLOT, where the engine answers the mouth texture it drew.
 */
public class RenderBuffer {
    public static final int MOUTH_SLOT = 14;

    private final float[] matrix = new float[16];

    public float[] getMatrix() {
        return matrix;
    }
}
