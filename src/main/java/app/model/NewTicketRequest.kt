package app.model

/** A message to support: to a ticket (ticketId), or a new one of the given type. */
class NewTicketRequest(
    val ticketId: Long? = null,
    val typeId: String? = null,
    val message: String? = null,
    val tripId: Long? = null
)
