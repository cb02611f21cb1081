package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.core.BaseViewFragment

/**
 * The base of the screens' fragments: once the view exists it sets up the views, then their
 * listeners; messages are shown as snackbars over the fragment's view.
 */
abstract class BaseSnackFragment : BaseViewFragment(), AlertDialogFragment.Listener {

    override fun onPause() {
        super.onPause()
        onPause2()
    }

    /** Called after each onPause. */
    open fun onPause2() {}

    /** The fragment is added, not being removed, and its host is alive. */
    fun isActive(): Boolean = isAdded && !isRemoving && activity?.isFinishing == false

    fun isViewActive(): Boolean = isActive() && view != null

    fun isReady(): Boolean = isViewActive() && isStarted()

    fun isFragmentActive(): Boolean = isActive()

    fun isViewCreated(): Boolean = view != null

    fun isViewReady(): Boolean = isViewActive()

    /** Fills the views from the current state; the screens call it when their data changes. */
    open fun display() {}

    open fun getContextOrActivity(): Context? = context ?: activity

    fun showToast(message: String?, duration: Int) {
        getContextOrActivity()?.let { Toast.makeText(it, message, duration).show() }
    }

    /** Hooks the host screen calls: its menu tab opened, a reload asked for. */
    open fun onMenuOpened() {}

    open fun onReload() {}

    /** Login callbacks: the end of an authorization comes as onAutoLogin, a failed one as onFailure, then onError. */
    override fun onCleared() = onAutoLogin()

    override fun onException(e: Exception?) {
        super.onException(e)
        onFailure(e)
    }

    open fun onFailure(e: Exception?) = onError(e)

    open fun onAutoLogin() {}

    open fun onSendCodeTypeSelected(index: Int) {}

    // Dialog buttons by id: positive -> onDialogResult, negative -> onDialogNegative, cancel -> onDialogCancel.

    open fun onDialogResult(requestCode: Int) {}

    open fun onDialogNegative(requestCode: Int) {}

    open fun onDialogCancel(requestCode: Int) {}

    override fun onPositiveClick(listenerId: Int) = onDialogResult(listenerId)

    override fun onNegativeClick(listenerId: Int) = onDialogNegative(listenerId)

    override fun onCancelled(listenerId: Int) = onDialogCancel(listenerId)

    override fun onDefaultClick(listenerId: Int) {}

    override fun onDismissed(listenerId: Int) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setViewListeners()
    }

    protected open fun initViews() {}

    protected open fun setViewListeners() {}

    open fun onError(e: Exception?) {}

    open fun makeSnackbar(message: String, duration: Int): Snackbar =
        Snackbar.make(requireView(), message, duration)

    open fun showSnackbar(message: String?, errorDuration: Int): Snackbar? {
        if (message.isNullOrEmpty() || view == null) return null
        return makeSnackbar(message, errorDuration)?.also { it.show() }
    }

    fun showMessage(message: String?, duration: Int = Snackbar.LENGTH_LONG) {
        showSnackbar(message, duration)
    }

    fun showSnackWithAction(message: String, action: String, onClick: (View?) -> Unit, duration: Int = Snackbar.LENGTH_LONG): Snackbar? =
        makeSnackbar(message, duration)?.setAction(action, onClick)?.also { it.show() }

    // Dialogs: one at a time, under BaseActivity2's dialog tag; the listener hears the buttons by id.

    fun showDialog(listener: AlertDialogFragment.Listener?, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
                   positive: String?, negative: String?, neutral: String?, id: Int) {
        if (!isAdded || parentFragmentManager.isStateSaved) return
        hideDialog()
        AlertDialogFragment.newInstance(listener, null, null, title, message, positive, negative, neutral, cancelable, id)
            .show(parentFragmentManager, BaseActivity2.dialogTag)
    }

    fun showConfirmDialog(listener: AlertDialogFragment.Listener?, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
                          positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(listener, title, message, cancelable, positive, negative, neutral, id)

    fun showMessageDialog(listener: AlertDialogFragment.Listener?, message: CharSequence?, cancelable: Boolean,
                          positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(listener, null, message, cancelable, positive, negative, neutral, id)

    /** The fragment itself listens, when it is an AlertDialogFragment.Listener. */
    fun showMessageDialog(message: CharSequence?, cancelable: Boolean, positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(this as? AlertDialogFragment.Listener, null, message, cancelable, positive, negative, neutral, id)

    /** A message with one OK button, which reports onDefaultClick(id). */
    fun showAlertDialog(listener: AlertDialogFragment.Listener?, message: String?, id: Int) =
        showDialog(listener, null, message, true, null, null, null, id)

    /** Hooks for screens: their data changed; an item of dialog [dialogId] was picked. */
    open fun onDataChanged() {}

    open fun onSelected(dialogId: Int) {}

    /** A result the screen has no view for: nothing is shown. */
    open fun handle() {}

    /** Before the screen closes: the soft keyboard goes away. */
    open fun prepareForClose() {
        val view = activity?.currentFocus ?: view ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideDialog() {
        if (!isAdded) return
        (parentFragmentManager.findFragmentByTag(BaseActivity2.dialogTag) as? AlertDialogFragment)?.dismissAllowingStateLoss()
    }
}
