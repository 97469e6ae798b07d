package serialization.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import kotlinx.serialization.descriptors.SerialDescriptor;

import org.junit.Test;

/** Issue 11: the JSON serializers' descriptors and the lazy descriptor. */
public class SupportClassesSerializationTest {

    @Test
    public void jsonSerializersShareOneNamedDescriptorOfTheirKind() {
        SerialDescriptor nul = JsonNullSerializer.INSTANCE.getDescriptor();
        SerialDescriptor primitive = JsonPrimitiveSerializer.INSTANCE.getDescriptor();
        SerialDescriptor literal = JsonLiteralSerializer.INSTANCE.getDescriptor();
        assertEquals("kotlinx.serialization.json.JsonNull", nul.getSerialName());
        assertEquals("kotlinx.serialization.json.JsonPrimitive", primitive.getSerialName());
        assertEquals("kotlinx.serialization.json.JsonLiteral", literal.getSerialName());
        assertSame(f9.i_2.b_2.a, nul.getKind());
        assertSame(f9.e_2.i_2.a, primitive.getKind());
        assertSame(f9.e_2.i_2.a, literal.getKind());
        assertEquals(0, nul.getElementsCount() + primitive.getElementsCount() + literal.getElementsCount());
        assertFalse(nul.b() || primitive.b() || literal.b());
    }

    @Test
    public void lazyDescriptorResolvesItsBlockOnceOnFirstUse() {
        int[] calls = {0};
        SerialDescriptor lazy = LazySerialDescriptor.lazyDescriptor(() -> {
            calls[0]++;
            return JsonPrimitiveSerializer.INSTANCE.getDescriptor();
        });
        assertFalse(lazy.b());
        assertEquals(0, calls[0]);
        assertEquals("kotlinx.serialization.json.JsonPrimitive", lazy.getSerialName());
        assertSame(f9.e_2.i_2.a, lazy.getKind());
        assertEquals(0, lazy.getElementsCount());
        assertEquals(1, calls[0]);
    }
}
