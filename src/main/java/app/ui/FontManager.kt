/*
 * Keeps one process-wide set of regular, bold and medium typefaces and applies them to text views,
 * paints, menus and view trees. loadFonts must run first: until then the fields are null, so most
 * apply methods skip the work, while paints and TextInputLayout receive a null typeface. The
 * recursive walk picks bold or regular per TextView and tags visited views so a repeated pass
 * skips them.
 */
package app.ui

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import com.priravik.lib.Lib
import com.priravik.priravik.utils.typeface.XCustomTypefaceSpan
import utils.LocaleSettings

object FontManager {
    private var regularFont: Typeface? = null
    private var boldFont: Typeface? = null
    private var mediumFont: Typeface? = null

    private const val fontName = "sans-serif"

    @JvmStatic
    fun loadFonts(context: Context?) {
        // Chooses the Persian set when LocaleSettings reports Persian, otherwise the Roboto set. A
        // failure such as a missing asset is swallowed, and fonts assigned before the failing line
        // keep their new value.
        runCatching {
            if (LocaleSettings.isPersian()) {
                regularFont = Typeface.createFromAsset(context?.getAssets(), "fonts/IranSans.ttf")
                boldFont = Typeface.createFromAsset(context?.assets, "fonts/IranSans_Bold.ttf")
                mediumFont = Typeface.createFromAsset(context?.assets, "fonts/IranSans_Medium.ttf")
            } else {
                regularFont = Typeface.createFromAsset(context?.assets, "fonts/Roboto-Regular-Compact.ttf")
                boldFont = Typeface.createFromAsset(context?.assets, "fonts/Roboto-Bold-Compact.ttf")
                mediumFont = Typeface.createFromAsset(context?.assets, "fonts/Roboto-Medium.ttf")
            }
        }
    }

    fun applyBoldPaint(paint: Paint?) {
        paint?.typeface = boldFont
    }

    fun applyRegularPaint(paint: Paint?) {
        paint?.typeface = regularFont
    }

    fun setRegular(vararg views: TextView?) {
        applyTypeface(regularFont, *views)
    }

    fun setBold(vararg views: TextView?) {
        applyTypeface(boldFont, *views)
    }

    fun setMedium(vararg views: TextView?) {
        applyTypeface(mediumFont, *views)
    }

    /**
     * Nothing is applied while the typeface is null, that is before loadFonts has succeeded, or
     * when Lib.isNullOrEmpty rejects the array; null entries are skipped.
     */
    fun applyTypeface(typeFace: Typeface?, vararg views: TextView?) {
        if (typeFace != null && !Lib.isNullOrEmpty(views)) {
            for (view in views) {
                if (view != null) {
                    view.setTypeface(typeFace)
                }
            }
        }
    }

    fun getRegularFont() : Typeface? {
        return regularFont
    }

    fun applyToMenu(menu: Menu?) {
        applySpanToMenu(fontName, regularFont, menu)
    }

    fun applyToNavigation(view: BottomNavigationView?) {
        applySpanToMenu(fontName, regularFont, view?.menu)
    }

    /**
     * Because runCatching is inline, the return leaves this method, so a missing menu or font
     * skips every item. One span instance is shared by all titles, empty or null titles stay
     * unchanged, and exceptions are swallowed.
     */
    fun applySpanToMenu(family: String, regularFont: Typeface?, menu: Menu?) {
        runCatching {
            if (menu == null || regularFont == null) {
                return
            }
            val length = menu.size()
            val font = XCustomTypefaceSpan(family, regularFont)
            for (i in 0 until length) {
                val item = menu.getItem(i)
                var title = item?.title
                if (item == null || title == null || title.isEmpty()) {
                    continue
                }
                // For a title "Home" the span runs from 0 to 4, so it covers the full title with
                // inclusive ends.
                val string = SpannableString(title)
                string.setSpan(font, 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                item.title = string
            }
        }
    }

    fun applyFontsRecursively(vararg views: View?) {
        runCatching {
            for (view in views) {
                if (view != null) {
                    // The tag marks views that were already processed
                    if (view.getTag(R.attr.typefaced_tag) != null) {
                        continue
                    }
                    // The marker is set before styling, so a view that throws partway through is
                    // still skipped on later passes.
                    view.setTag(R.attr.typefaced_tag, Any())
                    try {
                        if (view is ViewGroup) {
                            val count = view.childCount
                            // Direct TextView children are grouped and styled here, while other
                            // children, including nested ViewGroups, are recursed into. Because
                            // TextView children are never tagged, a later pass styles them again.
                            val regular = ArrayList<TextView>(0)
                            val bold = ArrayList<TextView>(0)
                            val others = ArrayList<View>(0)
                            for (i in 0 until count) {
                                val child = view.getChildAt(i)
                                if (child is TextView) {
                                    // isBold reads the child's current typeface, so a TextView
                                    // whose typeface is null or not bold counts as regular.
                                    if (child.getTypeface()?.isBold == true) {
                                        bold.add(child)
                                    } else {
                                        regular.add(child)
                                    }
                                } else if (child != null) {
                                    others.add(child)
                                }
                            }
                            if (regular.size > 0) {
                                setRegular(*regular.toTypedArray())
                            }
                            if (bold.size > 0) {
                                setBold(*bold.toTypedArray())
                            }
                            if (others.size > 0) {
                                applyFontsRecursively(*others.toTypedArray())
                            }
                        } else if (view is TextView) {
                            if (view.getTypeface()?.isBold == true) {
                                setBold(view)
                            } else {
                                setRegular(view)
                            }
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    /**
     * Unlike applyFontsRecursively, this neither descends into children nor checks boldness.
     * TextViews go through setRegular, which skips a null font, while TextInputLayout gets
     * regularFont directly even when it is null.
     */
    fun applyFontsToViews(vararg views: View?) {
        for (view in views) {
            if (view is TextView) {
                setRegular(view)
            } else if (view is TextInputLayout) {
                view.setTypeface(regularFont)
            }
        }
    }
}
