package h8;

/**
 * Kotlin's Ref.IntRef: a mutable int captured by local classes; b is the element.
 */
public final class d0_2 {
    public int b;

    @Override
    public String toString() {
        return String.valueOf(b);
    }
}
