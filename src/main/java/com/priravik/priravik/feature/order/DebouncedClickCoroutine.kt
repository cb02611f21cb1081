/*
 * Launches the result of the view model's openAdditionalOptions through the fragment's launcher,
 * but only when the button is enabled.
 */
package com.priravik.priravik.feature.order

internal class DebouncedClickCoroutine(private val fragment: OrderPanelFragment) {
    suspend operator fun invoke() {
        val binding = OrderPanelFragment.getBinding(fragment)
            ?: throw UninitializedPropertyAccessException("binding")
        if (binding.button.isEnabled) {
            val launcher = OrderPanelFragment.getLauncher(fragment)
            if (launcher != null) {
                val viewModel = OrderPanelFragment.getViewModel(fragment)
                viewModel.openAdditionalOptions(fragment).let(launcher::launch)
            }
        }
    }
}
