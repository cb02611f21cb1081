package com.priravik.priravik.struct

/** The price of a trip line by line (only fetched so far). */
class PriceDetails
