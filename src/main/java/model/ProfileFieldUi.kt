package model

import com.priravik.priravik.struct.RequiredProfileField

/** A row of the required-profile list: the field, its text and the error shown under it. */
class ProfileFieldUi(
    val type: RequiredProfileField.Type?,
    val required: Boolean,
    val hint: String,
    val value: String,
    val error: String,
    val label: String? = null
)
