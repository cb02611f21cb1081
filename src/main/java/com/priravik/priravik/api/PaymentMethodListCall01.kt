/*
 * Specializes ApiCall for a List of PaymentMethod results, with no members.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.PaymentMethod
import network.ApiCall

class PaymentMethodListCall01 : ApiCall<List<PaymentMethod>>() {
}
