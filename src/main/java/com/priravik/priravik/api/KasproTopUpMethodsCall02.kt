/*
 * Another memberless ApiCall subclass whose type parameter is KasproTopUpMethodsList.
 */
package com.priravik.priravik.api

import com.priravik.priravik.struct.KasproTopUpMethodsList
import network.ApiCall

class KasproTopUpMethodsCall02 : ApiCall<KasproTopUpMethodsList>() {
}
