package com.priravik.priravik.feature.order

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.priravik.base.R

/** The panel's navigation actions (main_nav_graph): next goes on to the order form. */
class OrderPanelFragmentDirections private constructor() {
    companion object {
        fun actionNext(): NavDirections = ActionOnlyNavDirections(R.id.action_next)
    }
}
