package datastore;

import java.io.IOException;

import kotlin.coroutines.Continuation;

/**
 * The datastore's CorruptionHandler: handleCorruption gives the data to use in place of the
 * corrupted data, or throws.
 */
public interface CorruptionHandler<T> {
    Object handleCorruption(CorruptionException corruptionException, Continuation<? super T> continuation) throws IOException;
}
