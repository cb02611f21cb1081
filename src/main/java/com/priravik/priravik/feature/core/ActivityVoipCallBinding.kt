package com.priravik.priravik.feature.core

/**
 * What every presenter's view is told whatever its screen: a failure of the work done for it.
 */
interface ActivityVoipCallBinding {
    fun onException(e: Exception?) {}
}
