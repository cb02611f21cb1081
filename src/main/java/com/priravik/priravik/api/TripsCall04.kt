/*
 * A fourth memberless ApiCall subclass typed to TripsResponse results.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.TripsResponse
import network.ApiCall

class TripsCall04 : ApiCall<TripsResponse>() {
}
