/*
 * Gives a new array of the given size whose runtime element type is taken from the reference array
 * rather than from the erased T.
 */
@file:JvmName("ArrayFactoryKt")

package arrays

import java.lang.reflect.Array as JavaArray

public fun <T> newTypedArray(reference: Array<T>, size: Int): Array<T> {
    val componentType = reference::class.java.componentType

    @Suppress("UNCHECKED_CAST") // type eraser
    return JavaArray.newInstance(componentType, size) as Array<T>
}
