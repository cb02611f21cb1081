/*
 * Specializes ApiCall for a List of KeyValue results, with no members.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.KeyValue
import network.ApiCall

class KeyValueListCall01 : ApiCall<List<KeyValue>>() {
}
