// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization.descriptors;

/**
 * Stands in for kotlinx.serialization's SerialDescriptor (the library is not in this build): only
 * the members this app's descriptors implement. b() is isNullable; DefaultImpls.a is its default.
 */
public interface SerialDescriptor {
    String getSerialName();

    f9.i_2 getKind();

    boolean b();

    int getElementsCount();

    SerialDescriptor getElementDescriptor(int index);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        // A descriptor is not nullable unless it says so.
        public static boolean a(SerialDescriptor descriptor) {
            return false;
        }
    }
}
