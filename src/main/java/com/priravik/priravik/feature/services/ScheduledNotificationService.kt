/*
 * Handles a scheduled job by parsing the push-message JSON in its extras into a PushMessage with
 * Gson and broadcasting it to ScheduledNotificationReceiver. The job finishes at once and is not
 * rescheduled.
 */
package com.priravik.priravik.feature.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import com.google.gson.Gson
import com.priravik.priravik.struct.PushMessage

class ScheduledNotificationService : JobService() {

    override fun onStartJob(jobParameters: JobParameters?): Boolean {

        try {
            val context = applicationContext
            val intent = Intent(this, com.priravik.priravik.feature.receivers.ScheduledNotificationReceiver::class.java)
            val json = jobParameters?.extras?.getString("extraPushMessageJson")
            // Missing or malformed JSON gives a null extra, but the broadcast is still sent.
            val pushMessage = kotlin.runCatching { Gson().fromJson(json, PushMessage::class.java) }
            intent.putExtra("extraPushMessage", pushMessage.getOrNull())
            context.sendBroadcast(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        jobFinished(jobParameters, false)
        return false
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        return false
    }

    companion object {
    }
}
