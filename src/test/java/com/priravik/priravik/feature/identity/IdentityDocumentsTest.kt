/*
 * Exercises identity-document handling without the view model. A UserIdentityRepositoryImpl is
 * built from a one-item config and wrapped by IdentityInteractorImpl, which answers whether the
 * rider's documents are complete. The graph's documentRecognizer and mediaStoreSource are called
 * directly. Every suspending call goes through `run`, which starts it on the IO dispatcher and
 * waits on the main thread until it completes. The first test must log in before the completeness
 * check and the upload.
 */
package com.priravik.priravik.feature.identity

import android.graphics.Bitmap
import android.net.Uri
import app.data.UserIdentityRepositoryImpl
import app.interactor.IdentityInteractorImpl
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.tools.remoteconfig.RemoteConfigManagerImpl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import storage.StorageFolder
import storage.UploadState

/**
 * The identity documents (what IdentityViewModel drives): the face
 * check, the upload to storage and the completeness check, through the container's objects and the
 * ML Kit / Firebase Storage stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityDocumentsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph

    /** One required photo document (type "1") stored in the "BR" folder. */
    private val identities = UserIdentityRepositoryImpl(
        graph.localDataSource,
        RemoteConfigManagerImpl(mapOf("userIdentities" to """{"id":"BR","items":[{"type":"1","isRequired":true}]}"""), graph.debugManagerWrapper)
    )
    /**
     * Shares the repository above, so its completeness answer is judged against the single
     * required type "1".
     */
    private val checker = IdentityInteractorImpl(identities, graph.authRepository, graph.mediaStoreSource, graph.debugManagerWrapper)

    /** Runs a suspending call off the main thread while the main looper (task callbacks) keeps turning. */
    private fun <T> run(block: suspend () -> T): T {
        // The result is read with getCompleted, which rethrows the block's exception if it failed,
        // so errors in the call surface in the test.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        waitUntil("the call") { job.isCompleted }
        return job.getCompleted()
    }

    private fun picture(size: Int): Uri {
        // The size is part of the file name, so the 16 px and 320 px pictures never overwrite each
        // other in the cache dir.
        val file = File(context.cacheDir, "identity_test_$size.png")
        // A blank square ARGB_8888 bitmap written as PNG; for PNG the quality value is ignored.
        // The tests depend only on its side length: the recognizer is expected to refuse 16 px and
        // accept 320 px.
        file.outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun `a face photo passes and uploads, a picture without a face is refused`() {
        app.logIn()
        // False before any upload, because the one required document is still missing.
        assertFalse(run { checker.isPersonalDataUploaded(context) })

        assertFalse(run { graph.documentRecognizer.recognize(picture(16), true, emptyList()) }.isValid)
        val photo = picture(320)
        assertTrue(run { graph.documentRecognizer.recognize(photo, true, emptyList()) }.isValid)

        // toList collects every UploadState until the flow ends, so `last()` is the final state.
        // The type "1" and folder "BR" match the config above.
        val states = run { graph.mediaStoreSource.readFileData(photo, "1", context, StorageFolder.Country("BR")).toList() }
        assertEquals(UploadState.Success, states.last())
    }

    @Test
    fun `a required text the recognizer cannot read refuses the photo`() {
        // This test never logs in; recognize alone is enough. A face is found, but "cpf" is listed
        // as required text that cannot be read, so the result is still invalid.
        val result = run { graph.documentRecognizer.recognize(picture(320), true, listOf("cpf")) }
        assertTrue(result.face)
        assertFalse(result.isValid)
    }
}
