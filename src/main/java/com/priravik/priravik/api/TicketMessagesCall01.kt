/*
 * Specializes ApiCall for TicketMessagesResponse results and adds no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.TicketMessagesResponse
import network.ApiCall

class TicketMessagesCall01 : ApiCall<TicketMessagesResponse>() {
}
