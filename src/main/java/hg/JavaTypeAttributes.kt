/*
 * Immutable set of type attributes: each modifier (d, j, k, l) returns a copy and leaves this
 * instance unchanged. d records a type parameter in visitedTypeParameters, starting a new set when
 * none exists. equals and hashCode both leave visitedTypeParameters out, so two values that differ
 * only in visited parameters compare equal and hash alike.
 */
package hg

import ih.o0_2
import ih.r1_2
import ih.y_2
import uf.e1_2

data class JavaTypeAttributes(private val howThisTypeIsUsed: r1_2,
                              private val flexibility: c_2 = c_2.INFLEXIBLE,
                              private val isRaw: Boolean = false,
                              private val isForAnnotationParameter: Boolean = false,
                              private val visitedTypeParameters: Set<e1_2>? = null,
                              private val defaultType: o0_2? = null) :
        y_2(howThisTypeIsUsed, visitedTypeParameters, defaultType) {

    override fun b(): r1_2 = howThisTypeIsUsed

    override fun c(): Set<e1_2>? = visitedTypeParameters

    override fun d(typeParameter: e1_2): JavaTypeAttributes {
        // Set plus builds a new set, so the receiver's set is not changed; adding a parameter
        // already present keeps the same size.
        val newSet = if (visitedTypeParameters != null) visitedTypeParameters + typeParameter else setOf(typeParameter)

        return copy(visitedTypeParameters = newSet)
    }

    fun getFlexibility() = flexibility

    fun isForAnnotationParameter() = isForAnnotationParameter

    fun isRaw() = isRaw

    fun j(isRaw: Boolean) = copy(isRaw = isRaw)

    override fun a(): o0_2? = defaultType

    override fun k(defaultType: o0_2?) =
            copy(defaultType = defaultType)

    fun l(flexibility: c_2) =
            copy(flexibility = flexibility)

    // visitedTypeParameters is not part of equality
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false
        return other.a() == a() && other.b() == b() && other.flexibility == flexibility &&
                other.isRaw == isRaw && other.isForAnnotationParameter == isForAnnotationParameter
    }

    /**
     * Uses the same fields as equals, so equal values always hash alike.
     */
    override fun hashCode(): Int {
        var result = a()?.hashCode() ?: 0
        result += result * 31 + b().hashCode()
        result += result * 31 + flexibility.hashCode()
        result += result * 31 + if (isRaw) 1 else 0
        result += result * 31 + if (isForAnnotationParameter) 1 else 0
        return result
    }
}
