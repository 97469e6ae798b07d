package arrays;

/**
 * The same CollectionsKt functions as {@link v7.l_2}, reached under this package's name.
 */
public final class l_2 extends v7.l_2 {
    private l_2() {
    }
}
