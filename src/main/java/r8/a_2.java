package r8;

import kotlin.time.Duration;

/**
 * Kotlin's Duration under its obfuscated name: b boxes a raw duration value into a real
 * {@link Duration}, which gives equality and text ("30s").
 */
public final class a_2 {
    private final Object duration;

    private a_2(Object duration) {
        this.duration = duration;
    }

    public static a_2 b(long rawValue) {
        try {
            // Duration is a Kotlin value class; its box method's name is not a Java identifier.
            return new a_2(Duration.class.getMethod("box-impl", long.class).invoke(null, rawValue));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && duration.equals(((a_2) other).duration);
    }

    @Override
    public int hashCode() {
        return duration.hashCode();
    }

    @Override
    public String toString() {
        return duration.toString();
    }
}
