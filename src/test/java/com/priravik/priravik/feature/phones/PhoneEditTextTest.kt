/*
 * Checks how PhoneEditText turns typed text into the number sent out and into the country prefix,
 * and that the RTL wrap helpers round-trip a code.
 */
package com.priravik.priravik.feature.phones

import androidx.appcompat.view.ContextThemeWrapper
import com.priravik.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.unwrap
import utils.wrap

/** The login phone field: the number handed to the server and the typed country code. */
@RunWith(RobolectricTestRunner::class)
class PhoneEditTextTest {

    private val field = PhoneEditText(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    @Test
    fun `the typed number goes out in the international form`() {
        field.setText("+7 (903) 123-45-67")
        // Separators are dropped, turning +7 (903) 123-45-67 into +79031234567; the part before
        // the first separator is the prefix.
        assertEquals("+79031234567", field.getInterPhone())
        assertEquals("+7", field.getPhonePrefix())
    }

    @Test
    fun `no country code is read from a number typed without + or without a separator`() {
        field.setText("89031234567")
        // A missing plus is put in front of the digits as typed, and then no prefix is read; the
        // same holds for a plus with no separator.
        assertEquals("+89031234567", field.getInterPhone())
        assertNull(field.getPhonePrefix())
        field.setText("+79031234567")
        assertNull(field.getPhonePrefix())
    }

    @Test
    fun `a code wrapped for right-to-left text unwraps to the typed digits`() {
        // Two wraps are undone by one unwrap, so unwrap also strips nested wrapping.
        assertEquals("1234", "1234".wrap().wrap().unwrap().toString())
    }
}
