package h8;

import kotlin.jvm.internal.FunctionReference;

/**
 * Kotlin's FunctionReference (a bound method reference) under its obfuscated name; c is the bound
 * receiver.
 */
public class o_2 extends FunctionReference {
    protected final Object c;

    public o_2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
        this.c = receiver;
    }
}
