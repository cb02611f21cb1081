/*
 * Builds an inflexible JavaTypeAttributes from an r1_2 receiver, with no default type.
 */
package hg

import ih.r1_2
import uf.e1_2

object b_2 {
    @JvmStatic
    fun r1_2.a(isForAnnotationParameter: Boolean = false,
               isRaw: Boolean = false,
               typeParameter: e1_2? = null): JavaTypeAttributes {
        // The visited set starts with the given type parameter, or is null when none is given.
        val newSet = if (typeParameter != null) setOf(typeParameter) else null
        return JavaTypeAttributes(this, c_2.INFLEXIBLE, isRaw, isForAnnotationParameter, newSet)
    }
}
