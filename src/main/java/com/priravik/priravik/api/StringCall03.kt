/*
 * A third memberless ApiCall subclass typed to StringResponse results.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.StringResponse
import network.ApiCall

class StringCall03 : ApiCall<StringResponse>() {
}
