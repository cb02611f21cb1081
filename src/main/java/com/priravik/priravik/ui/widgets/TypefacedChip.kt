package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.Chip

/** A chip of the trip screen's service buttons. */
class TypefacedChip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : Chip(context, attrs)
