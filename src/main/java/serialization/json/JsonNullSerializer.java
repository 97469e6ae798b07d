package serialization.json;

import f9.h_2;
import f9.i_2;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class JsonNullSerializer implements KSerializer<Object> {
    public static final JsonNullSerializer INSTANCE = new JsonNullSerializer();
    /**
     * Created once with an empty element array, so this descriptor has no child elements; every
     * caller shares it.
     */
    private static final SerialDescriptor descriptor = h_2.d("kotlinx.serialization.json.JsonNull", i_2.b_2.a,
            new SerialDescriptor[0], null, 8, null);

    private JsonNullSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
