/*
 * Gathers small helpers used by the screens. They show or hide the soft keyboard, and they run
 * code on lifecycle events or on the next attached fragment. Others navigate only when the action
 * exists, build intents, and open links or the dialer without crashing. The rest fit toolbars and
 * action bars with the back arrow. Many functions are thin aliases that forward to a single
 * implementation, so a change belongs in the target, not in each alias.
 */
package app.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDirections

// Keyboard, lifecycle, navigation, toolbar and intent helpers of the screens.

fun showKeyboard(view: View?) {
    view ?: return
    // The input method shows the keyboard for the focused view, so focus is taken first.
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun showKeyboard(fragment: Fragment, view: View?) {
    // Nothing is shown for a fragment that is not added.
    if (fragment.isAdded) showKeyboard(view)
}

fun showKeyboardFor(fragment: Fragment, view: View?) = showKeyboard(fragment, view)

fun hideKeyboard(view: View?) {
    view ?: return
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun hideKeyboard(fragment: Fragment, view: View?) {
    // With no view given, the fragment's own view supplies the window token.
    hideKeyboard(view ?: fragment.view)
}

fun hideKeyboardFrom(fragment: Fragment, view: View?) = hideKeyboard(fragment, view)

/** Runs [action] on each [event] of this owner; with [once], on the first one only. */
fun LifecycleOwner.doOnLifecycleEvent(event: Lifecycle.Event, once: Boolean = false, action: () -> Unit) {
    // A newly added observer also receives the events that lead up to the owner's current state.
    // For example, an ON_START action added to a resumed owner runs at once.
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, e: Lifecycle.Event) {
            if (e != event) return
            // The observer is removed before the action runs, so an event the action itself causes
            // cannot run it again.
            if (once) source.lifecycle.removeObserver(this)
            action()
        }
    })
}

/**
 * This and launchAndRepeatOnLifecycle both run the action on every matching event.
 */
fun LifecycleOwner.onLifecycleEvent(event: Lifecycle.Event, action: () -> Unit) =
    doOnLifecycleEvent(event, false, action)

fun LifecycleOwner.launchAndRepeatOnLifecycle(event: Lifecycle.Event, action: () -> Unit) =
    doOnLifecycleEvent(event, false, action)

/** Calls [action] once, when the next fragment is attached to this manager. */
fun FragmentManager.doOnNextFragment(action: (Fragment) -> Unit) {
    addFragmentOnAttachListener(object : androidx.fragment.app.FragmentOnAttachListener {
        override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
            // The listener is removed first, so only the first attach after registration is
            // reported.
            removeFragmentOnAttachListener(this)
            action(fragment)
        }
    })
}

fun FragmentManager.removeFragment(containerId: Int) {
    // The removal is committed even after the state is saved, and nothing happens if the container
    // is empty.
    findFragmentById(containerId)?.let { beginTransaction().remove(it).commitAllowingStateLoss() }
}

/** Navigates unless the destination is not reachable from the current one (e.g. a double tap). */
fun NavController.navigateSafe(directions: NavDirections) {
    // When there is no current destination, or it has no such action, the call does nothing
    // instead of throwing.
    if (currentDestination?.getAction(directions.actionId) != null) navigate(directions)
}

fun NavController.safeNavigate(directions: NavDirections) = navigateSafe(directions)

/**
 * bundleOf throws for extra values whose type a Bundle cannot hold.
 */
fun Context.createIntent(cls: Class<*>, vararg extras: Pair<String, Any?>): Intent = Intent(this, cls).putExtras(bundleOf(*extras))

fun Context.buildIntent(cls: Class<*>, vararg extras: Pair<String, Any?>): Intent =
    Intent(this, cls).putExtras(bundleOf(*extras))

/** The https address of a deep link's host and path. */
fun webUrlOf(data: Uri): String = data.buildUpon().scheme("https").build().toString()

/** Opens [url] in a viewer; with [newTask], in a task of its own. */
@JvmName("openUrlFrom")
fun Context.openUrl(url: String?, newTask: Boolean) = openUrl(this, url, newTask)

fun openUrl(context: Context, url: String?, newTask: Boolean) {
    if (url.isNullOrBlank()) return
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // A context that is not an activity can only start an activity in a new task.
    if (newTask || context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No app opens it: nothing to do.
    }
}

fun Context.shareText(text: String, title: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, title))
}

/** Opens the dialer with [phone]; a failure is returned, not thrown. */
fun Context.callPhone(phone: String?): Result<Unit> = runCatching {
    // Any failure to start the dialer is captured in the Result.
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

fun TypedArray.getDrawableFromArray(context: Context, index: Int): Drawable? {
    val id = getResourceId(index, 0)
    // For an attribute that is not a resource reference, such as an inline colour, id is 0 and the
    // array builds the drawable itself.
    return if (id != 0) ContextCompat.getDrawable(context, id) else getDrawable(index)
}

// Toolbars and action bars: a back arrow as the navigation icon.

fun Toolbar.setNavigationVisible(visible: Boolean) {
    // Hiding removes the icon entirely, and showing again sets the back arrow.
    if (!visible) navigationIcon = null
    else setNavigationBackIcon(context)
}

fun Toolbar.setNavigationBackIcon(context: Context) {
    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
}

fun Toolbar.setupBackButton(context: Context) {
    setNavigationBackIcon(context)
    // The click goes back only when the given context is an activity; otherwise it does nothing.
    setNavigationOnClickListener { (context as? Activity)?.onBackPressed() }
}

fun Toolbar.initToolbar(context: Context) = setupBackButton(context)

fun Toolbar.applyStyle(context: Context) = setNavigationBackIcon(context)

fun Toolbar.customizeWithAppearance(context: Context) = setNavigationBackIcon(context)

fun ActionBar.setupActionBar(context: Context) {
    // The up button must be enabled for the home-as-up indicator to appear.
    setDisplayHomeAsUpEnabled(true)
    setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
}

fun ActionBar.setupHomeIndicator(context: Context) = setupActionBar(context)

fun ActionBar.setHomeIcon(context: Context) = setupActionBar(context)

fun ActionBar.tintNavigationIcon(context: Context) = setupActionBar(context)
