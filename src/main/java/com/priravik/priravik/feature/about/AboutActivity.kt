package com.priravik.priravik.feature.about

import android.os.Bundle
import app.binding.ProfileBinding
import app.di.BaseApplication
import app.di.fillBaseActivity2
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/** Hosts [AboutContentFragment] (version, about text, links, legal information). */
class AboutActivity : BaseActivity2(), GeneratedComponentManager<Any> {

    // The content fragment is injected through this activity's component
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    init {
        // Filled before BaseActivity's onCreate reads them, as the Hilt bases do
        addOnContextAvailableListener { (application as BaseApplication).graph.fillBaseActivity2(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host layout: toolbar above one fragment container
        val binding = ProfileBinding.inflate(layoutInflater)
        if (!setContentViewSafely(binding.root)) return
        setSupportActionBar(binding.toolbar.toolbar)

        // A restored activity keeps its restored fragment
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, AboutContentFragment())
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
