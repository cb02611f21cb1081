package com.priravik.priravik.struct

/** One payment of a trip, as listed on the trip screen. */
class OrderPayment
