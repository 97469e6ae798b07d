package h8;

import kotlin.jvm.internal.Lambda;

/**
 * Kotlin's Lambda base class (constructed with the arity) under its obfuscated name.
 */
public abstract class s_2<R> extends Lambda<R> {
    public s_2(int arity) {
        super(arity);
    }
}
