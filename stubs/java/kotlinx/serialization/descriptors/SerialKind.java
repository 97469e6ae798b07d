// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization.descriptors;

/**
 * Stands in for kotlinx.serialization's SerialKind (the library is not in this build); ENUM.INSTANCE
 * is SerialKind.ENUM. A kind's text is its name.
 */
public abstract class SerialKind {
    private final String name;

    SerialKind(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class ENUM extends SerialKind {
        public static final ENUM INSTANCE = new ENUM();

        private ENUM() {
            super("ENUM");
        }
    }
}
