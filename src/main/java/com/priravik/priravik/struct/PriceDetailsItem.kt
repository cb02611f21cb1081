package com.priravik.priravik.struct

/** A line of a price's details: what it is for, and how much. */
class PriceDetailsItem(val title: String? = null, val value: String? = null)
