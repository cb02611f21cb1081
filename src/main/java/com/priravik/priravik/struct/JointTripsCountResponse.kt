package com.priravik.priravik.struct

/** How many joint trips a search would find. */
class JointTripsCountResponse(val count: Int? = null)
