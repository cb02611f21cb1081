/*
 * Drives IdentityViewModel against one required, recognizable photo document. `open` logs in,
 * starts the view model with the Login trigger, waits for loading to end and checks that the
 * single item is not yet done. The first test goes through the image panel: it clicks the first
 * option, waits for a camera URI, uploads a generated 320 px PNG and checks the recognition
 * result. The second test calls complete with nothing uploaded and checks that the screen stays
 * open with an error. Suspending calls run through `run`, as in IdentityDocumentsTest.
 */
package com.priravik.priravik.feature.identity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.binding.KeyValuePanelBinding
import app.data.UserIdentityRepositoryImpl
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.tools.remoteconfig.RemoteConfigManagerImpl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import navigation.IdentityFlow
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * IdentityViewModel through the container's profile, ML Kit and Storage stand-ins: one required
 * photo document (type "1", folder "BR"), taken through the photo options sheet.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    /**
     * Unlike IdentityDocumentsTest's config, the item here is active, uses the "photo" layout and
     * has one "capture" option, which becomes the panel's single row.
     */
    private val identities = UserIdentityRepositoryImpl(
        graph.localDataSource,
        RemoteConfigManagerImpl(
            mapOf("userIdentities" to """{"id":"BR","country":"BR","items":[{"type":"1","isRequired":true,"active":true,"layout":"photo",
                "rules":{"recognizable":true,"options":[{"key":"capture","title":"Take a photo"}]}}]}"""),
            graph.debugManagerWrapper
        )
    )
    private val viewModel = IdentityViewModel(identities, graph.authRepository, graph.profileInteractor,
        graph.documentRecognizer, graph.mediaStoreSource, graph.debugManagerWrapper)

    /** Runs a suspending call off the main thread while the main looper keeps turning. */
    private fun <T> run(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        waitUntil("the call") { job.isCompleted }
        return job.getCompleted()
    }

    private fun open() {
        app.logIn()
        // The trigger extra is read as a key, so the step's `key`, not the enum itself, is passed.
        viewModel.init(context, Intent().putExtra("extraTrigger", IdentityFlow.Step.Login.key))
        // Waits for an explicit false, not just non-null, so a still-loading value does not end
        // the wait.
        waitUntil("the items") { viewModel.isLoading.value == false }
        // `single()` also checks that the config produced exactly one item. The first status flag
        // is false before any upload.
        assertFalse(viewModel.items.value!!.single().status.first)
    }

    @Test
    fun `a photo taken for the required document passes the face check`() {
        open()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // getImagePanel is a suspending call and may return null. Index 0 is the only item.
        val panel = run { viewModel.getImagePanel(activity, 0) }!!
        // showNow commits the panel at once, so its view exists for the binding on the next lines.
        panel.showNow(activity.supportFragmentManager, "image_panel")
        // the panel's first option row ("Take a photo")
        val rows = KeyValuePanelBinding.bind(panel.requireView()).itemsList
        // The option rows may be added after the panel is shown, so the test waits for at least
        // one child before clicking.
        waitUntil("the options") { rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        // Only waits for photoUri to be set by the capture option; the value itself is not
        // uploaded.
        waitUntil("the camera file") { viewModel.photoUri.value != null }

        // The picture comes back as a file URI (reading the FileProvider URI trips Robolectric's file descriptors)
        val photo = File(context.cacheDir, "identity_test_photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        run { viewModel.uploadPhoto(context, Uri.fromFile(photo)) }
        // `progress` is a pair whose first flag is false once the upload and recognition have
        // finished.
        waitUntil("the upload") { viewModel.progress.value?.first == false }
        // The second part of `recognized` is the recognizer's result; a 320 px picture passes, as
        // in IdentityDocumentsTest.
        assertTrue(viewModel.recognized.value!!.second.isValid)
    }

    @Test
    fun `completing with the required photo missing submits nothing and tells the rider why`() {
        open()
        // Called with the required photo never uploaded.
        run { viewModel.complete(context) }
        waitUntil("the check") { viewModel.progress.value?.first == false }
        // closeScreen stays null, so nothing was submitted and the screen does not close.
        assertNull(viewModel.closeScreen.value)
        assertFalse(viewModel.errorMessage.value.isNullOrBlank())
    }
}
