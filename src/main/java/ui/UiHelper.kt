package ui

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import com.priravik.priravik.struct.status.Plate
import ui.controls.PlateBitmapUtils

/** Texts the screens put together. */
object UiHelper {

    /**
     * The car's description followed by its plate: the plate drawn on [plateImage] when there is
     * one, else the plate's number.
     */
    fun formatCarWithPlate(context: Context, car: CharSequence, plateImage: Bitmap?, plate: Plate): CharSequence {
        val text = SpannableStringBuilder(car)
        val drawn = PlateBitmapUtils.createPlateBitmap(context, plateImage, plate)
        if (drawn != null) {
            if (text.isNotEmpty()) text.append(' ')
            val at = text.length
            text.append("#plate#")
            text.setSpan(ImageSpan(context, drawn), at, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (!plate.number.isNullOrEmpty()) {
            if (text.isNotEmpty()) text.append(' ')
            text.append(plate.number)
        }
        return text
    }
}
