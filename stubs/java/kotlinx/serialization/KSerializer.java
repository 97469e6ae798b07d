// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Stands in for kotlinx.serialization's KSerializer (the library is not in this build): only the
 * member this app's serializers implement, the descriptor of the serialized form.
 */
public interface KSerializer<T> {
    SerialDescriptor getDescriptor();
}
