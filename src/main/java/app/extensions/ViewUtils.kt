package app.extensions

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.FontManager

/** View helpers for callers that name them through a class (Java, and Kotlin `ViewUtils.show(v)`). */
object ViewUtils {

    @JvmStatic fun show(view: View?) = view.show()
    @JvmStatic fun visible(view: View?) = view.visible()
    @JvmStatic fun hide(view: View?) = view.hide()
    @JvmStatic fun gone(view: View?) = view.gone()
    @JvmStatic fun invisible(view: View?) = view.invisible()
    @JvmStatic fun setInvisible(view: View?) = view.invisible()
    @JvmStatic fun setVisible(view: View?, visible: Boolean) = view.setVisible(visible)
    @JvmStatic fun setVisibleOrGone(view: View?, visible: Boolean) = view.setVisible(visible)
    @JvmStatic fun showIf(view: View?, visible: Boolean) = view.setVisible(visible)
    @JvmStatic fun isVisible(view: View?): Boolean = view.isVisible()

    /** Sets a visibility constant (View.VISIBLE, GONE, INVISIBLE), skipping an unchanged one. */
    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        if (view != null && view.visibility != visibility) view.visibility = visibility
    }

    @JvmStatic fun resetAlpha(view: View?) {
        view?.alpha = 1f
    }

    /** Fades the view out, then hides it. */
    @JvmStatic fun hideWithAnimation(view: View?) = view.setVisibleAnimated(false)

    @JvmStatic fun setTopMargin(view: View?, margin: Int) = view.setTopMargin(margin)

    /** Moves the view down by [offset] pixels. */
    @JvmStatic fun setTopOffset(view: View?, offset: Int) {
        view?.translationY = offset.toFloat()
    }

    @JvmStatic fun setLeftPadding(view: View?, padding: Int) {
        view?.setPadding(padding, view.paddingTop, view.paddingRight, view.paddingBottom)
    }

    @JvmStatic fun setBottomPadding(view: View?, padding: Int) = view.setBottomPadding(padding)

    /** Enlarges a small view's padding so that it is at least [size] pixels on each side. */
    @JvmStatic fun setMinTouchSize(view: View?, size: Int) {
        view ?: return
        view.minimumWidth = size
        view.minimumHeight = size
    }

    @JvmStatic fun setBackgroundColor(view: View?, color: Int) {
        view?.setBackgroundColor(color)
    }

    /** Keeps the view's rounded background shape and fills it with [color]. */
    @JvmStatic fun setRoundedDrawable(view: View?, color: Int) {
        view ?: return
        val background = view.background?.mutate()
        if (background is GradientDrawable) background.setColor(color) else view.setBackgroundColor(color)
    }

    /** Colour of the navigation-bar shadow line; 0 hides it. */
    @JvmStatic fun setShadowColor(view: View?, color: Int) {
        view ?: return
        view.setBackgroundColor(color)
        view.setVisible(color != 0)
    }

    /** Hands the system-bar insets to [block] whenever they change. */
    @JvmStatic fun applyInsets(view: View, block: (WindowInsetsCompat) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            block(insets)
            insets
        }
    }

    // Fonts: the app's regular and medium typefaces from FontManager.

    @JvmStatic val defaultTypeface: Typeface?
        get() = FontManager.getRegularFont()

    @JvmStatic fun applyTypeface(vararg views: TextView?) = FontManager.setRegular(*views)
    @JvmStatic fun applyRegularFont(vararg views: TextView?) = FontManager.setRegular(*views)
    @JvmStatic fun applyMediumFont(vararg views: TextView?) = FontManager.setMedium(*views)
    @JvmStatic fun styleText(vararg views: TextView?) = FontManager.setRegular(*views)
    @JvmStatic fun applyTextStyle(view: TextView?) = FontManager.setRegular(view)
    @JvmStatic fun styleTitle(view: TextView?) = FontManager.setMedium(view)
    @JvmStatic fun styleButton(view: TextView?) = FontManager.setMedium(view)
    @JvmStatic fun applyButtonStyle(views: Array<TextView?>) = FontManager.setMedium(*views)
    @JvmStatic fun applyStyle(view: TextView?) = FontManager.setRegular(view)
    @JvmStatic fun setupEditText(view: TextView?) = FontManager.setRegular(view)
    @JvmStatic fun styleViews(vararg views: View?) = FontManager.applyFontsToViews(*views)
    @JvmStatic fun setupViews(vararg views: View?) = FontManager.applyFontsToViews(*views)
    @JvmStatic fun setupMenu(menu: Menu?) = FontManager.applyToMenu(menu)

    // Toolbars: a back arrow that closes the screen.

    @JvmStatic fun setupToolbar(toolbar: Toolbar?, context: Context? = null) {
        toolbar ?: return
        toolbar.setupBackButton(context ?: toolbar.context)
    }

    @JvmStatic fun applyNavigationIcon(toolbar: Toolbar?, context: Context) {
        toolbar?.setNavigationBackIcon(context)
    }

    @JvmStatic fun setupActionBar(actionBar: ActionBar?, context: Context) {
        actionBar?.setupActionBar(context)
    }

    @JvmStatic fun setHomeNavigation(actionBar: ActionBar?, context: Context) = setupActionBar(actionBar, context)
    @JvmStatic fun applyHomeIcon(actionBar: ActionBar?, context: Context) = setupActionBar(actionBar, context)
}
