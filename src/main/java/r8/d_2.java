package r8;

import kotlin.time.DurationUnit;

/**
 * Kotlin's DurationUnit constants under their obfuscated class name.
 */
public final class d_2 {
    public static final DurationUnit SECONDS = DurationUnit.SECONDS;

    private d_2() {
    }
}
