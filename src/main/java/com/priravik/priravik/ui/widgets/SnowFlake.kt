package com.priravik.priravik.ui.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import kotlin.random.Random

/** One falling snow flake over the map: a small white dot that drifts down and starts over at the top. */
class SnowFlake(context: Context, private val width: Int, private val height: Int, container: ViewGroup) {

    private val size = Random.nextInt(4, 12)
    private val speed = Random.nextFloat() * 2f + 1f
    private val view = View(context).apply {
        background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xCCFFFFFF.toInt()) }
        x = Random.nextInt(width.coerceAtLeast(1)).toFloat()
        y = Random.nextInt(height.coerceAtLeast(1)).toFloat()
    }

    init {
        container.addView(view, ViewGroup.LayoutParams(size, size))
    }

    fun move() {
        view.y += speed
        if (view.y > height) {
            view.y = -size.toFloat()
            view.x = Random.nextInt(width.coerceAtLeast(1)).toFloat()
        }
    }
}
