// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization.descriptors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stands in for kotlinx.serialization's descriptor builders (the library is not in this build):
 * PrimitiveSerialDescriptor(serialName, kind), and buildSerialDescriptor's default-argument form,
 * where mask bit 8 leaves out the builder. The builder adds the element descriptors.
 */
public final class SerialDescriptorsKt {
    private SerialDescriptorsKt() {
    }

    public static SerialDescriptor PrimitiveSerialDescriptor(String serialName, PrimitiveKind kind) {
        return new SerialDescriptorImpl(serialName, kind, new SerialDescriptor[0], Collections.emptyList());
    }

    public static SerialDescriptor buildSerialDescriptor$default(String serialName, SerialKind kind, SerialDescriptor[] typeParameters,
            Function1<? super List<SerialDescriptor>, Unit> builderAction, int mask, Object marker) {
        List<SerialDescriptor> elements = new ArrayList<>();
        if ((mask & 8) == 0) {
            builderAction.invoke(elements);
        }
        return new SerialDescriptorImpl(serialName, kind, typeParameters, elements);
    }
}
