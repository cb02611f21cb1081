/*
 * Checks that SwitchTextBinding.bind, given the view_switch_text layout inflated under the app
 * theme, returns as sSwitch the same view object that findViewById finds.
 */
package app.binding

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import com.priravik.base.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SwitchTextBindingTest {
    @Test
    fun bindsTheInflatedLayoutWithTheAppTheme() {
        // The ContextThemeWrapper resolves the layout's theme attributes against AppTheme during
        // inflation.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.view_switch_text, null)
        val binding = SwitchTextBinding.bind(root)
        // assertSame compares identity, so a binding holding any other view with that id would
        // fail.
        assertSame(root.findViewById(R.id.sSwitch), binding.sSwitch)
    }
}
