/*
 * Builds bitmaps: a colored circle with centered text and an optional corner logo, a filled
 * rectangle with centered text, and a copy of a plate image with vertical padding and each piece's
 * text drawn at scaled positions. Text drawn over a fill gets its color from normalizeColor, which
 * picks black or white from the hex value. In the circle builder, out-of-memory failures give
 * null. createTextBitmap returns null on any failure. loadCustomSplash reads a stored URL from
 * shared preferences and fetches it through PictureCache.
 */
package ui.controls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.account.storage.PictureCache
import app.account.storage.PictureType
import app.extensions.valueOrEmpty
import app.extensions.valueOrZero
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.struct.status.Plate
import utils.LocaleSettings
import utils.ThreadUtils

object PlateBitmapUtils {

    /**
     * Masks off alpha and formats six hex digits, then normalizes, so the result is only ever
     * black or white. For example, 0xFF336699 becomes "#336699", which is not above 0x7FFFFF and
     * so gives "#FFFFFF".
     */
    @JvmStatic
    fun colorIntToHex(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color).let { normalizeColor(it) }
    }

    /**
     * Values above 0x7FFFFF give black, others white; "#E0E0E0" gives "#000000". Strings that
     * don't parse as an Int, including eight-digit values beyond Int range, fall back to white.
     */
    @JvmStatic
    fun normalizeColor(color: String): String {
        return try {
            if (color.replace("#", "").toInt(16) > 0x7FFFFF)
                "#000000"
            else
                "#FFFFFF"
        } catch (ex: Throwable) {
            "#ffffff"
        }
    }

    /**
     * Uses a fixed 12 dp padding, and the system font scale is applied via decoratePlateBitmap.
     */
    @JvmStatic
    fun createPlateBitmap(context: Context, bitmap: Bitmap?, plate: Plate): Bitmap? {
        return decoratePlateBitmap(context, bitmap, 12, plate)
    }

    @JvmStatic
    fun createColorCircleBitmap(context: Context, color: String, text: String, drawIcon: Boolean): Bitmap? {
        val canvas = Canvas()
        // Only OutOfMemoryError becomes a null result here and at the allocation below.
        val drawable: GradientDrawable = try {
            ContextCompat.getDrawable(context, R.drawable.color_circle) as GradientDrawable
        } catch (ex: OutOfMemoryError) {
            null
        } ?: return null

        val bitmap: Bitmap = try {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        } catch (ex: OutOfMemoryError) {
            null
        } ?: return null

        canvas.setBitmap(bitmap)

        // color must be a string Color.parseColor accepts, or it throws to the caller.
        drawable.setColor(Color.parseColor(color))
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)

        if (drawIcon) {
            // Any failure while drawing the logo is printed and skipped, leaving the circle
            // without it.
            try {
                context.let { ctx ->
                    val logo = ContextCompat.getDrawable(ctx, R.drawable.icon) as BitmapDrawable
                    val logoBm = logo.bitmap

                    val desiredLogoSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        ctx.resources.displayMetrics
                    ).toInt()

                    val scaledLogo =
                        BitmapDrawable(ctx.resources, Bitmap.createScaledBitmap(logoBm, desiredLogoSize, desiredLogoSize, true))
                    // Puts the 16 dp logo in the bottom-right corner, its bounds ending at the
                    // circle's right and bottom edges.
                    scaledLogo.setBounds(
                        drawable.intrinsicWidth - scaledLogo.intrinsicWidth,
                        drawable.intrinsicHeight - scaledLogo.intrinsicHeight,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight
                    )
                    scaledLogo.draw(canvas)
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }

        val textPaint = Paint().apply {
            style = Paint.Style.FILL
            this.color = Color.parseColor(normalizeColor(color))

            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                18f,
                context.resources.displayMetrics
            )

            isAntiAlias = true
            isDither = true

            FontManager.applyRegularPaint(this)
        }

        val clip = Rect()
        canvas.getClipBounds(clip)

        // right and bottom first hold the text width and height. left and top then become offsets
        // that center that box in the clip: a 100x100 clip with text 40 wide and 20 high gives
        // left 30 and top 40.
        val dstf = RectF(clip)
        dstf.right = textPaint.measureText(text, 0, text.length)
        dstf.bottom = (textPaint.descent() - textPaint.ascent())

        dstf.left += (clip.width() - dstf.right) / 2
        dstf.top += (clip.height() - dstf.bottom) / 2
        // Subtracting ascent turns the box top into the baseline.
        canvas.drawText(text, dstf.left, dstf.top - textPaint.ascent(), textPaint)

        return bitmap
    }

    fun loadCustomSplash(context: Context, pictureCache: PictureCache): Bitmap? {
        // A missing or blank stored value returns null without touching the cache.
        return context.getSharedPreferences("priravik", Context.MODE_PRIVATE)?.getString("custom_splash", "")?.takeUnless { it.isBlank() }
            ?.let { url -> pictureCache.getPicture(url, PictureType.PRIMARY) }
    }

    fun createTextBitmap(context: Context?, backgroundColor: String?, text: String?, textSizePx: Int?, widthPx: Int?, heightPx: Int?): Bitmap? {
        // Any null or empty argument returns null.
        if (context != null && !backgroundColor.isNullOrEmpty() && !text.isNullOrEmpty() && textSizePx != null && widthPx != null && heightPx != null) {
            try {
                val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                val bkgPaint = Paint().apply {
                    this.color = try {
                        Color.parseColor(backgroundColor)
                    } catch (ex: Throwable) {
                        Color.WHITE
                    }
                    style = Paint.Style.FILL
                    isAntiAlias = true
                    isDither = true
                }
                canvas.drawPaint(bkgPaint)

                // cY is used as the baseline, so glyphs sit above the vertical midpoint.
                val cX = widthPx / 2f
                val cY = heightPx / 2f

                val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = try {
                        Color.parseColor(normalizeColor(backgroundColor))
                    } catch (ex: Throwable) {
                        Color.BLACK
                    }
                    textSize = textSizePx.toFloat()
                    isAntiAlias = true
                    isDither = true
                    textAlign = Paint.Align.CENTER
                }
                canvas.drawText(text, cX, cY, textPaint)

                // Errors inside, such as a non-positive size that createBitmap rejects, end in the
                // null below.
                return bitmap
            } catch (ex: Throwable) {
            }
        }
        return null
    }

    fun decoratePlateBitmap(context: Context, bitmap: Bitmap?, paddingDp: Int, plate: Plate): Bitmap? {
        // With the system font scale as scale, plates grow with the user's text size setting.
        return drawPlatePieces(context, bitmap, paddingDp, plate, context.resources.configuration.fontScale)
    }

    fun drawPlatePieces(context: Context, bitmap: Bitmap?, paddingDp: Int, plate: Plate, scale: Float): Bitmap? {
        return bitmap?.let {
            // Draws on a mutable copy, scaled when needed: a 200x50 image at scale 1.3 becomes
            // 260x65.
            var b = bitmap.copy(Bitmap.Config.ARGB_8888, true)

            if (scale != 1f) {
                b = Bitmap.createScaledBitmap(b, (b.width * scale).toInt(), (b.height * scale).toInt(), true)
            }

            // Padding in px, scaled. The output is taller by twice its truncated value, and the
            // image is drawn that far down. For example, 12 dp at density 2 and scale 1.3 is 31.2,
            // so 65 high becomes 127.
            val verticalOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                paddingDp.toFloat(),
                context.resources.displayMetrics
            ) * scale

            val plateBitmap = Bitmap.createBitmap(b.width, b.height + verticalOffset.toInt() * 2, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(plateBitmap)

            val imgPaint = Paint(Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(b, 0f, verticalOffset, imgPaint)

            // A null list draws no text. When LocaleSettings is active and ThreadUtils.isTextEn
            // accepts the text, the size gets 0.8 and the position gets 1.05. Size 20 at scale 1
            // then gives 16 times getScaleFactor().
            plate.pieces.orEmpty().forEach { piece ->

                val isTextDefault = LocaleSettings.isActive() && ThreadUtils.isTextEn(piece.text.valueOrEmpty())
                val plateTextScale = if (isTextDefault) 0.8f else 1f

                val textPaint = Paint().apply {
                    style = Paint.Style.FILL
                    // piece.color must parse, or the exception leaves the function.
                    color = Color.parseColor(piece.color)

                    val pieceSize = piece.size.valueOrZero()
                    val defaultScale = pieceSize * scale * plateTextScale
                    textSize = (defaultScale * ThreadUtils.getScaleFactor()).toFloat()

                    isAntiAlias = true
                    isDither = true

                    FontManager.applyBoldPaint(this)
                }

                val clip = Rect()

                canvas.getClipBounds(clip)

                val dstf = RectF(clip)
                val text = piece.text.valueOrEmpty()
                dstf.right = textPaint.measureText(text, 0, text.length)
                dstf.bottom = (textPaint.descent() - textPaint.ascent())

                val x = piece.x.valueOrZero()
                val y = piece.y.valueOrZero()

                val defaultPaddingFix = if (isTextDefault) 1.05f else 1f

                dstf.left = (x * scale * defaultPaddingFix * ThreadUtils.getScaleFactor()).toFloat()
                dstf.top = (y * scale * defaultPaddingFix * ThreadUtils.getScaleFactor()).toFloat()

                // y marks the top of the text box. Subtracting ascent gives the baseline, and
                // verticalOffset moves it into the padded area.
                canvas.drawText(text, dstf.left, dstf.top - textPaint.ascent() + verticalOffset, textPaint)
            }

            return plateBitmap
        }
    }
}
