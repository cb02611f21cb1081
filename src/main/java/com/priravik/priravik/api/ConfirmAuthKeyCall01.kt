/*
 * Specializes ApiCall for ConfirmAuthKeyResponse results, adding no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.ConfirmAuthKeyResponse
import network.ApiCall

class ConfirmAuthKeyCall01 : ApiCall<ConfirmAuthKeyResponse>() {
}
