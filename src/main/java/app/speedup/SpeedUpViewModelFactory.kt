package app.speedup

import android.os.Bundle

/**
 * Creates a [SpeedUpViewModel] for the given arguments.
 */
fun interface SpeedUpViewModelFactory {
    /**
     * Arguments may be null. The view model then emits only the close event.
     */
    fun create(arguments: Bundle?): SpeedUpViewModel
}
