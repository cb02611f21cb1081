/*
 * Keeps one binding to VoIpCallService. bind() asks only once until unbind() is called, and a
 * binder that is a VoIpCallService.Controller becomes controller until disconnect or unbind.
 */
package xc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.priravik.priravik.feature.voip.VoIpCallService

/** A binding to VoIpCallService: controller is its call's controller while bound; a failed bind comes to onError. */
open class CallServiceConnection : ServiceConnection {

    var controller: VoIpCallService.Controller? = null
        private set
    val isBound: Boolean
        get() = controller != null
    private var requested = false

    fun bind(context: Context) {
        // requested stays false after a refused or throwing bind, so a later bind() tries again.
        if (requested) return
        try {
            requested = context.bindService(Intent(context, VoIpCallService::class.java), this, Context.BIND_AUTO_CREATE)
            if (!requested) {
                // Android expects unbindService even when bindService returns false.
                runCatching { context.unbindService(this) }
                onError(IllegalStateException("VoIpCallService is not available"))
            }
        } catch (e: Throwable) {
            onError(e)
        }
    }

    fun unbind(context: Context) {
        // Cleared first, so isBound is false even when no bind was requested.
        controller = null
        if (!requested) return
        requested = false
        runCatching { context.unbindService(this) }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        // A binder of another type leaves controller null and isBound false.
        controller = binder as? VoIpCallService.Controller
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        controller = null
    }

    open fun onError(error: Throwable) {}
}
