// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization.descriptors;

/**
 * Stands in for kotlinx.serialization's SerialDescriptor (the library is not in this build): only
 * the members this app's descriptors implement. DefaultImpls.isNullable is isNullable's default.
 */
public interface SerialDescriptor {
    String getSerialName();

    SerialKind getKind();

    boolean isNullable();

    int getElementsCount();

    SerialDescriptor getElementDescriptor(int index);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        // A descriptor is not nullable unless it says so.
        public static boolean isNullable(SerialDescriptor descriptor) {
            return false;
        }
    }
}
