/*
 * Specializes ApiCall for PushMessage results and adds no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.PushMessage
import network.ApiCall

class PushMessageCall01 : ApiCall<PushMessage>() {
}
