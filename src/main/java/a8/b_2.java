package a8;

import kotlin.enums.EnumEntriesKt;

/**
 * Kotlin's EnumEntriesKt under its obfuscated name: a is enumEntries(values()).
 */
public final class b_2 {
    private b_2() {
    }

    public static <E extends Enum<E>> a_2<E> a(E[] entries) {
        return new a_2<>(EnumEntriesKt.enumEntries(entries));
    }
}
