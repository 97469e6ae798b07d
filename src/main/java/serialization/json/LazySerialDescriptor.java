package serialization.json;

import f9.i_2;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class LazySerialDescriptor {
    /**
     * Builds a lazily-initialized {@link SerialDescriptor} which evaluates the given block only upon
     * the first call to any of the functions in the output descriptor.
     */
    public static final SerialDescriptor lazyDescriptor(final g8.a_2<? extends SerialDescriptor> block) {
        return buildLazyDescriptor(block);
    }

    private static final SerialDescriptor buildLazyDescriptor(final g8.a_2<? extends SerialDescriptor> block) {
        return new SerialDescriptor() {
            // Every method below goes through resolve(), so the wrapped descriptor is reached only
            // when one of them is called.
            private final u7.f_2 delegate = u7.g_2.a(block);

            private final SerialDescriptor resolve() {
                return (SerialDescriptor) delegate.getValue();
            }

            @Override
            public String getSerialName() {
                return resolve().getSerialName();
            }

            @Override
            public boolean b() {
                // b() uses the interface default for this wrapper instead of forwarding to the
                // resolved descriptor.
                return SerialDescriptor.DefaultImpls.a(this);
            }

            @Override
            public i_2 getKind() {
                return resolve().getKind();
            }

            @Override
            public int getElementsCount() {
                return resolve().getElementsCount();
            }

            @Override
            public SerialDescriptor getElementDescriptor(int i) {
                return resolve().getElementDescriptor(i);
            }
        };
    }
}
