/*
 * Takes a new rider through login up to the identity screen, with a remote config of one required
 * photo item, and checks that the photo reaches storage. The companion sets the
 * `priravik.remoteConfig` system property once before the class's tests and clears it after them,
 * so the config is in place when each test's container is built. The camera is played by the test
 * itself: it writes a PNG into the newest `identity_` file in the cache directory, then hands the
 * current activity a RESULT_OK for the capture intent. The test then finishes the screen and
 * checks for the main screen and the uploaded key.
 */
package com.priravik.priravik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import com.google.firebase.storage.FirebaseStorage
import com.priravik.priravik.api.StandIn
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The identity documents (remote config `userIdentities`) that a new rider gives at login: a photo taken, checked, uploaded. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityAtLoginTest {

    // the remote config, read when the app builds its container before each test
    companion object {
        @JvmStatic @BeforeClass fun documents() {
            // One item, type "1", required and active, with one capture option; its titles are the
            // texts the test waits for and taps, and the final check expects a key ending in
            // "/1.jpg", matching this type.
            System.setProperty("priravik.remoteConfig", "userIdentities={\"id\":\"BR\",\"country\":\"BR\",\"items\":[{\"type\":\"1\"," +
                "\"title\":\"Selfie with the document\",\"isRequired\":true,\"active\":true,\"layout\":\"photo\"," +
                "\"rules\":{\"recognizable\":true,\"options\":[{\"key\":\"capture\",\"title\":\"Take a photo\"}]}}]}")
        }
        @JvmStatic @AfterClass fun noConfig() { System.clearProperty("priravik.remoteConfig") }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * Eleven digits, for example 7909 plus 4821937 gives 79094821937; the random part gives each
     * run a number the server likely has no account for yet.
     */
    private val phone = "7909" + (1_000_000..9_999_999).random()

    @Test
    fun `after the code the rider takes the photo the login asks for, which is uploaded, and reaches the main screen`() {
        val host = AppHost(app)
        // With `until`, the login stops once the identity screen is reached instead of going on to
        // the main screen.
        host.startAsNewRider(phone, until = "IdentityActivity")
        listOf("wait:Not added yet", "tap:Selfie with the document", "wait:Take a photo", "tap:Take a photo").forEach(host::step)
        // the phone's camera writes the picture into the file the screen gave it
        val file = app.cacheDir.listFiles()!!.filter { it.name.startsWith("identity_") }.maxBy { it.lastModified() }
        // The screen's file is the newest `identity_` one by modification time, so older leftovers
        // in the cache are skipped; it must hold the picture before the result arrives, because
        // the screen reads it then.
        file.outputStream().use { Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The data intent is null, so the picture reaches the screen only through the file written
        // above.
        shadowOf(host.current).receiveResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null)
        listOf("wait:Added", "tap:identityComplete").forEach(host::step)
        host.waitUntil("the main screen") { host.current.javaClass.simpleName == "MainActivityV2" }
        // Only the prefix and the suffix are checked, since the middle of the key is not known to
        // the test.
        assertTrue(FirebaseStorage.files.keys.any { it.startsWith("BR/UserIdentity/") && it.endsWith("/1.jpg") })
    }
}
