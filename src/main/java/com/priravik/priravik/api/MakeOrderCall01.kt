/*
 * Specializes ApiCall for MakeOrderResponse results and adds no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.MakeOrderResponse
import network.ApiCall

class MakeOrderCall01 : ApiCall<MakeOrderResponse>() {
}
