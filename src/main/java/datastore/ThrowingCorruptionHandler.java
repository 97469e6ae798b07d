/*
 * Handles corrupted stored data by rethrowing the corruption exception unchanged, so no
 * replacement value is ever produced.
 */
package datastore;

import kotlin.coroutines.Continuation;

public final class ThrowingCorruptionHandler<T> implements CorruptionHandler<T> {
    @Override
    public Object handleCorruption(CorruptionException corruptionException, Continuation<? super T> continuation) throws CorruptionException {
        throw corruptionException;
    }
}
