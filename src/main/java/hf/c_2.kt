/*
 * Rounds a Float to the nearest Int, rejecting NaN with IllegalArgumentException.
 */
package hf

object c_2: b_2() {
    @JvmStatic
    fun Float.a(): Int {
        require(!this.isNaN()) { "Cannot round NaN value." }
        return Math.round(this)
    }
}
