// Stand-in for kotlinx.serialization (not in this build), as these files call it; see the class comment.
package kotlinx.serialization.descriptors;

import java.util.List;

/**
 * Stands in for kotlinx.serialization's built descriptors: a named kind with fixed element
 * descriptors. Equal when name, kind, type parameters and elements are equal.
 */
final class SerialDescriptorImpl implements SerialDescriptor {
    private final String serialName;
    private final SerialKind kind;
    private final List<SerialDescriptor> typeParameters;
    private final List<SerialDescriptor> elements;

    SerialDescriptorImpl(String serialName, SerialKind kind, SerialDescriptor[] typeParameters, List<SerialDescriptor> elements) {
        if (serialName.isBlank()) {
            throw new IllegalArgumentException("Blank serial names are prohibited");
        }
        this.serialName = serialName;
        this.kind = kind;
        this.typeParameters = List.of(typeParameters);
        this.elements = List.copyOf(elements);
    }

    @Override
    public String getSerialName() {
        return serialName;
    }

    @Override
    public SerialKind getKind() {
        return kind;
    }

    @Override
    public boolean isNullable() {
        return DefaultImpls.isNullable(this);
    }

    @Override
    public int getElementsCount() {
        return elements.size();
    }

    @Override
    public SerialDescriptor getElementDescriptor(int index) {
        return elements.get(index);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SerialDescriptorImpl that && serialName.equals(that.serialName) && kind == that.kind
                && typeParameters.equals(that.typeParameters) && elements.equals(that.elements);
    }

    @Override
    public int hashCode() {
        return (serialName.hashCode() * 31 + typeParameters.hashCode()) * 31 + elements.hashCode();
    }

    @Override
    public String toString() {
        return serialName + elements;
    }
}
