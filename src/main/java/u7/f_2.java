package u7;

import kotlin.Lazy;

/**
 * Kotlin's Lazy under its obfuscated name; hands on to the stdlib Lazy made by {@link g_2#a}.
 */
public final class f_2<T> implements Lazy<T> {
    private final Lazy<T> lazy;

    f_2(Lazy<T> lazy) {
        this.lazy = lazy;
    }

    @Override
    public T getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }

    @Override
    public String toString() {
        return lazy.toString();
    }
}
