/*
 * Holds one shared instance whose descriptor names the JsonPrimitive type with string kind, built
 * through buildSerialDescriptor rather than PrimitiveSerialDescriptor.
 */
package serialization.json;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class JsonPrimitiveSerializer implements KSerializer<Object> {
    public static final JsonPrimitiveSerializer INSTANCE = new JsonPrimitiveSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.buildSerialDescriptor$default("kotlinx.serialization.json.JsonPrimitive", PrimitiveKind.STRING.INSTANCE,
            new SerialDescriptor[0], null, 8, null);

    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private JsonPrimitiveSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
