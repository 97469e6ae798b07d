package serialization.json;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialKind;

public final class LazySerialDescriptor {
    /**
     * Builds a lazily-initialized {@link SerialDescriptor} which evaluates the given block only upon
     * the first call to any of the functions in the output descriptor.
     */
    public static final SerialDescriptor lazyDescriptor(final Function0<? extends SerialDescriptor> block) {
        return buildLazyDescriptor(block);
    }

    private static final SerialDescriptor buildLazyDescriptor(final Function0<? extends SerialDescriptor> block) {
        return new SerialDescriptor() {
            // Every method below goes through resolve(), so the wrapped descriptor is reached only
            // when one of them is called.
            private final Lazy delegate = LazyKt.lazy(block);

            private final SerialDescriptor resolve() {
                return (SerialDescriptor) delegate.getValue();
            }

            @Override
            public String getSerialName() {
                return resolve().getSerialName();
            }

            @Override
            public boolean isNullable() {
                // isNullable() uses the interface default for this wrapper instead of forwarding to the
                // resolved descriptor.
                return SerialDescriptor.DefaultImpls.isNullable(this);
            }

            @Override
            public SerialKind getKind() {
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
