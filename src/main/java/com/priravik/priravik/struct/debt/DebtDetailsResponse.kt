package com.priravik.priravik.struct.debt

import com.priravik.priravik.struct.RoutePointResponse

/** What the user owes, trip by trip. */
class DebtDetailsResponse(val orders: List<DebtOrder>? = null) {

    /** An unpaid trip: when (seconds since the epoch), the amount owed for it and its route. */
    class DebtOrder(
        val id: Long? = null,
        val date: Long? = null,
        val debt: String? = null,
        val route: List<RoutePointResponse>? = null
    )
}
