/*
 * Another memberless ApiCall subclass whose type parameter is JointTripInfo.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.JointTripInfo
import network.ApiCall

class JointTripCall02 : ApiCall<JointTripInfo>() {
}
