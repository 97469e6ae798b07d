package serialization.json;

import f9.h_2;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

final class JsonLiteralSerializer implements KSerializer<Object> {
    /**
     * Singleton: the constructor is private, and one descriptor is created and shared by every
     * caller.
     */
    public static final JsonLiteralSerializer INSTANCE = new JsonLiteralSerializer();
    private static final SerialDescriptor descriptor = h_2.a("kotlinx.serialization.json.JsonLiteral", f9.e_2.i_2.a);

    private JsonLiteralSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
