/*
 * Specializes ApiCall for EmptyResponse results and adds no members of its own.
 */
package com.priravik.priravik.api

import app.model.EmptyResponse
import network.ApiCall

class EmptyResponseCall01 : ApiCall<EmptyResponse>() {
}
