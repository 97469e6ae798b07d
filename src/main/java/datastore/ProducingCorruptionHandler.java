package datastore;

import java.io.IOException;

import g8.l_2;

import h8.r_2;

import l0.a_2;
import l0.b_2;

import x7.d_2;

public final class ProducingCorruptionHandler<T> implements b_2<T> {
    private final l_2<a_2, T> produceNewData;

    public ProducingCorruptionHandler(l_2<? super a_2, ? extends T> produceNewData) {
        r_2.e(produceNewData, "produceNewData");
        this.produceNewData = (l_2<a_2, T>) produceNewData;
    }

    @Override
    public Object a(a_2 corruptionException, d_2<? super T> continuation) throws IOException {
        return produceNewData.invoke(corruptionException);
    }
}
