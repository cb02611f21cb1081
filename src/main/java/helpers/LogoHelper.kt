package helpers

import android.widget.ImageView

/** Shows the app's own launcher icon as the logo. */
object LogoHelper {
    @JvmStatic
    fun setAppLogo(view: ImageView) {
        view.setImageDrawable(view.context.applicationInfo.loadIcon(view.context.packageManager))
    }
}
