/*
 * Offers a single audio-route dialog for the call screen. show adds it only once, under a fixed
 * tag. Each of its three rows calls route, which switches the Bluetooth SCO link and the
 * speakerphone on AudioManager. route then tells the running call service about the new setup and
 * closes the dialog.
 */
package com.priravik.priravik.feature.voip

import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.VoipAudioRouteBinding

/** The call screen's dialogs: the audio route during a call (earpiece, speaker, bluetooth). */
object CallDialogs {

    interface CallDialogListener {
        fun onCallRejected()
    }

    fun show(fragmentManager: FragmentManager) {
        // The tag check stops a second copy from stacking when show is called again while one is
        // open.
        if (fragmentManager.findFragmentByTag("AUDIO_ROUTE") == null) AudioRouteDialog().show(fragmentManager, "AUDIO_ROUTE")
    }

    class AudioRouteDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val binding = VoipAudioRouteBinding.inflate(layoutInflater, null, false)
            val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            binding.earpieceRoute.setOnClickListener { route(audioManager, speaker = false, bluetooth = false) }
            binding.speakerRoute.setOnClickListener { route(audioManager, speaker = true, bluetooth = false) }
            binding.bluetoothRoute.setOnClickListener { route(audioManager, speaker = false, bluetooth = true) }
            return AlertDialog.Builder(requireContext()).setView(binding.root).create()
        }

        private fun route(audioManager: AudioManager, speaker: Boolean, bluetooth: Boolean) {
            // Choosing speaker, for example, stops SCO, clears the SCO flag and turns on the
            // speakerphone.
            if (bluetooth) audioManager.startBluetoothSco() else audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = bluetooth
            audioManager.isSpeakerphoneOn = speaker
            // If no call service instance exists, nobody is notified.
            VoIpCallService.instance?.notifyAudioConfig()
            // Unlike dismiss(), this does not throw when the state has already been saved.
            dismissAllowingStateLoss()
        }
    }
}
