package com.priravik.priravik.feature.chat

import app.di.BaseApplication
import app.di.fillBaseActivity2
import com.google.android.material.snackbar.Snackbar
import com.priravik.priravik.feature.core.BaseActivity2

/**
 * The chat screen's base: fills the screen's objects from the container once a context exists
 * (as the Hilt-style bases do), keeps call data in [storage], and turns the button of a message
 * dialog into [onResultReceived] with the dialog's id.
 */
abstract class ChatBaseActivity : BaseActivity2() {

    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    private fun inject() {
        if (injected) return
        injected = true
        val graph = (applicationContext as BaseApplication).graph
        graph.fillBaseActivity2(this)
        (this as? ChatActivity)?.viewModelFactory = ChatViewModelCreator(graph)
    }

    /** Data kept for a pending action (e.g. the contact to call once a dialog is confirmed). */
    val storage get() = memoryCache

    /** A dialog button confirmed the dialog with this id. */
    open fun onResultReceived(result: Int) {}

    /** A message with one button; the button reports [RESULT_DIALOG] to [onResultReceived]. */
    fun showMessageDialog(title: String?, message: String?, cancelable: Boolean, positive: String?) =
        showMessageDialog(title, message, cancelable, positive, null, null, RESULT_DIALOG)

    override fun onPositiveClick(listenerId: Int) {
        super.onPositiveClick(listenerId)
        onResultReceived(listenerId)
    }

    @JvmName("setProgressBarView") fun setProgressBar(view: android.view.View?) = setProgressView(view)

    fun showSnack(message: String?, duration: Int, action: ((android.view.View) -> Unit)? = null): Snackbar? =
        showSnackbar(message, duration)?.also { snackbar -> action?.let { snackbar.setAction(android.R.string.ok, it) } }

    /** The chat takes messages while the screen is alive. */
    fun isChatActive(): Boolean = isAlive

    open fun setupSendButton() {}

    companion object {
        const val RESULT_DIALOG = 4
    }
}
