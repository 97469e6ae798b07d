package u7;

import kotlin.LazyKt;

/**
 * Kotlin's LazyKt under its obfuscated name: a is lazy(initializer), synchronized, run once on
 * first getValue.
 */
public final class g_2 {
    private g_2() {
    }

    public static <T> f_2<T> a(g8.a_2<? extends T> initializer) {
        return new f_2<>(LazyKt.lazy(initializer));
    }
}
