package datastore;

import l0.a_2;
import l0.b_2;

import x7.d_2;

public final class ThrowingCorruptionHandler<T> implements b_2<T> {
    @Override
    public Object a(a_2 corruptionException, d_2<? super T> continuation) throws a_2 {
        throw corruptionException;
    }
}
