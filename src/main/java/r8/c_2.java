package r8;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Kotlin's DurationKt under its obfuscated name: h is value.toDuration(unit), a raw duration value.
 */
public final class c_2 {
    private c_2() {
    }

    public static long h(int value, DurationUnit unit) {
        return DurationKt.toDuration(value, unit);
    }
}
