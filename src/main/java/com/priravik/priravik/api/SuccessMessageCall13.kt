/*
 * Subclasses ApiCall with SuccessMessageResponse as its result type and no members.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.SuccessMessageResponse
import network.ApiCall

class SuccessMessageCall13 : ApiCall<SuccessMessageResponse>() {
}
