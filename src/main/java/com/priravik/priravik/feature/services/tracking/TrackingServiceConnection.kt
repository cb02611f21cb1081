/*
 * Uses a one-shot binding to reach TrackingService and move it to the foreground. The connection
 * unbinds itself right after connecting.
 */
package com.priravik.priravik.feature.services.tracking

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

class TrackingServiceConnection(private val context: Context) : ServiceConnection {

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        (service as? TrackingService.TrackingBinder)?.getService()
            ?.startAsForeground()

        // The context that bound this connection must be the same one it was built with. If it is
        // not, unbinding fails.
        context.unbindService(this)
    }

}
