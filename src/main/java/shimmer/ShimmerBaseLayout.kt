package shimmer

import app.dialog.BaseSnackFragment

/** The base of the fragments that show placeholder (shimmer) views while their content loads. */
abstract class ShimmerBaseLayout : BaseSnackFragment() {

    /** The rider has logged in: screens reload what depends on the account. */
    open fun onAuth() {}
}
