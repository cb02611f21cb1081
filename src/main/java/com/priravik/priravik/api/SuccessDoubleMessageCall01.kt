/*
 * Specializes ApiCall for SuccessDoubleMessageResponse results, adding no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import network.ApiCall

class SuccessDoubleMessageCall01 : ApiCall<SuccessDoubleMessageResponse>() {
}
