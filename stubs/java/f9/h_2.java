// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package f9;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stands in for kotlinx.serialization's descriptor builders (the library is not in this build):
 * a is PrimitiveSerialDescriptor(serialName, kind), d is buildSerialDescriptor's default-argument
 * form, where mask bit 8 leaves out the builder. The builder adds the element descriptors.
 */
public final class h_2 {
    private h_2() {
    }

    public static SerialDescriptor a(String serialName, e_2 kind) {
        return new SerialDescriptorImpl(serialName, kind, new SerialDescriptor[0], Collections.emptyList());
    }

    public static SerialDescriptor d(String serialName, i_2 kind, SerialDescriptor[] typeParameters,
            Function1<? super List<SerialDescriptor>, Unit> builderAction, int mask, Object marker) {
        List<SerialDescriptor> elements = new ArrayList<>();
        if ((mask & 8) == 0) {
            builderAction.invoke(elements);
        }
        return new SerialDescriptorImpl(serialName, kind, typeParameters, elements);
    }
}
