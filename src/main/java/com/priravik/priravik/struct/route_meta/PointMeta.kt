package com.priravik.priravik.struct.route_meta

/**
 * One point of a tariff's route: its label and hints, whether it must be filled, can be removed,
 * edited or commented, and its meet point (where exactly the car is met).
 */
class PointMeta(
    val title: String? = null,
    val name: String? = null,
    val type: String? = null,
    val kind: String? = null,
    val category: String? = null,
    val icon: Int? = null,
    val iconRes: Int? = null,
    val address: String? = null,
    val defaultAddress: String? = null,
    val placeHint: String? = null,
    val meetHint: String? = null,
    @JvmField val value: String? = null,
    @JvmField val isRequired: Boolean = false,
    val isRemovable: Boolean? = null,
    @JvmField val isEditable: Boolean? = null,
    val isCurrent: Boolean? = null,
    val isHidden: Boolean? = null,
    val isCommentEnabled: Boolean? = null,
    val isNoteRequired: Boolean = false,
    val listVisible: Boolean? = null,
    val showAddressesList: Boolean? = null,
    val progressVisible: Boolean? = null,
    @JvmField val meetPoint: MeetPoint? = null,
    private var comment: String? = null
) {
    fun label() = title
    fun title() = title
    fun kind() = kind
    fun poiCategory() = category
    fun getValue() = value
    fun isRequired() = isRequired
    fun isEditable() = isEditable != false
    fun meetPoint() = meetPoint
    fun comment() = comment
    fun setComment(comment: String?) {
        this.comment = comment
    }

    /** The meet point of a route point: whether it must be set, may be closed or edited. */
    class MeetPoint(
        val isRequired: Boolean? = null,
        val isActive: Boolean? = null,
        val isClosable: Boolean? = null,
        val isEditable: Boolean? = null
    )
}
