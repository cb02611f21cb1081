/*
 * Each error is a singleton object wrapping a private integer code. That code is not readable
 * outside this class.
 */
package app.interactor

sealed class ErrorCode(private val error: Int) {
    /**
     * Code10A and Code10B share the value 10 but are distinct objects, so comparisons tell them
     * apart.
     */
    object Code10A : ErrorCode(10)
    object Code8 : ErrorCode(8)
    object Code10B : ErrorCode(10)
    object Code9 : ErrorCode(9)
    object Code200 : ErrorCode(200)
    object Code100 : ErrorCode(100)
    object Code5: ErrorCode(5)
    object Code4: ErrorCode(4)
    object Code3: ErrorCode(3)
    object Code1: ErrorCode(1)
    object Code7: ErrorCode(7)
    object Code6: ErrorCode(6)
    object Code2:ErrorCode(2)
    object Code11: ErrorCode(11)
}
