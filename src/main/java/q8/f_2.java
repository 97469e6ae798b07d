package q8;

import kotlin.text.StringsKt;

/**
 * Kotlin's StringsKt under its obfuscated name: l is isBlank, p is startsWith(prefix, ignoreCase).
 */
public final class f_2 {
    private f_2() {
    }

    public static boolean l(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean p(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
