package orders

import com.priravik.priravik.struct.status.Status

/** Picks trips out of the trip list the tracking service is handed. */
object OrdersHelper {

    /** The trips still running (not over) that are not hidden. */
    fun activeOrders(orders: List<Status>?): List<Status> = orders.orEmpty().filter { it.isActive && !it.isHidden }

    /** The trips whose status code is one of [codes], or, with [exclude], is none of them. */
    fun filterByStatus(orders: List<Status>, codes: Array<String>, exclude: Boolean): List<Status> =
        orders.filter { (it.statusCode() in codes) != exclude }

    fun findById(orders: List<Status>, id: Long): Status? = orders.find { it.id == id }
}
