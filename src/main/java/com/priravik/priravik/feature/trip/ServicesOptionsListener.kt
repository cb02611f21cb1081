package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import options.ServiceOptionsDialog
import utils.OptionUtils

/**
 * The services sheet's result on the trip screen: the ticked options are merged into the trip's
 * chosen ones and ordered, as the services dialog's order button does.
 */
class ServicesOptionsListener(private val activity: TripActivity) : ServiceOptionsDialog.Listener {
    override fun onOptionsSelected(options: ArrayList<Option>, primaryText: String?, secondaryText: String?, additionalOptions: DeliveryInfo?) {
        val viewModel = TripActivity.getTripViewModel(activity)
        // A null merge result is passed on as an empty list.
        viewModel.setServices(OptionUtils.mergeOptions(viewModel.trip.selectedOptions(), options) ?: emptyList())
    }

    override fun onDismiss() {}
}
