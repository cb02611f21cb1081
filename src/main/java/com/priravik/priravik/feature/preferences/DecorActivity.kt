/*
 * Lets the user pick the launcher icon from radio buttons, one per AppIcon entry. A pick goes to
 * the tracker and the icon manager, and it marks that a restart was requested. That flag survives
 * recreation through the saved state. It is returned to the caller under "restart_activity" when
 * the screen is left by back or by the up arrow.
 */
package com.priravik.priravik.feature.preferences

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import app.analytics.AppIconTracker
import com.priravik.base.R
import preferences.AppPreferences

/**
 * The launcher icon ("decor") choice: one row per [AppIcon]; picking one reports it, brings the
 * launcher icon in step and asks the caller to restart.
 */
class DecorActivity : HiltDecorActivity() {

    lateinit var appIconTracker: AppIconTracker
    lateinit var appIconManager: AppIconManager
    lateinit var appPreferences: AppPreferences

    private var restartRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When setContentViewSafely reports false the rest of the setup is skipped, so no views
        // are looked up.
        if (!setContentViewSafely(R.layout.activity_decor)) return
        // Restores a pick made before recreation, so the result still asks for a restart; a fresh
        // start begins with false.
        restartRequested = savedInstanceState?.getBoolean("restart_activity") ?: false

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.decor_title)

        val list = findViewById<LinearLayout>(R.id.llIcons)
        AppIcon.values().forEachIndexed { index, icon ->
            list.addView(RadioButton(this).apply {
                // Every row gets the same label text, whichever icon it stands for.
                text = getString(R.string.decor_icon_main)
                // The build has the main icon only, so it is the one in use.
                isChecked = index == 0
                setOnClickListener { onIconSelected(icon) }
            })
        }
    }

    private fun onIconSelected(icon: AppIcon) {
        appIconTracker.changeAppIcon(icon)
        appIconManager.updateIcon(this)
        // The flag is only ever set, never cleared, so tapping the already checked icon still asks
        // for a restart.
        restartRequested = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restart_activity", restartRequested)
    }

    override fun onBackPressed() {
        // The result is always RESULT_OK; the caller reads the extra to learn whether to restart.
        // The default back handling is not called; finish ends the screen.
        setResult(Activity.RESULT_OK, Intent().putExtra("restart_activity", restartRequested))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up goes the same way as back, so the restart flag is returned either way.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, DecorActivity::class.java)
    }
}
