/*
 * Specializes ApiCall for CancelReasonsResponse results and adds no members.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.CancelReasonsResponse
import network.ApiCall

class CancelReasonsCall01 : ApiCall<CancelReasonsResponse>() {
}
