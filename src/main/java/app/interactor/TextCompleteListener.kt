/*
 * Resumes a suspended text check when ML Kit text recognition finishes. It gives true once any
 * entry of checks fully matches the recognized text. It gives false when nothing matches, the task
 * failed, or anything throws.
 */
package app.interactor

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.text.Text
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class TextCompleteListener(
    private val checks: List<String>,
    private val continuation: Continuation<Boolean>,
    private val interactor: MlKitInteractorImpl
) : OnCompleteListener<Text> {
    override fun onComplete(task: Task<Text>) {
        try {
            if (task.isSuccessful) {
                val textToCheck = task.result.text
                // Entries are alternatives, while commas inside one entry are required together.
                // The return stops the loop so the continuation is resumed only once.
                for (check in checks) {
                    if (interactor.containsAllChecks(textToCheck, check)) {
                        continuation.resume(value = true)
                        return
                    }
                }
                continuation.resume(false)
            } else {
                continuation.resume(false)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resume(false)
        }
    }
}
