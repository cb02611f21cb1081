package com.priravik.priravik.feature.kaspro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.di.fillBaseActivity2
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import ui.SeekControl

/**
 * Opens a wallet for the rider: their name (CreateKasproPersonalInfoFragment), then the code sent
 * to their phone (CreateKasproConfirmCodeFragment), which ends the screen with RESULT_OK once the
 * wallet exists. As SeekControl it lets the steps set the title and fade in the toolbar shadow as
 * they scroll.
 */
class CreateKasproWalletActivity : BaseActivity2(), SeekControl, GeneratedComponentManager<Any> {

    private var shadow: View? = null

    init {
        addOnContextAvailableListener { (application as BaseApplication).graph.fillBaseActivity2(this) }
    }

    /** The steps are screen fragments: they reach their fields and ViewModels through this screen's component. */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!setContentViewSafely(R.layout.activity_create_kaspro_wallet)) return
        val bar = findViewById<Toolbar>(R.id.create_wallet_toolbar)
        setSupportActionBar(bar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        bar.setNavigationOnClickListener { onBackPressed() }
        shadow = findViewById(R.id.create_wallet_toolbar_shadow)
        // The wallet shows account data: no screenshots.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun setVisible(visibility: Boolean) {
        if (visibility) supportActionBar?.show() else supportActionBar?.hide()
    }

    override fun setProgress(progress: Float) {
        shadow?.alpha = progress
    }

    override fun setText(text: CharSequence?) {
        supportActionBar?.title = text
    }

    /** The scroll distance over which the steps fade the shadow in: the toolbar's height. */
    override fun getProgress(): Int = findViewById<View>(R.id.create_wallet_toolbar)?.measuredHeight ?: 0

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, CreateKasproWalletActivity::class.java)

        fun createIntent(context: Context): Intent = newIntent(context)
    }
}
