package com.priravik.priravik.struct

import androidx.annotation.DrawableRes

/** A tariff's name and picture on the older order screen. */
class TariffInfo(
    val title: String? = null,
    @DrawableRes val iconRes: Int = 0
)
