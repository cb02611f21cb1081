/*
 * Specializes ApiCall for a List of Country results, with no members.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.Country
import network.ApiCall

class CountryListCall01 : ApiCall<List<Country>>() {
}
