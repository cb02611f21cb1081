package app.dialog

import android.os.Bundle
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.core.BaseViewFragment

/**
 * The base of the screens' fragments: once the view exists it sets up the views, then their
 * listeners; messages are shown as snackbars over the fragment's view.
 */
abstract class BaseSnackFragment : BaseViewFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setViewListeners()
    }

    protected open fun initViews() {}

    protected open fun setViewListeners() {}

    open fun onError(e: Exception?) {
        onException(e)
    }

    open fun makeSnackbar(message: String, duration: Int): Snackbar? =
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

    fun showDialog(listener: AlertDialogFragment.Listener?, title: String?, message: String?, cancelable: Boolean,
                   positive: String?, negative: String?, neutral: String?, id: Int) {
        if (!isAdded || parentFragmentManager.isStateSaved) return
        hideDialog()
        AlertDialogFragment.newInstance(listener, null, null, title, message, positive, negative, neutral, cancelable, id)
            .show(parentFragmentManager, BaseActivity2.dialogTag)
    }

    fun showConfirmDialog(listener: AlertDialogFragment.Listener?, title: String?, message: String?, cancelable: Boolean,
                          positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(listener, title, message, cancelable, positive, negative, neutral, id)

    fun showMessageDialog(listener: AlertDialogFragment.Listener?, message: String?, cancelable: Boolean,
                          positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(listener, null, message, cancelable, positive, negative, neutral, id)

    /** The fragment itself listens, when it is an AlertDialogFragment.Listener. */
    fun showMessageDialog(message: String?, cancelable: Boolean, positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(this as? AlertDialogFragment.Listener, null, message, cancelable, positive, negative, neutral, id)

    fun hideDialog() {
        if (!isAdded) return
        (parentFragmentManager.findFragmentByTag(BaseActivity2.dialogTag) as? AlertDialogFragment)?.dismissAllowingStateLoss()
    }
}
