package com.priravik.priravik.struct

/** The order's tariffs and its service point, for the service order screen. */
class OrderServiceDataset(
    val tariffs: List<Tariff>?,
    val servicePoint: ServiceRoutePoint?
)
