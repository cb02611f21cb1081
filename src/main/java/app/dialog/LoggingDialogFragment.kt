package app.dialog

import androidx.appcompat.app.AppCompatDialogFragment
import app.account.storage.PictureCache
import app.di.BaseApplication

/** The base of the app's dialogs; gives them the shared picture cache. */
abstract class LoggingDialogFragment : AppCompatDialogFragment() {

    protected val pictureCache: PictureCache
        get() = (requireContext().applicationContext as BaseApplication).graph.pictureCache
}
