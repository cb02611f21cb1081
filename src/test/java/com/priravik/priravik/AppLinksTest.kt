package com.priravik.priravik

import android.content.Intent
import android.net.Uri
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.main.MainActivityV2
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Links opened from outside the app: the system picks the app's screen by the manifest's intent filters. */
@RunWith(RobolectricTestRunner::class)
class AppLinksTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun AppHost.open(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        app.startActivity(intent.setClassName(target.packageName, target.name))
        step("wait:100")
    }

    @Test
    fun `a logged-in rider's app link runs its action on the main screen`() {
        val host = AppHost(app).apply { startAsNewRider("7912" + (1_000_000..9_999_999).random()) }
        host.open("priravik://app?action=refreshBonuses")
        host.step("wait:Bonuses refreshed: you have 0")
        assertTrue(host.current is MainActivityV2)
    }

    @Test
    fun `a login link opens the login with its code`() {
        val host = AppHost(app).apply { launch(); repeat(3) { step("back") } }
        host.open("priravik://login?code=WELCOME")
        // the splash, back on top, may open the login first: the link's login comes over it
        host.waitUntil("the login's phone step with the link's code") {
            host.current is LoginActivity && host.current.intent.data?.getQueryParameter("code") == "WELCOME" && host.find("et_phone").isShown
        }
    }
}
