// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package f9;

/**
 * Stands in for kotlinx.serialization's PrimitiveKind (the library is not in this build); i_2.a is
 * PrimitiveKind.STRING.
 */
public abstract class e_2 extends f9.i_2 {
    e_2(String name) {
        super(name);
    }

    public static final class i_2 extends e_2 {
        public static final i_2 a = new i_2();

        private i_2() {
            super("STRING");
        }
    }
}
