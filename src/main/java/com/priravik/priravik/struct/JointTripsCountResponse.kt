package com.priravik.priravik.struct

/** How many joint trips a search would find (only fetched so far). */
class JointTripsCountResponse(val count: Int? = null)
