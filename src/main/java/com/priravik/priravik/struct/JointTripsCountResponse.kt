package com.priravik.priravik.struct

class JointTripsCountResponse(
    val count: Int? = null
)
