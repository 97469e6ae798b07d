package arrays;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's listOf(vararg elements): a fixed-size list view of the array.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.<T>listOf(elements);
    }
}
