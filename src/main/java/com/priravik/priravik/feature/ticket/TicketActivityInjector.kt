package com.priravik.priravik.feature.ticket

/** The activity component implements this so TicketBaseActivity can fill the screen's fields. */
interface TicketActivityInjector {
    fun injectTicketActivity(ticketActivity: TicketActivity)
}
