/*
 * Loads every binding class compiled under app.binding and databinding and makes each one build
 * its views in Robolectric, so a binding whose ids no longer match its layout fails here. Bindings
 * listed in layouts get a view inflated from the mapped layout through bind(View), and all others
 * call their own inflate(). Each call goes through reflection, and a failure is rethrown as an
 * AssertionError carrying the binding's name.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.priravik.base.R
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    // the layouts of the bindings that have no inflate(): their users include or inflate them
    private val layouts = mapOf(
        "AppBarToolbarBinding" to R.layout.view_app_bar_toolbar,
        "AuthButtonItemBinding" to R.layout.item_auth_button,
        "BoundRouteItemBinding" to R.layout.item_bound_route,
        "BoundTripBinding" to R.layout.view_bound_trip,
        "CodeEntryBinding" to R.layout.view_code_entry,
        "DialogButtonsBinding" to R.layout.view_dialog_buttons,
        "HoldingTextIconsBinding" to R.layout.view_holding_text_icons,
        "ImagePreviewBinding" to R.layout.view_image_preview,
        "ImageTextBinding" to R.layout.view_image_text,
        "ItemCircleImageBinding" to R.layout.item_circle,
        "KasproCardBinding" to R.layout.view_kaspro_card,
        "LoaderBinding" to R.layout.view_loader,
        "NameInputBinding" to R.layout.view_name_input,
        "OptionsFooterBinding" to R.layout.view_options_footer,
        "OrderServiceContentBinding" to R.layout.order_service_content,
        "OrderServiceDetailsBinding" to R.layout.order_service_details,
        "OrderServiceFooterBinding" to R.layout.order_service_footer,
        "RadioPairBinding" to R.layout.item_radio_pair,
        "SearchAppBarBinding" to R.layout.view_search_app_bar,
        "SimpleTextBinding" to R.layout.item_simple_text,
        "SwitchTextBinding" to R.layout.view_switch_text,
        "TariffOptionsBinding" to R.layout.view_tariff_options,
        "TextInputBindingLayout" to R.layout.view_text_input,
    )

    @Test
    fun everyBindingInTheBuildInflatesItsLayoutAndBinds() {
        // Wraps the application in AppTheme so that theme attributes in the layouts resolve.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // an activity's inflater, so that a fragment container with android:name gets its fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The clone keeps the activity inflater's factories but inflates with the themed context.
        val inflater = activity.layoutInflater.cloneInContext(context)
        // the binding classes that compile now (the rest are on left-out.txt), and those of the
        // screens that import them from databinding
        val names = File("target/classes/app/binding").list()!!
            .filter { it.endsWith(".class") && '$' !in it }.map { "app.binding." + it.removeSuffix(".class") } +
            File("target/classes/databinding").list().orEmpty()
                .filter { it.endsWith("Binding.class") }.map { "databinding." + it.removeSuffix(".class") }
        // Stops an empty scan from passing with nothing checked.
        assertTrue(names.isNotEmpty())
        for (name in names.sorted()) {
            val binding = Class.forName(name)
            // A fresh, unattached parent for each binding, used only for the root's layout params.
            val parent = FrameLayout(context)
            try {
                // Only app.binding names lose their prefix, so a databinding class never matches a
                // key and always goes through inflate().
                val layout = layouts[name.removePrefix("app.binding.")]
                if (layout != null) {
                    binding.getMethod("bind", View::class.java).invoke(null, inflater.inflate(layout, parent, false))
                } else {
                    // inflate() inflates the binding's own layout and calls bind()
                    val inflate = binding.methods.filter { it.name == "inflate" }.maxByOrNull { it.parameterCount }!!
                    if (inflate.parameterCount == 3) inflate.invoke(null, inflater, parent, false)
                    else inflate.invoke(null, inflater)
                }
            } catch (e: InvocationTargetException) {
                // Unwraps the reflective call so the report names the binding and its real cause,
                // such as the exception bind throws for an absent view id.
                throw AssertionError("$name: ${e.targetException}", e.targetException)
            }
        }
    }
}
