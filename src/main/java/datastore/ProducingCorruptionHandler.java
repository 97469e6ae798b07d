/*
 * Handles corrupted stored data by calling a caller-supplied function with the corruption
 * exception and returning whatever value that function produces as the replacement data.
 */
package datastore;

import java.io.IOException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProducingCorruptionHandler<T> implements CorruptionHandler<T> {
    private final Function1<CorruptionException, T> produceNewData;

    public ProducingCorruptionHandler(Function1<? super CorruptionException, ? extends T> produceNewData) {
        Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        this.produceNewData = (Function1<CorruptionException, T>) produceNewData;
    }

    /**
     * Runs the replacement function synchronously and returns its value directly, leaving the
     * continuation unused. An exception thrown by the function propagates to the caller.
     */
    @Override
    public Object handleCorruption(CorruptionException corruptionException, Continuation<? super T> continuation) throws IOException {
        return produceNewData.invoke(corruptionException);
    }
}
