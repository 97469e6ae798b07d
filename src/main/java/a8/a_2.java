package a8;

import java.util.AbstractList;
import java.util.RandomAccess;

import kotlin.enums.EnumEntries;

/**
 * Kotlin's EnumEntries under its obfuscated name: an unmodifiable list of an enum's constants,
 * handing on to the stdlib EnumEntries made by {@link b_2#a}.
 */
public final class a_2<E extends Enum<E>> extends AbstractList<E> implements EnumEntries<E>, RandomAccess {
    private final EnumEntries<E> entries;

    a_2(EnumEntries<E> entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries.get(index);
    }

    @Override
    public int size() {
        return entries.size();
    }
}
