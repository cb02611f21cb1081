/*
 * Repeats an offer-notification sound every 10 seconds, driven by intents from the companion's
 * start and stop. onStartCommand picks the case, a Handler posts repeatRunnable, and replayTick
 * plays currentSample and reposts itself. The repeating stops once currentSample is cleared or the
 * callback is removed. currentSample lives in the companion, so every instance in the process
 * shares it, and each stop path clears it.
 */
package com.priravik.priravik.feature.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import utils.OfferNotifier

class PlaySoundService : BaseService() {
    /**
     * Null until onCreate; the ?. calls make every removal a no-op before then.
     */
    private var handler: Handler? = null
    private var repeatRunnable: Runnable? = null

    private fun stopSoundAndService() {
        currentSample = null
        repeatRunnable?.let { handler?.removeCallbacks(it) }
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        handler = Handler()
        val service = this
        // Built once so that the same Runnable instance is both posted and removed, since
        // removeCallbacks only matches that instance.
        repeatRunnable = Runnable { replayTick(service) }
    }

    override fun onDestroy() {
        currentSample = null
        repeatRunnable?.let { handler?.removeCallbacks(it) }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val startPlay = intent.getBooleanExtra("startPlay", false)
            val stopPlay = intent.getBooleanExtra("stopPlay", false)
            val serializableExtra = intent.getSerializableExtra("extraSoundType")

            val sample = serializableExtra as? OfferNotifier.NotificationType

            // While the sound manager's type is DRIVER_WAIT, every intent, including stop, just
            // ends the service without stopping that sound.
            val isBackgroundRing = soundManager.currentType() == OfferNotifier.NotificationType.DRIVER_WAIT
            if (!isBackgroundRing) {
                if (startPlay) {
                    if (sample != null) {
                        // A repeated start with the same sample changes nothing and keeps the
                        // running timer. A new sample cancels the pending tick first, so only one
                        // chain runs. The first play comes after 10000 ms, not at once.
                        if (currentSample != sample) {
                            repeatRunnable?.let { handler?.removeCallbacks(it) }
                            currentSample = sample
                            repeatRunnable?.let { handler?.postDelayed(it, 10000) }
                        }
                    } else {
                        stopSoundAndService()
                    }
                } else if (stopPlay) {
                    repeatRunnable?.let { handler?.removeCallbacks(it) }
                    // Only this path stops a sound that is already playing.
                    soundManager.stop()
                    stopSoundAndService()
                } else {
                    stopSoundAndService()
                }
            } else {
                stopSoundAndService()
            }
        } else {
            stopSoundAndService()
        }

        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    companion object {
        private var currentSample: OfferNotifier.NotificationType? = null

        fun start(context: Context, sample: OfferNotifier.NotificationType) {
            val intent = Intent(context, PlaySoundService::class.java)
            intent.putExtra("startPlay", true)
            intent.putExtra("extraSoundType", sample)
            // Any exception from startService is discarded.
            runCatching { context.startService(intent) }
        }

        fun stop(context: Context) {
            val intent = Intent(context, PlaySoundService::class.java)
            intent.putExtra("stopPlay", true)
            runCatching { context.startService(intent) }
        }

        // Plays the current sample again and schedules the next repeat in 10 seconds.
        private fun replayTick(service: PlaySoundService) {
            val sample = currentSample ?: return
            service.soundManager.play(sample)
            service.repeatRunnable?.let { service.handler?.postDelayed(it, 10000) }
        }
    }

    /**
     * Must be assigned before onStartCommand or replayTick read it, or access throws.
     */
    lateinit var soundManager: OfferNotifier
}
