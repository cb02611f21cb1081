package shimmer

import app.dialog.BaseSnackFragment

/** The base of the fragments that show placeholder (shimmer) views while their content loads. */
abstract class ShimmerBaseLayout : BaseSnackFragment() {

    /** The rider has logged in: screens reload what depends on the account. */
    open fun onAuth() {}

    /** Runs the task now when the view is up and started, else once the fragment starts. */
    fun runWhenReady(task: () -> Unit) {
        if (isReady()) task() else runWhenStarted(Runnable { task() })
    }
}
