package serialization.json;

import f9.h_2;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class JsonPrimitiveSerializer implements KSerializer<Object> {
    public static final JsonPrimitiveSerializer INSTANCE = new JsonPrimitiveSerializer();
    /**
     * Created once with an empty element array, so this descriptor has no child elements; every
     * caller shares it.
     */
    private static final SerialDescriptor descriptor = h_2.d("kotlinx.serialization.json.JsonPrimitive", f9.e_2.i_2.a,
            new SerialDescriptor[0], null, 8, null);

    private JsonPrimitiveSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
