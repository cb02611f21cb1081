/*
 * Checks ThreadUtils' badge helpers and its wallet balance formatting under Robolectric. The
 * en-rUS qualifier sets the comma grouping and the dot decimal separator that the expected strings
 * rely on.
 */
package utils

import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.priravik.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class WalletBadgeTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun badgeReplacesTheEarlierOneAndClears() {
        val parent = FrameLayout(context)
        // The second call replaces the first badge rather than adding a second child, and its text
        // shows even though its lambda returns null.
        ThreadUtils.setBadge(context, R.drawable.badge_bottom_nav_bg, parent, "3") { it }
        ThreadUtils.setBadge(context, R.drawable.badge_bottom_nav_bg, parent, "9+") { null }
        assertEquals(1, parent.childCount)
        assertEquals("9+", (parent.getChildAt(0) as TextView).text.toString())
        ThreadUtils.clearBadge(parent)
        assertEquals(0, parent.childCount)
    }

    @Test
    fun balanceIsGroupedWithSmallerDecimals() {
        // 12500.456 is rounded to two decimals, giving 12,500.46. The one size span gets 28 from
        // the 40 given, 0.7 of it, and starts at index 6, the decimal point, so it covers ".46".
        val text = ThreadUtils.formatWalletBalance(context, 12500.456, 40f)
        assertEquals("12,500.46", text.toString())
        val span = (text as Spanned).getSpans(0, text.length, AbsoluteSizeSpan::class.java).single()
        assertEquals(28, span.size)
        assertEquals(6, text.getSpanStart(span))
        // A whole amount shows no decimals at all, and a null balance gives empty text.
        assertEquals("7,000", ThreadUtils.formatWalletBalance(context, 7000.0, 40f).toString())
        assertEquals("", ThreadUtils.formatWalletBalance(context, null, 40f).toString())
    }
}
