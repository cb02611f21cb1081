/*
 * Declares the Bundle keys that OrderCommentViewModel reads and the contract for building one from
 * a Bundle.
 */
package app.order.comment

import android.os.Bundle

interface OrderCommentViewModelFactory {

    companion object {
        internal const val EXTRA_COMMENT = "EXTRA_COMMENT"
        internal const val EXTRA_COMMENT_HINT = "EXTRA_COMMENT_HINT"
        internal const val EXTRA_OPTIONS = "EXTRA_OPTIONS"
    }

    fun create(args: Bundle): OrderCommentViewModel

}
