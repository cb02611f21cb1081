package com.priravik.priravik.utils.applinks

import android.os.Bundle
import com.priravik.priravik.feature.login.LoginActivity

/**
 * A login link (`<scheme>://login?code=<promo code>`): opens the login with it, as the start does (the code goes to the
 * phone step), then closes.
 */
class LoginProxyActivity : LoginProxyBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginActivity.launch(this, LoginActivity.createIntentDefault(this, intent.data, authManager.account.phone, true))
        finish()
    }
}
