/*
 * Holds one shared instance, created eagerly, whose descriptor describes the JsonLiteral type as a
 * primitive of string kind.
 */
package serialization.json;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

final class JsonLiteralSerializer implements KSerializer<Object> {
    public static final JsonLiteralSerializer INSTANCE = new JsonLiteralSerializer();
    /**
     * Built once at class load and returned unchanged by every getDescriptor() call.
     */
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING.INSTANCE);

    private JsonLiteralSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
