package com.priravik.priravik.feature.identity

/** One row of the identity screen: the config item's texts and whether it is filled (with the value to show). */
data class IdentityItem(
        val title: String?,
        val hint: String?,
        val required: Boolean?,
        val status: Pair<Boolean, String?>,
        val layout: String?
)
