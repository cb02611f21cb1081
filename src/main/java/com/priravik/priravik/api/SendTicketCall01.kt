/*
 * Specializes ApiCall for SendTicketResponse results and adds no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.SendTicketResponse
import network.ApiCall

class SendTicketCall01 : ApiCall<SendTicketResponse>() {
}
