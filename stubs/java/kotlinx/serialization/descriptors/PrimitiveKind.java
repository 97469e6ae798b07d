// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization.descriptors;

/**
 * Stands in for kotlinx.serialization's PrimitiveKind (the library is not in this build);
 * STRING.INSTANCE is PrimitiveKind.STRING.
 */
public abstract class PrimitiveKind extends SerialKind {
    PrimitiveKind(String name) {
        super(name);
    }

    public static final class STRING extends PrimitiveKind {
        public static final STRING INSTANCE = new STRING();

        private STRING() {
            super("STRING");
        }
    }
}
