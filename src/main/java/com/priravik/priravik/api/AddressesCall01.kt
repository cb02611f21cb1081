/*
 * Specializes ApiCall for AddressesResponse results and adds no members of its own.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.AddressesResponse
import network.ApiCall

class AddressesCall01 : ApiCall<AddressesResponse>() {
}
