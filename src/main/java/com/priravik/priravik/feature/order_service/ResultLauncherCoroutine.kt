/*
 * Launches additional options for a result only when that row is enabled. With a null
 * resultLauncher, openAdditionalOptions is never evaluated.
 */
package com.priravik.priravik.feature.order_service

private class ResultLauncherCoroutine(private val fragment: OrderServiceFragment) {
    suspend operator fun invoke() {
        if (fragment.binding.content.additionalOptions.isEnabled) {
            fragment.resultLauncher?.launch(fragment.viewModel.openAdditionalOptions(fragment))
        }
    }
}
