package v7;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's CollectionsKt under its obfuscated name; each member hands on to the stdlib function
 * named beside it.
 */
public class l_2 {
    protected l_2() {
    }

    // listOf(element)
    public static <T> List<T> b(T element) {
        return CollectionsKt.listOf(element);
    }

    // emptyList()
    public static <T> List<T> e() {
        return CollectionsKt.emptyList();
    }

    // mutableListOf(elements)
    @SafeVarargs
    public static <T> List<T> h(T... elements) {
        return CollectionsKt.mutableListOf(elements);
    }

    // throwIndexOverflow()
    public static void j() {
        CollectionsKt.throwIndexOverflow();
    }

    // collectionSizeOrDefault(iterable, default)
    public static <T> int k(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    // first(list)
    public static <T> T s(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    // firstOrNull(list)
    public static <T> T t(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    // toList(iterable)
    public static <T> List<T> I(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    // toSet(iterable)
    public static <T> Set<T> M(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
