// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package f9;

/**
 * Stands in for kotlinx.serialization's SerialKind (the library is not in this build); b_2.a is
 * SerialKind.ENUM. A kind's text is its name.
 */
public abstract class i_2 {
    private final String name;

    i_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class b_2 extends i_2 {
        public static final b_2 a = new b_2();

        private b_2() {
            super("ENUM");
        }
    }
}
