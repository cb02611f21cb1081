/*
 * Bridges an ML Kit face-detection task to a suspended coroutine: it resumes true only when the
 * task succeeded and found at least one face.
 */
package app.interactor

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.face.Face
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FaceCompleteListener(private val continuation: Continuation<Boolean>) : OnCompleteListener<MutableList<Face>> {
    override fun onComplete(task: Task<MutableList<Face>>) {
        try {
            continuation.resume(task.isSuccessful && task.result.isNotEmpty())
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resume(false)
        }
    }
}
