package com.priravik.priravik.utils.applinks

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Takes the server hosts a push (ADD_HOST) sends: they become the app's available hosts, tried from the
 * next request on. It shows nothing and closes at once.
 */
class HostsActivity : HostsBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringArrayListExtra(EXTRA_HOSTS)?.let { hostManager.setAvailableHosts(it.toSet()) }
        finish()
    }

    companion object {
        private const val EXTRA_HOSTS = "extraHosts"

        /** Opens the screen (from the push service: in a task); a [hidden] one stays out of the recent tasks. */
        fun start(context: Context, hosts: ArrayList<String>, hidden: Boolean) {
            val intent = Intent(context, HostsActivity::class.java)
                .putStringArrayListExtra(EXTRA_HOSTS, hosts)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (hidden) intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }
    }
}
