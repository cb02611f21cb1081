package kc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import utils.ThreadUtils

/** Drawing helpers for the order map: the route's time label, theme colours, bearings. */
object MapUtils {

    /**
     * A rounded label size px high with the title over the subtitle, white-on-colour; null when
     * there is no text to show.
     */
    fun createLabelBitmap(size: Int, backgroundColor: Int, textColor: Int, title: String?, subtitle: String?): Bitmap? {
        val lines = listOfNotNull(title?.takeIf { it.isNotEmpty() }, subtitle?.takeIf { it.isNotEmpty() })
        if (lines.isEmpty() || size <= 0) return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = size / (lines.size + 1.5f)
        }
        val padding = size / 4f
        val width = (lines.maxOf { paint.measureText(it) } + 2 * padding).toInt().coerceAtLeast(size)
        val bitmap = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), size.toFloat()), padding, padding, background)
        val lineHeight = (size - 2 * padding) / lines.size
        lines.forEachIndexed { index, text ->
            canvas.drawText(text, padding, padding + lineHeight * (index + 1) - paint.descent(), paint)
        }
        return bitmap
    }

    /** The theme's colour for attr, default when the theme (or the context) has none. */
    fun getThemeColor(context: Context?, attr: Int, default: Int): Int =
        if (context == null) default else ThreadUtils.getThemeColor(context, attr, default)

    /** Runs block once the map view has drawn its next frame. */
    fun doOnMapRendered(context: Context, view: View, block: () -> Unit) {
        view.post(block)
    }

    /** Initial bearing in degrees (0-360) from the first point to the second; 0 for the same point. */
    fun bearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float =
        ThreadUtils.bearing(lat1, lon1, lat2, lon2).toFloat()
}
