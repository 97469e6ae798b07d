package pitch;

/**
 * Level helpers for the mouth textures (0 = closed .. 9 = wide open) and the idle motion the pet
 * shows while no sound plays.
 */
public class PitchTracker {
    /**
     * MainActivity's tracking timer ticks every 30 ms.
     */
    static final float TICK_SECONDS = 0.03f;
    static final float BREATH_SECONDS = 3.2f;
    static final float BLINK_SECONDS = 4.5f;
    static final float BLINK_LENGTH = 0.15f;

    public static Double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Advances the idle motion by one tick and returns the mouth texture for it. The params hold
     * the state and what the render view draws: [0] ticks so far (-1 = not started), [1] seconds,
     * [2] head pitch, [3] yaw, [4] roll (degrees), [5] breath 0..1, [6] blink 0..1 (1 = eyes shut).
     * The mouth stays closed except for a slight opening (1) near the top of each breath.
     */
    public static int computePitch(float[] params) {
        params[0] = params[0] < 0 ? 0 : params[0] + 1;
        float t = params[0] * TICK_SECONDS;
        params[1] = t;
        params[5] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * t / BREATH_SECONDS));
        params[2] = (float) (2.5 * params[5] + Math.sin(t * 0.9));
        params[3] = (float) (4 * Math.sin(t * 0.45));
        params[4] = (float) (1.5 * Math.sin(t * 0.7 + 1));
        float sinceBlink = t % BLINK_SECONDS;
        params[6] = sinceBlink < BLINK_LENGTH ? 1 - Math.abs(2 * sinceBlink / BLINK_LENGTH - 1) : 0;
        return (int) clamp(params[5] * 1.5, 0.0, 9.0).doubleValue();
    }
}
