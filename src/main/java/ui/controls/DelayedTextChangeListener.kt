/*
 * Debounces text edits. Each edit cancels any pending delivery, and if the new text differs from
 * the last delivered text, a coroutine on the main thread waits delayMillis and then passes the
 * text to result. lastText changes only when a delivery actually runs, so text equal to it is
 * never delivered again.
 */
package ui.controls

import android.text.Editable
import com.priravik.tools.AbsTextWatcher
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class DelayedTextChangeListener(private val delayMillis: Long, initValue: String?, private val result: (text: String) -> Unit) :
    AbsTextWatcher() {

    private var lastText: String? = initValue
    private var job: Job? = null

    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        // The cancel comes before the comparison, so editing back to the last delivered text also
        // drops a pending different value.
        job?.cancel()

        if (text != lastText) {

            job = GlobalScope.launch(CoroutineErrorHandler() + Dispatchers.Main) {
                delay(delayMillis)
                lastText = text
                result(text)
            }
        }

    }

    private class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }
}
