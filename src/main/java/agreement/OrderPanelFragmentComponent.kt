package agreement

import com.priravik.priravik.feature.order.OrderPanelFragment

/** The order panel's inject interface: sets the fragment's analytics and remote config from the container. */
interface OrderPanelFragmentComponent {
    fun inject(fragment: OrderPanelFragment)
}
