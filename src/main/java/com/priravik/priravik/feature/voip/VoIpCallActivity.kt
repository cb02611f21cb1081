/*
 * Shows the full-screen VoIP call UI over the lock screen and drives it from the call state
 * reported by a bound call service. onStart binds serviceConnection, and its connect callback
 * calls updateCallState, which picks the connecting, incoming or in-call layout and registers
 * callListener for later changes. Incoming calls are answered or rejected by dragging buttonAccept
 * or buttonReject, and answering needs RECORD_AUDIO first. A 7-second main-looper timeout tears
 * the screen down and hangs up if the expected state is not reached. onStop cancels that timeout
 * and unbinds, and the leaving flag decides whether the service's isForeground is cleared.
 */
package com.priravik.priravik.feature.voip

import android.Manifest
import android.app.ActivityOptions
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.priravik.base.R
import com.priravik.tools.HandlerExtension

import app.dialog.AlertDialogFragment

import keyboard.KeyboardUtils

import kc.LocationPermissionHelper
import utils.PendingIntentFlags
import utils.ThreadUtils

import kotlin.math.abs

import app.binding.ActivityVoipCallBinding

import app.ui.FontManager

import xc.CallListenerAdapter
import xc.CallServiceConnection
import xc.CallStateMapper

class VoIpCallActivity :
        VoIpCallBaseActivity(),
        AlertDialogFragment.Listener,
        DtmfDialpad.DtmfDialpadListener,
        CallDialogs.CallDialogListener {

    /**
     * Inflated in onCreate; onCreate returns before this when VoIpCallService.instance is null, so
     * the binding is only set once a service instance existed at creation.
     */
    private lateinit var binding: ActivityVoipCallBinding
    private lateinit var audioManager: AudioManager
    /**
     * Holds the Handler of the one pending timeout, or null; each schedule creates a new Handler,
     * so clearing it drops only that timeout.
     */
    private var timeoutHandler: Handler? = null
    /**
     * Set on the paths that close the screen on purpose (service loss, timeout, endCall), so
     * onStop leaves VoIpCallService.isForeground untouched for them.
     */
    private var leaving = false
    private var initialized = false

    private val serviceConnection =
            object : CallServiceConnection() {
                // The call state is only read once the connection reports it is bound; otherwise
                // the screen waits for later callbacks.
                override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
                    super.onServiceConnected(name, binder)
                    if (isBound) updateCallState()
                }

                // Losing the service, getting a null binding or hitting a bind error all end the
                // screen the same way, marking it as leaving before finishing.
                override fun onServiceDisconnected(name: ComponentName?) {
                    super.onServiceDisconnected(name)
                    leaving = true
                    finishWithFade()
                }

                override fun onNullBinding(name: ComponentName?) {
                    leaving = true
                    finishWithFade()
                }

                override fun onError(error: Throwable) {
                    leaving = true
                    finishWithFade()
                }
            }

    /**
     * Measures v and compares its left edge x and right edge x + measuredWidth with a reference x:
     * 0 for buttonReject and the display width for buttonAccept. It is true only while the button
     * straddles that edge. On a 1080-pixel display, accept at x 1000 with width 160 gives 1000 <
     * 1080 and 1160 > 1080, so true.
     */
    private fun isOverlappingButton(v: View): Boolean {
        val animLocation = IntArray(2)
        val buttonLocation = IntArray(2)
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        v.getLocationOnScreen(animLocation)
        val width = if (v == binding.buttonReject) 0 else windowManager.defaultDisplay.width
        buttonLocation[0] = width
        buttonLocation[1] = animLocation[1]
        return animLocation[0] < buttonLocation[0] &&
                animLocation[0] + v.measuredWidth > buttonLocation[0]
    }

    /**
     * The isFinishing guard keeps finish and the fade-out transition from running twice when
     * several teardown paths fire together.
     */
    private fun finishWithFade() {
        if (!isFinishing) {
            finish()
            overridePendingTransition(0, android.R.anim.fade_out)
        }
    }

    /**
     * One listener instance is shared by both incoming-call buttons, so startX and slideStarted
     * are shared between them too.
     */
    private val touchListener =
            object : View.OnTouchListener {
                private var startX = 0f
                private var slideStarted = false

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Either button pushed across its screen edge counts as a completed slide, and
                    // it fires the click for the touched view v.
                    if (isOverlappingButton(binding.buttonAccept) ||
                                    isOverlappingButton(binding.buttonReject)
                    ) {
                        // After slideStarted is set, later events are only consumed, so
                        // onButtonClick runs at most once for this listener.
                        if (!slideStarted) {
                            onButtonClick(v)
                        }
                        slideStarted = true
                        return true
                    }
                    // The detector's TapConsumer returns true on a single tap-up, so a plain tap
                    // on either button also counts as a click.
                    if (gestureDetector?.onTouchEvent(event) == true) {
                        if (!slideStarted) {
                            onButtonClick(v)
                        }
                        slideStarted = true
                        return true
                    }
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.rawX
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val addX = event.rawX - startX
                            // Reject may only be dragged left and accept only right; movement the
                            // other way is consumed without moving the view.
                            if (event.rawX > startX && v == binding.buttonReject) {
                                return true
                            }
                            if (event.rawX < startX && v == binding.buttonAccept) {
                                return true
                            }
                            // animate=true gives duration 0, so the button follows the finger with
                            // no lag.
                            animateSlide(v, addX, true)
                        }
                        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                            // Lifting or cancelling springs the button back to its rest position
                            // over 300 ms.
                            animateSlide(v, 0f, false)
                        }
                        else -> return false
                    }
                    return true
                }
            }

    /**
     * Accepting needs RECORD_AUDIO; without it the request is made with code 104, and
     * onRequestPermissionsResult accepts the call once it is granted.
     */
    private fun onButtonClick(view: View) {
        if (view == binding.buttonAccept) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        104
                )
            } else {
                acceptCall()
            }
        } else if (view == binding.buttonReject) {
            endCall(false)
        }
    }

    /**
     * micPermission 0 is stored when the user chose never to be asked again. The dialog then
     * offers the settings button and the settings message instead of a plain retry.
     */
    private fun showMicRationale() {
        if (isFinishing) return
        val btnOk =
                if (mPrefs.micPermission == 0) getString(R.string.settings)
                else getString(R.string.Ok)
        val message =
                if (mPrefs.micPermission == 0) getString(R.string.voip_mic_permission_settings)
                else getString(R.string.voip_mic_permission)
        val dialogFragment =
                AlertDialogFragment.Companion.newInstance(
                        this,
                        null,
                        null,
                        null,
                        message,
                        btnOk,
                        getString(R.string.Cancel),
                        null,
                        true,
                        0
                )
        // executePendingTransactions shows the dialog at once; fragment errors here are swallowed
        // so the call screen stays up.
        try {
            supportFragmentManager
                    .beginTransaction()
                    .add(dialogFragment, "MIC_RATIONALE_DIALOG")
                    .commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
        } catch (ignore: Throwable) {}
    }

    /**
     * Reads the controller's numeric state and matches the layout to it. Any state other than 4, 5
     * or 6 finishes the screen before a listener is registered.
     */
    private fun updateCallState() {
        val state = CallStateMapper.stateOf(serviceConnection.controller)
        when (state) {
            // connecting
            4 -> {
                binding.chronometer.visibility = View.GONE
                binding.progressConnecting.visibility = View.VISIBLE
                binding.layoutInCall.visibility = View.GONE
                binding.layoutIncoming.visibility = View.GONE
                // Connecting arms the timeout for state 6: if the call is not in progress 7 s
                // later, the screen tears down and hangs up.
                scheduleTimeout(6)
            }
            // call in progress
            6 -> {
                // A Chronometer shows elapsedRealtime minus base, so the timer counts from the
                // service's startTime, or from 0 when the instance is gone.
                binding.chronometer.base = VoIpCallService.instance?.startTime ?: 0L
                binding.chronometer.start()
                binding.chronometer.visibility = View.VISIBLE
                binding.progressConnecting.visibility = View.GONE
                binding.layoutIncoming.visibility = View.GONE
                binding.layoutInCall.visibility = View.VISIBLE
                // Syncs the mute and speaker buttons right away instead of waiting for the first
                // audio callback.
                callListener.onAudioStateChanged()
                cancelTimeout()
            }
            // incoming call
            5 -> {
                binding.chronometer.visibility = View.GONE
                binding.progressConnecting.visibility = View.GONE
                binding.layoutInCall.visibility = View.GONE
                binding.layoutIncoming.visibility = View.VISIBLE
            }
            else -> {
                finishWithFade()
                return
            }
        }
        try {
            // Registration happens after every handled state; if it throws, the screen closes,
            // since it would get no more updates.
            serviceConnection.controller?.addListener(callListener)
        } catch (e: Throwable) {
            finishWithFade()
        }
    }

    /**
     * Each callback hands its UI work to HandlerExtension.post and does none of it in the callback
     * itself.
     */
    private val callListener =
            object : CallListenerAdapter() {
                override fun onAudioStateChanged() {
                    HandlerExtension.post { updateAudioUi() }
                }

                override fun onConnected() {
                    HandlerExtension.post { showActiveUi() }
                }

                override fun onDisconnected() {
                    HandlerExtension.post { onCallEndedUi() }
                }

                private fun updateAudioUi() {
                    binding.buttonMute.isSelected = audioManager.isMicrophoneMute
                    // During an active call the speaker button shows the current route in order of
                    // precedence: Bluetooth SCO, then speakerphone, then earpiece (unselected).
                    // Otherwise it is a plain speakerphone on/off indicator.
                    if (VoIpCallService.instance?.isActive == true) {
                        if (audioManager.isBluetoothScoOn) {
                            binding.buttonSpeaker.setImageResource(R.drawable.ic_bluetooth)
                            binding.buttonSpeaker.isSelected = true
                        } else if (audioManager.isSpeakerphoneOn) {
                            binding.buttonSpeaker.setImageResource(R.drawable.ic_speaker)
                            binding.buttonSpeaker.isSelected = true
                        } else {
                            binding.buttonSpeaker.setImageResource(R.drawable.ic_phone_in_talk)
                            binding.buttonSpeaker.isSelected = false
                        }
                    } else {
                        binding.buttonSpeaker.setImageResource(R.drawable.ic_speaker)
                        binding.buttonSpeaker.isSelected = audioManager.isSpeakerphoneOn
                    }
                }

                private fun onCallEndedUi() {
                    cancelTimeout()
                    binding.chronometer.stop()
                    finishWithFade()
                }

                // Also cancels the accept or connect timeout, since the call has reached the
                // connected state it was waiting for.
                private fun showActiveUi() {
                    cancelTimeout()
                    KeyboardUtils.hide(binding.container)
                    binding.chronometer.visibility = View.VISIBLE
                    binding.layoutInCall.visibility = View.VISIBLE
                    binding.layoutIncoming.visibility = View.GONE
                    binding.progressConnecting.visibility = View.GONE
                    binding.chronometer.base = VoIpCallService.instance?.startTime ?: 0L
                    binding.chronometer.start()
                }
            }

    private fun acceptCall() {
        // Armed before accept so the 7-second limit also covers an accept that never reaches state
        // 6.
        scheduleTimeout(6)
        KeyboardUtils.hide(binding.container)
        binding.layoutIncoming.visibility = View.GONE
        binding.progressConnecting.visibility = View.VISIBLE
        try {
            serviceConnection.controller?.accept()
        } catch (ignore: Throwable) {}
    }

    private fun animateSlide(view: View, x: Float, animate: Boolean) {
        val duration = if (animate) 0 else 300
        // The scale grows with drag distance relative to display width: a 270-pixel drag on a
        // 1080-pixel display gives 1 + 0.25 = 1.25.
        val scale = 1f + abs(x / windowManager.defaultDisplay.width)
        ViewCompat.animate(view)
                .translationX(x)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration.toLong())
                .start()
    }

    /**
     * ensureState null tears down unconditionally; otherwise teardown happens only if the state
     * read when the delay fires differs from ensureState. The delay is always 7000 ms.
     */
    private fun scheduleTimeout(ensureState: Int?) {
        // Replaces any earlier timeout, so at most one is pending.
        cancelTimeout()
        timeoutHandler =
                Handler(Looper.getMainLooper()).apply {
                    postDelayed(
                            {
                                val state = CallStateMapper.stateOf(serviceConnection.controller)
                                if (ensureState == null || state != ensureState) {
                                    try {
                                        serviceConnection.controller?.removeListener(callListener)
                                    } catch (ignore: Throwable) {}

                                    serviceConnection.unbind(this@VoIpCallActivity)
                                    binding.chronometer.stop()
                                    // Disables every call button so no tap can reach the
                                    // controller while the activity finishes.
                                    binding.buttonAccept.isEnabled = false
                                    binding.buttonReject.isEnabled = false
                                    binding.buttonHangUp.isEnabled = false
                                    if (!isFinishing) {
                                        leaving = true
                                        finishWithFade()
                                    }
                                    try {
                                        serviceConnection.controller?.hangUp()
                                    } catch (ignore: Throwable) {}
                                }
                            },
                            7000L
                    )
                }
    }

    private fun cancelTimeout() {
        // A null token removes every callback and message posted to this Handler, which holds only
        // the timeout Runnable.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler = null
    }

    /**
     * With immediately false, this does nothing unless the service instance exists and reports
     * isEnded == false. A hang-up tap after the call ended, or with the service gone, is ignored;
     * immediately true always proceeds.
     */
    private fun endCall(immediately: Boolean) {
        if (!immediately && VoIpCallService.instance?.isEnded != false) return
        leaving = true
        binding.chronometer.stop()
        KeyboardUtils.hide(binding.container)
        binding.layoutInCall.visibility = View.GONE
        binding.layoutIncoming.visibility = View.GONE
        binding.progressConnecting.visibility = View.VISIBLE
        try {
            serviceConnection.controller?.hangUp()
        } catch (ignore: Throwable) {}
        finishWithFade()
    }

    private var gestureDetector: GestureDetector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a running service there is no call to show, so the activity closes before
        // building any UI.
        if (VoIpCallService.instance == null) {
            finish()
            return
        }
        try {
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Show the call screen over the lock screen and turn the screen on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            } else {
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                        .requestDismissKeyguard(this, null)
            } else {
                window?.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            binding = ActivityVoipCallBinding.inflate(layoutInflater)
            val contentView = binding.root
            // When the content view cannot be set, onCreate returns here without binding listeners
            // or creating the gesture detector.
            if (!setContentViewSafely(contentView)) return
            bindListeners()
            setRefreshOnStart(false)
            setReady(false)
            initialized = true
            // A denied microphone permission is flagged up front, before the user tries to accept.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                            PackageManager.PERMISSION_DENIED
            )
                    showMicRationale()
        } catch (exc: Exception) {
            initialized = false
            try {
                serviceConnection.controller?.hangUp()
            } catch (ignore: Throwable) {}
            finish()
        }
        // Until this runs gestureDetector is null, and the touch listener's safe call then skips
        // tap detection.
        gestureDetector = GestureDetector(this, TapConsumer())
    }

    private class TapConsumer : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP in createPendingIntent sends repeat launches here to the running
     * instance. An EXTRA_MUTE extra sets the microphone mute and the mute button to match.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        if (intent.hasExtra("EXTRA_MUTE")) {
            val muteIsSet = intent.getBooleanExtra("EXTRA_MUTE", false)
            audioManager.setMicrophoneMute(muteIsSet)
            binding.buttonMute.isSelected = muteIsSet
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            104 -> {
                // getOrNull treats an empty result, as when the request is interrupted, as a
                // denial instead of throwing.
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    mPrefs.micPermission = -1
                    acceptCall()
                    return
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.RECORD_AUDIO
                        )
                ) {
                    // "Never ask again" was set
                    mPrefs.micPermission = 0
                } else {
                    mPrefs.micPermission = -1
                }
                // Every denial shows the rationale again, and the stored micPermission decides its
                // wording and button action.
                showMicRationale()
            }
        }
    }

    override fun onBackPressed() {
        // Do not finish activity on back press
    }

    override fun onStart() {
        super.onStart()
        // The service can end between onCreate and onStart, and then the screen closes instead of
        // binding.
        if (VoIpCallService.instance == null) {
            finishWithFade()
            return
        }
        VoIpCallService.instance?.isForeground = true
        hideSystemUi()
        serviceConnection.bind(this)
    }

    private fun hideSystemUi() {
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // The immersive flags are ORed into the current visibility, so flags already set stay
            // on.
            window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } catch (ignore: Throwable) {
        }
    }

    private fun bindListeners() {
        binding.buttonAccept.setOnTouchListener(touchListener)
        binding.buttonReject.setOnTouchListener(touchListener)
        // Hang-up goes through the isEnded guard in endCall, so it only acts on a live call.
        binding.buttonHangUp.setOnClickListener { endCall(false) }
        binding.buttonMute.setOnClickListener {
            // Mute toggles only while the service exists and reports the call as not ended;
            // otherwise the tap does nothing.
            if (VoIpCallService.instance?.isEnded == false) {
                val isMuted = !audioManager.isMicrophoneMute
                audioManager.isMicrophoneMute = isMuted
                it.isSelected = isMuted
            }
        }
        binding.buttonSpeaker.setOnClickListener {
            if (VoIpCallService.instance?.isEnded == false) {
                // During an active call the speaker button opens CallDialogs instead of toggling
                // speakerphone directly.
                if (!isFinishing && VoIpCallService.instance?.isActive == true) {
                    CallDialogs.show(supportFragmentManager)
                    return@setOnClickListener
                }
                val isSpeakerOn = !audioManager.isSpeakerphoneOn
                audioManager.isSpeakerphoneOn = isSpeakerOn
                it.isSelected = isSpeakerOn
            }
        }
        binding.buttonDialpad.setOnClickListener {
            if (!isFinishing) {
                try {
                    // The tag check keeps repeated taps from stacking more than one dialpad.
                    if (supportFragmentManager.findFragmentByTag("DTMF_DIALPAD") == null) {
                        supportFragmentManager
                                .beginTransaction()
                                .add(
                                        DtmfDialpad.newInstance(),
                                        "DTMF_DIALPAD"
                                )
                                .commitAllowingStateLoss()
                        supportFragmentManager.executePendingTransactions()
                    }
                } catch (ignore: Throwable) {}
            }
        }
        FontManager.setRegular(binding.textTitle, binding.chronometer)
        ThreadUtils.prepare(binding.headerView)
    }

    override fun onStop() {
        // Stopping cancels any pending timeout, so a backgrounded screen is never torn down by it.
        cancelTimeout()
        serviceConnection.unbind(this)
        if (!leaving) VoIpCallService.instance?.isForeground = false
        super.onStop()
    }

    override fun sendDtmf(digits: String) {
        try {
            serviceConnection.controller?.sendDtmf(digits)
        } catch (ignore: Throwable) {}
    }

    /**
     * Cancelling or declining the dialog ends the call with immediately true, bypassing endCall's
     * isEnded check.
     */
    override fun onCancelled(requestCode: Int) {
        endCall(true)
    }

    /**
     * Opens this app's system settings page, kept out of history and recents, then ends the call.
     */
    override fun onPositiveClick(requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
        endCall(true)
    }

    override fun onDismissed(requestCode: Int) {}

    /**
     * After a never-ask-again denial, a new request could not show the system prompt, so settings
     * are opened instead.
     */
    override fun onDefaultClick(requestCode: Int) {
        if (mPrefs.micPermission == 0) {
            LocationPermissionHelper.openSettings(this)
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    104
            )
        }
    }

    override fun onNegativeClick(requestCode: Int) {
        endCall(true)
    }

    override fun onCallRejected() {
        try {
            serviceConnection.controller?.reject()
        } catch (ignore: Throwable) {}
    }

    companion object {
        /**
         * The intent targets this activity and is reordered to the front. Request code 0 with
         * FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and replaces its extras
         * with args. The options bundle makes the launch fade in and out.
         */
        fun createPendingIntent(context: Context, args: Bundle?): PendingIntent {
            val intent =
                    Intent(context, VoIpCallActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        if (args != null) putExtras(args)
                    }
            val optionsBundle =
                    ActivityOptions.makeCustomAnimation(
                                    context,
                                    android.R.anim.fade_in,
                                    android.R.anim.fade_out
                            )
                            .toBundle()
            return PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.getImmutableFlag(),
                    optionsBundle
            )
        }
    }
}
