/*
 * Holds one shared instance, reachable through INSTANCE, whose descriptor names the JsonNull type
 * with enum kind.
 */
package serialization.json;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.SerialKind;

public final class JsonNullSerializer implements KSerializer<Object> {
    public static final JsonNullSerializer INSTANCE = new JsonNullSerializer();
    /**
     * Built with an empty type-parameter array; the mask 8 leaves the builder argument at its
     * default.
     */
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.buildSerialDescriptor$default("kotlinx.serialization.json.JsonNull", SerialKind.ENUM.INSTANCE,
            new SerialDescriptor[0], null, 8, null);

    private JsonNullSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
