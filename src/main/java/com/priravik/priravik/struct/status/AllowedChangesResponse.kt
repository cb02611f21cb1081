package com.priravik.priravik.struct.status

/** What the user may still change in a running trip (null: the screen decides). */
class AllowedChangesResponse(
    val canAddPoints: Boolean? = null,
    val canChangeComment: Boolean? = null,
    val canChangeComments: Boolean? = null,
    val canChangeDestination: Boolean? = null,
    val canChangeFirstPoint: Boolean? = null,
    val canChangeMeetPoint: Boolean? = null,
    val canChangeOptions: Boolean? = null,
    val canChangeOtherPoints: Boolean? = null,
    val canChangePayment: Boolean? = null,
    val canChangePoints: Boolean? = null,
    val canChangeSource: Boolean? = null,
    val canChangeTariff: Boolean? = null,
    val canChangeTime: Boolean? = null,
    val canDeleteLastPoint: Boolean? = null,
    val routeEditable: Boolean? = null,
    val tariff: Boolean? = null
)
