package app.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** A bottom sheet that is a coroutine scope on the main thread; its coroutines end with it. */
abstract class CoroutineBottomSheetFragment : BottomSheetDialogFragment(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /** Whether the sheet is still shown and not on its way out (delayed work checks this first). */
    fun isAlive(): Boolean = isAdded && !isRemoving && !isDetached && activity?.isFinishing == false

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
