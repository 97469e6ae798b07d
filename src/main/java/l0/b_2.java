package l0;

import java.io.IOException;

import x7.d_2;

/**
 * The datastore's CorruptionHandler: a is handleCorruption, which gives the data to use in place
 * of the corrupted data, or throws.
 */
public interface b_2<T> {
    Object a(a_2 corruptionException, d_2<? super T> continuation) throws IOException;
}
