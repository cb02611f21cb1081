package com.priravik.priravik.feature.core

/**
 * What every presenter's view is told whatever its screen: a failure of the work done for it.
 */
interface FailureView {
    fun onException(e: Exception?) {}
}
