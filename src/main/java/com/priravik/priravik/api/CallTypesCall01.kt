/*
 * Specializes ApiCall for CallTypesResponse results, adding no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.status.CallTypesResponse
import network.ApiCall

class CallTypesCall01 : ApiCall<CallTypesResponse>() {
}
