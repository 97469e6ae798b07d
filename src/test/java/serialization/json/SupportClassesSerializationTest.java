/*
 * Checks the descriptors of the JSON null, primitive and literal serializers. Each has its
 * kotlinx.serialization.json serial name, no elements and is not nullable; null has the enum kind
 * and the other two are string primitives. The file also shows that lazyDescriptor defers its
 * block: isNullable is answered without running it, and later reads run it exactly once.
 */
package serialization.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialKind;

import org.junit.Test;

/** The JSON serializers' descriptors and the lazy descriptor. */
public class SupportClassesSerializationTest {

    @Test
    public void jsonSerializersShareOneNamedDescriptorOfTheirKind() {
        SerialDescriptor nul = JsonNullSerializer.INSTANCE.getDescriptor();
        SerialDescriptor primitive = JsonPrimitiveSerializer.INSTANCE.getDescriptor();
        SerialDescriptor literal = JsonLiteralSerializer.INSTANCE.getDescriptor();
        assertEquals("kotlinx.serialization.json.JsonNull", nul.getSerialName());
        assertEquals("kotlinx.serialization.json.JsonPrimitive", primitive.getSerialName());
        assertEquals("kotlinx.serialization.json.JsonLiteral", literal.getSerialName());
        assertSame(SerialKind.ENUM.INSTANCE, nul.getKind());
        assertSame(PrimitiveKind.STRING.INSTANCE, primitive.getKind());
        assertSame(PrimitiveKind.STRING.INSTANCE, literal.getKind());
        // The sum checks all three counts at once, since an element count can't be negative.
        assertEquals(0, nul.getElementsCount() + primitive.getElementsCount() + literal.getElementsCount());
        assertFalse(nul.isNullable() || primitive.isNullable() || literal.isNullable());
    }

    @Test
    public void lazyDescriptorResolvesItsBlockOnceOnFirstUse() {
        // A one-element array lets the lambda update the count.
        int[] calls = {0};
        SerialDescriptor lazy = LazySerialDescriptor.lazyDescriptor(() -> {
            calls[0]++;
            return JsonPrimitiveSerializer.INSTANCE.getDescriptor();
        });
        // isNullable is answered without running the block, so calls is still 0 afterwards.
        assertFalse(lazy.isNullable());
        assertEquals(0, calls[0]);
        assertEquals("kotlinx.serialization.json.JsonPrimitive", lazy.getSerialName());
        assertSame(PrimitiveKind.STRING.INSTANCE, lazy.getKind());
        assertEquals(0, lazy.getElementsCount());
        // The name, kind and count reads ran the block only once between them.
        assertEquals(1, calls[0]);
    }
}
