// Stands in for Google Pay's AutoResolveHelper (play-services-wallet, not served): Google Pay is not available here,
// so a payment task fails and the activity gets RESULT_ERROR with a status for the request code.
package com.google.android.gms.wallet

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
    const val RESULT_ERROR = 1
    private const val EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status"

    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener { done ->
            if (done.isSuccessful) return@addOnCompleteListener
            val data = Intent().putExtra(EXTRA_STATUS, Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available"))
            runCatching {
                activity.createPendingResult(requestCode, Intent(), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                    .send(activity, RESULT_ERROR, data)
            }
        }
    }

    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra(EXTRA_STATUS)
}
