/*
 * Another memberless ApiCall subclass whose type parameter is RoutePointResponse.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.RoutePointResponse
import network.ApiCall

class RoutePointCall02 : ApiCall<RoutePointResponse>() {
}
