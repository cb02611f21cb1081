package app.dialog

import android.os.Bundle
import android.view.View
import com.google.android.material.snackbar.Snackbar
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

    open fun onError(e: Exception) {
        onException(e)
    }

    open fun makeSnackbar(message: String, duration: Int): Snackbar =
        Snackbar.make(requireView(), message, duration)

    open fun showSnackbar(message: String?, errorDuration: Int): Snackbar? {
        if (message.isNullOrEmpty() || view == null) return null
        return makeSnackbar(message, errorDuration).also { it.show() }
    }
}
