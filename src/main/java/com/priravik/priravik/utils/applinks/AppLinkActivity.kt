package com.priravik.priravik.utils.applinks

import android.content.Intent
import android.os.Bundle
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.splash.SplashScreen

/**
 * The app's links from outside (its scheme's `app`, `order`, `gmm1`, its web hosts, `geo:`): a logged-in rider's link goes
 * to the main screen, which handles it; otherwise to the start, which hands it on after the login. Shows nothing and closes.
 */
class AppLinkActivity : AppLinkBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = if (authManager.isAuthorized) MainActivityV2::class.java else SplashScreen::class.java
        startActivity(Intent(intent).setClass(this, screen))
        finish()
    }
}
