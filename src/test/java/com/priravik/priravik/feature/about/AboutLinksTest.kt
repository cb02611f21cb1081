/*
 * Checks how AboutLinksAdapter binds rows. The test builds an adapter from two links, one with a
 * URL and one with none. It creates and binds a holder for each position under a real parent. It
 * then reads each row's link text view for its text and visibility.
 */
package com.priravik.priravik.feature.about

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.priravik.base.R
import com.priravik.priravik.struct.login.AboutApplicationLink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The About screen's links list: a link row shows its title, a link without its URL is hidden. */
@RunWith(RobolectricTestRunner::class)
class AboutLinksTest {

    /**
     * Wrapping the application in AppTheme lets the rows inflate layouts that use theme
     * attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun `a link with title and url shows its title, one without url is hidden`() {
        val adapter = AboutLinksAdapter(listOf(AboutApplicationLink("Terms", "https://example.org/terms"), AboutApplicationLink("Broken", "")))
        val parent = FrameLayout(context)
        // One holder per position, view type 0, each bound to its own index; only the linkText
        // view is kept.
        val rows = (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.getBinding().linkText
        }
        assertEquals("Terms", rows[0].text.toString())
        assertEquals(View.VISIBLE, rows[0].visibility)
        assertEquals(View.GONE, rows[1].visibility)
    }
}
