/*
 * Passes false to the optional callback only when invoked with a throwable.
 */
package app.interactor

class AsyncCompletionCallback(private val callback: ((Boolean) -> Unit)?) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        e?.let {
            callback?.invoke(false)
        }
    }
}
