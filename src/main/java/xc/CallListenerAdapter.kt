package xc

/** What VoIpCallService tells a call screen about the call; open, so a listener overrides what it needs. */
open class CallListenerAdapter {
    open fun onAudioStateChanged() {}
    open fun onConnected() {}
    open fun onDisconnected() {}
}
