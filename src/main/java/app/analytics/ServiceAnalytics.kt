package app.analytics

import com.priravik.priravik.struct.Option

/** Analytics hooks of the service order form. */
interface ServiceAnalytics {

    /** The address search came back without an address. */
    fun onAddressNotSelected()

    /** The extra route points were switched on or off. */
    fun onExtraPointsToggled()

    fun onOptionChanged(option: Option)
}
