package h8;

/**
 * Kotlin's DefaultConstructorMarker: the type of the unused last parameter of synthetic
 * default-argument constructors. Callers always pass null.
 */
public final class j_2 {
    private j_2() {
    }
}
