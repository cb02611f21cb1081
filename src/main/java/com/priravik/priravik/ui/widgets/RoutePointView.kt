/*
 * Renders one route point as a FrameLayout: an address icon that can swap to a spinning loader, a
 * clickable button with a title and subtitle, up to two end icons, and a comment chip. The init
 * block reads XML attributes for icons, tints, colors and texts, and the public setters change the
 * same views at runtime. Setters that may change the view's size call the pre-layout callback
 * first, so a listener can act before the change. Title changes are posted to the title view and
 * checked after measuring: a title of more than one line gets a top margin equal to its bottom
 * margin and, with auto size on, four fifths of its original text size, while a changed
 * single-line title gets these reset. If the view has not yet been laid out, a one-shot layout
 * change listener runs the same check after the next layout.
 */
package com.priravik.priravik.ui.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import com.google.android.material.chip.Chip
import com.priravik.base.R
import app.extensions.getDrawableFromArray
import app.extensions.gone
import app.extensions.invisible
import app.extensions.isVisible
import app.extensions.setShown
import app.extensions.setTopMargin
import app.extensions.show
import app.ui.FontManager
import app.binding.RoutePointBinding
import utils.ThreadUtils
import utils.dpToPx

class RoutePointView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    /**
     * Inflated with attachToParent set to true, so the route point children become children of
     * this FrameLayout.
     */
    private val binding = RoutePointBinding.inflate(LayoutInflater.from(context), this, true)
    private var autoSizeTitle = true
    /**
     * Captured once from the inflated layout, before any attribute or setter changes the size, and
     * used as the base for shrinking and restoring. For example, with 20px here the auto-sized
     * multi-line title becomes 4 * (20 / 5) = 16px, and a later single-line title goes back to
     * 20px.
     */
    private var defaultTitleTextSize: Float? = binding.tvButtonTitle.textSize

    /**
     * Called before changes that can move or resize children; replaced through
     * setPreLayoutChangesListener and never null.
     */
    private var preLayoutCallback: (() -> Unit) = DefaultPreLayoutCallback

    init {
        // Without attributes, icons, colors and texts keep their values from the inflated layout.
        attributeSet?.let {
            val typedArray: TypedArray = context.obtainStyledAttributes(
                it, R.styleable.RoutePointView, defStyleAttrs, 0
            )

            // buttonTitle autosize
            autoSizeTitle = typedArray.getBoolean(R.styleable.RoutePointView_buttonTitleAutoSize, true)

            // addressIconDrawable
            val iconDrawable = typedArray.getDrawableFromArray(context, R.styleable.RoutePointView_iconSrc)
            // Gone rather than invisible, so a missing icon takes no space in the layout.
            if (iconDrawable != null) {
                binding.ivAddressIcon.setImageDrawable(iconDrawable)
                binding.ivAddressIcon.show()
            } else {
                binding.ivAddressIcon.gone()
            }

            // addressIconLoaderDrawable
            val iconLoaderDrawable =
                typedArray.getDrawableFromArray(context, R.styleable.RoutePointView_iconLoaderSrc)
            if (iconLoaderDrawable != null) {
                binding.ivAddressLoader.setImageDrawable(iconLoaderDrawable)
                binding.ivAddressLoader.show()
            } else {
                binding.ivAddressLoader.gone()
            }

            // address icon tint
            val iconTint = typedArray.getColor(R.styleable.RoutePointView_iconTint, Color.BLACK)
            binding.ivAddressIcon.setColorFilter(iconTint)
            binding.ivAddressLoader.setColorFilter(iconTint)

            // button background color
            val buttonColor =
                typedArray.getColor(R.styleable.RoutePointView_buttonBackgroundColor, Color.WHITE)
            binding.buttonBackground.setBackgroundColor(buttonColor)

            // button title
            val buttonTitleText =
                typedArray.getString(R.styleable.RoutePointView_buttonTitleText)
            // The current text is read before the next line replaces it, so the posted check can
            // tell whether the title changed.
            scheduleTitleLayout(binding.tvButtonTitle.text.toString(), buttonTitleText ?: "")
            binding.tvButtonTitle.text = buttonTitleText

            val buttonTitleLines = typedArray.getInteger(R.styleable.RoutePointView_buttonTitleMaxLines, 1)
            binding.tvButtonTitle.maxLines = buttonTitleLines

            // The color is set only when the attribute is present, so the layout's own title color
            // is kept otherwise.
            if (typedArray.hasValue(R.styleable.RoutePointView_buttonTitleTextColor)) {
                val buttonTitleColor = typedArray.getColor(
                    R.styleable.RoutePointView_buttonTitleTextColor, Color.BLACK
                )
                setButtonTitleColor(buttonTitleColor)
            }

            // button subtitle
            val buttonSubtitleText = typedArray.getString(R.styleable.RoutePointView_buttonSubtitleText)
            binding.tvButtonSubtitle.setText(buttonSubtitleText)

            // button first end icon
            val buttonEndIconDrawable = typedArray.getDrawableFromArray(
                context, R.styleable.RoutePointView_buttonEndFirstIconSrc
            )
            if (buttonEndIconDrawable != null) {
                binding.ivButtonEndFirstIcon.setImageDrawable(buttonEndIconDrawable)
                binding.ivButtonEndFirstIcon.show()
            } else {
                binding.ivButtonEndFirstIcon.gone()
            }

            val buttonEndIconTint = typedArray.getColor(
                R.styleable.RoutePointView_buttonEndFirstIconTint, Color.BLACK
            )
            binding.ivButtonEndFirstIcon.setColorFilter(buttonEndIconTint)

            // button second end icon
            val buttonEndIconDrawable2 = typedArray.getDrawableFromArray(
                context, R.styleable.RoutePointView_buttonEndSecondIconSrc
            )
            if (buttonEndIconDrawable2 != null) {
                binding.ivButtonEndSecondIcon.setImageDrawable(buttonEndIconDrawable2)
                binding.ivButtonEndSecondIcon.show()
            } else {
                binding.ivButtonEndSecondIcon.gone()
            }

            val buttonEndIconTint2 = typedArray.getColor(
                R.styleable.RoutePointView_buttonEndSecondIconTint, Color.BLACK
            )
            binding.ivButtonEndSecondIcon.setColorFilter(buttonEndIconTint2)

            typedArray.recycle()
        }

        // disable loader
        binding.ivAddressLoader.invisible()

        // end icon
        (binding.ivButtonEndFirstIcon.parent as? View)?.let { it.post { expandFirstIconTouchArea(it) } }
        (binding.ivButtonEndSecondIcon.parent as? View)?.let { it.post { expandSecondIconTouchArea(it) } }

        FontManager.setRegular(
            binding.tvButtonTitle,
            binding.tvButtonSubtitle
        )
    }

    /**
     * Shows the loader and the icon one at a time, each hidden with invisible so the slot keeps
     * its size.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.ivAddressIcon.invisible()
            // The animation is started only when the loader is not already visible, so repeated
            // setLoading(true) calls do not restart the rotation.
            if (!binding.ivAddressLoader.isVisible()) {
                binding.ivAddressLoader.show()
                binding.ivAddressLoader.clearAnimation()
                binding.ivAddressLoader.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            }
        } else {
            binding.ivAddressIcon.show()
            binding.ivAddressLoader.invisible()
            // Clearing the animation stops the rotation.
            binding.ivAddressLoader.clearAnimation()
        }
    }

    fun setButtonEndFirstIconVisible(isVisible: Boolean) {
        binding.ivButtonEndFirstIcon.setShown(isVisible)
    }

    fun setButtonEndSecondIconVisible(isVisible: Boolean) {
        binding.ivButtonEndSecondIcon.setShown(isVisible)
    }

    /**
     * Besides the enabled state, the chip, checked and close icons are shown only while enabled.
     */
    fun setCommentEnabled(isEnabled: Boolean) {
        binding.cComment.isEnabled = isEnabled
        binding.cComment.isChipIconVisible = isEnabled
        binding.cComment.isCheckedIconVisible = isEnabled
        binding.cComment.isCloseIconVisible = isEnabled
    }

    /**
     * The callback runs before the chip's visibility changes.
     */
    fun setCommentVisible(value: Boolean) {
        preLayoutCallback.invoke()
        binding.cComment.setShown(value)

        val iconLayoutParams = binding.ivAddressIcon.layoutParams
        // The address icon sits at 0.2 horizontal bias while the comment is shown and is centered
        // at 0.5 otherwise.
        val iconVisibleHorizontalBias = if (value) 0.2f else 0.5f

        if (iconLayoutParams is ConstraintLayout.LayoutParams) {
            // The constraint set is cloned and applied only when the bias actually differs, which
            // skips the copy and relayout for repeated calls with the same value; nothing happens
            // if the icon's params are not ConstraintLayout params.
            if (iconLayoutParams.horizontalBias != iconVisibleHorizontalBias) {
                val set = ConstraintSet()
                set.clone(binding.constraintRoot)
                set.setHorizontalBias(R.id.ivAddressIcon, iconVisibleHorizontalBias)
                set.applyTo(binding.constraintRoot)
            }
        }
    }

    fun getCommentView(): Chip = binding.cComment

    fun performButtonClick() {
        binding.button.performClick()
    }

    /**
     * Returns true only if the chip was visible and its click was performed; a hidden chip yields
     * false.
     */
    fun performCommentClick(): Boolean {
        if (binding.cComment.isVisible()) {
            binding.cComment.performClick()
            return true
        }
        return false
    }

    fun setAddressIcon(iconDrawable: Drawable?) {
        binding.ivAddressIcon.setImageDrawable(iconDrawable)
    }

    fun setAddressIconResource(iconDrawableRes: Int) {
        binding.ivAddressIcon.setImageResource(iconDrawableRes)
    }

    fun setAddressIconTint(@ColorInt color: Int) {
        binding.ivAddressIcon.setColorFilter(color)
        binding.ivAddressLoader.setColorFilter(color)
    }

    /**
     * The button always gets a click handler, even for a null listener; dispatchButtonClick drops
     * clicks while this view is disabled.
     */
    fun setButtonClickListener(listener: View.OnClickListener?) {
        binding.button.setOnClickListener {
            dispatchButtonClick(listener, it)
        }
    }

    fun setButtonEndFirstIconClickListener(listener: View.OnClickListener?) {
        // The icon is enabled exactly when a listener is given; setEditable can later change this
        // state.
        binding.ivButtonEndFirstIcon.isEnabled = listener != null
        binding.ivButtonEndFirstIcon.setOnClickListener {
            dispatchFirstIconClick(listener, it)
        }
    }

    fun setButtonEndFirstIconResource(@DrawableRes res: Int) {
        binding.ivButtonEndFirstIcon.setImageResource(res)
    }

    fun setButtonEndSecondIconClickListener(listener: View.OnClickListener?) {
        binding.ivButtonEndSecondIcon.isEnabled = listener != null
        binding.ivButtonEndSecondIcon.setOnClickListener {
            dispatchSecondIconClick(listener, it)
        }
    }

    fun setButtonEndSecondIconResource(@DrawableRes res: Int) {
        binding.ivButtonEndSecondIcon.setImageResource(res)
    }

    /**
     * The subtitle is hidden for null or empty text and shown otherwise.
     */
    fun setButtonSubtitle(text: CharSequence?) {
        preLayoutCallback.invoke()
        binding.tvButtonSubtitle.text = text
        binding.tvButtonSubtitle.setShown(text.isNullOrEmpty().not())
    }

    fun setButtonTitle(text: CharSequence?) {
        // The old title is read before the assignment below, so the deferred layout check compares
        // the previous and new text.
        preLayoutCallback.invoke()
        scheduleTitleLayout(binding.tvButtonTitle.text.toString(), text?.toString() ?: "")
        binding.tvButtonTitle.text = text
        binding.tvButtonTitle.setShown(text.isNullOrEmpty().not())
    }

    fun setButtonTitleColor(@ColorInt color: Int) {
        binding.tvButtonTitle.setTextColor(color)
    }

    /** Whether the point's end icon and comment can be used; the point itself follows isEnabled. */
    fun setEditable(editable: Boolean) {
        // Only the first end icon follows this flag; the second end icon keeps its own enabled
        // state.
        binding.ivButtonEndFirstIcon.isEnabled = editable
        binding.cComment.isEnabled = editable
    }

    fun setPreLayoutChangesListener(listener: (() -> Unit)?) {
        // Passing null restores a callback that does nothing.
        preLayoutCallback = listener ?: NullPreLayoutCallback
    }

    fun setCommentClickListeners(
        onClickListener: OnClickListener?, onCloseIconClickListener: OnClickListener?
    ) {
        binding.cComment.setOnClickListener {
            dispatchCommentClick(onClickListener, it)
        }

        binding.cComment.setOnCloseIconClickListener {
            dispatchCommentCloseClick(onCloseIconClickListener, it)
        }
    }

    /**
     * Only button clicks check this view's enabled state; the comment and end icon dispatchers
     * forward every click.
     */
    private fun dispatchButtonClick(listener: OnClickListener?, v: View) {
        if (isEnabled) {
            listener?.onClick(v)
        }
    }

    private fun dispatchCommentClick(listener: OnClickListener?, v: View) {
        listener?.onClick(v)
    }

    private fun dispatchCommentCloseClick(listener: OnClickListener?, v: View) {
        listener?.onClick(v)
    }

    private fun dispatchFirstIconClick(listener: OnClickListener?, v: View) {
        listener?.onClick(v)
    }

    private fun dispatchSecondIconClick(listener: OnClickListener?, v: View) {
        listener?.onClick(v)
    }

    /**
     * Posting defers the check until after the new text is set and measured, so lineCount reflects
     * the new title.
     */
    private fun scheduleTitleLayout(oldTitle: String, newValue: String) {
        binding.tvButtonTitle.post {
            applyTitleLayout(oldTitle, newValue)
        }
    }

    /**
     * Exceptions thrown during the check are caught by runCatching and discarded.
     */
    private fun applyTitleLayout(oldTitle: String, newValue: String) {
        runCatching {
            // The line count is used only once the view has been laid out and no layout is
            // pending; otherwise the check waits for the next layout pass.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                when {
                    // A multi-line title takes this branch even when its text did not change.
                    binding.tvButtonTitle.lineCount > 1 -> {
                        // The callback is called only when the margin will change or auto size
                        // will change the text size.
                        if (
                            binding.tvButtonTitle.marginBottom != binding.tvButtonTitle.marginTop ||
                            autoSizeTitle
                        ) {
                            preLayoutCallback.invoke()
                        }

                        binding.tvButtonTitle.setTopMargin(binding.tvButtonTitle.marginBottom)
                        defaultTitleTextSize?.let { textSize ->
                            (textSize.takeIf { autoSizeTitle })?.let { // apply auto size if it`s enabled
                                binding.tvButtonTitle.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX, 4 * (textSize / 5)
                                )
                            }
                        }
                    }
                    // A single-line title is reset only when its text changed; an unchanged
                    // single-line title is left as it is.
                    oldTitle != newValue -> {
                        // The callback is called only when the margin or the text size is not
                        // already at its default.
                        if (
                            binding.tvButtonTitle.marginBottom != 0 ||
                            defaultTitleTextSize != binding.tvButtonTitle.textSize
                        ) {
                            preLayoutCallback.invoke()
                        }

                        binding.tvButtonTitle.setTopMargin(0)
                        defaultTitleTextSize?.let {
                            binding.tvButtonTitle.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, it
                            )
                        }
                    }
                }
            } else {
                // The listener removes itself after the first layout change, so each deferred
                // check runs at most once.
                addOnLayoutChangeListener(
                    LayoutChangeListener(this, oldTitle, newValue)
                )
            }
        }
    }

    /**
     * Enlarges the icon's touch area by 16dp on every side through a TouchDelegate on its parent.
     * For example, a hit rect of (100, 20, 124, 44) with 16dp equal to 32px becomes (68, -12, 156,
     * 76). A view holds a single TouchDelegate, so if both end icons share a parent, the delegate
     * set last is the one in effect. Exceptions are discarded by runCatching.
     */
    private fun expandFirstIconTouchArea(parentView: View) {
        runCatching {
            val bounds = Rect()
            val padding = binding.ivButtonEndFirstIcon.context.dpToPx(16)
            binding.ivButtonEndFirstIcon.getHitRect(bounds)
            bounds.top -= padding
            bounds.left -= padding
            bounds.right += padding
            bounds.bottom += padding
            parentView.touchDelegate = TouchDelegate(bounds, binding.ivButtonEndFirstIcon)
        }
    }

    /**
     * Works like expandFirstIconTouchArea but for the second end icon, using the same 16dp padding
     * on each side.
     */
    private fun expandSecondIconTouchArea(parentView: View) {
        runCatching {
            val bounds = Rect()
            val padding = binding.ivButtonEndSecondIcon.context.dpToPx(16)
            binding.ivButtonEndSecondIcon.getHitRect(bounds)
            bounds.top -= padding
            bounds.left -= padding
            bounds.right += padding
            bounds.bottom += padding
            parentView.touchDelegate = TouchDelegate(bounds, binding.ivButtonEndSecondIcon)
        }
    }

    /**
     * Holds a reference to the route point and the two titles until the next layout change of the
     * view it was added to.
     */
    private class LayoutChangeListener(
        private val routePoint: RoutePointView,
        private val oldTitle: String,
        private val newValue: String
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removed before doing any work, so a relayout caused by the margin or size changes
            // below does not run this check again.
            v.removeOnLayoutChangeListener(this)

            when {
                // Applies the same two branches as applyTitleLayout, without the laid-out check,
                // because a layout has just finished.
                routePoint.binding.tvButtonTitle.lineCount > 1 -> {
                    if (
                        routePoint.binding.tvButtonTitle.marginBottom != routePoint.binding.tvButtonTitle.marginTop ||
                        routePoint.autoSizeTitle
                    ) {
                        routePoint.preLayoutCallback.invoke()
                    }

                    routePoint.binding.tvButtonTitle.setTopMargin(routePoint.binding.tvButtonTitle.marginBottom)
                    routePoint.defaultTitleTextSize?.let { textSize ->
                        (textSize.takeIf { routePoint.autoSizeTitle })?.let { // apply auto size if it`s enabled
                            routePoint.binding.tvButtonTitle.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, 4 * (textSize / 5)
                            )
                        }
                    }
                }
                oldTitle != newValue -> {
                    if (
                        routePoint.binding.tvButtonTitle.marginBottom != 0 ||
                        routePoint.defaultTitleTextSize != routePoint.binding.tvButtonTitle.textSize
                    ) {
                        routePoint.preLayoutCallback.invoke()
                    }

                    routePoint.binding.tvButtonTitle.setTopMargin(0)
                    routePoint.defaultTitleTextSize?.let {
                        routePoint.binding.tvButtonTitle.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, it
                        )
                    }
                }
            }
        }
    }

    /**
     * The initial callback, which does nothing.
     */
    private object DefaultPreLayoutCallback : (() -> Unit) {
        override fun invoke() {
            // empty
        }
    }

    /**
     * Set when a null listener is passed to setPreLayoutChangesListener; it also does nothing.
     */
    private object NullPreLayoutCallback : (() -> Unit) {
        override fun invoke() {
            // empty
        }
    }

    /**
     * The callback runs before the chip text changes; isFavorite defaults to false, which gives
     * the removable form.
     */
    fun setCommentText(text: CharSequence?, isFavorite: Boolean = false) {
        preLayoutCallback.invoke()
        binding.cComment.text = text

        binding.cComment.apply {
            // Favorite comments get no close icon, the secondary chip color and 12dp end padding.
            // Other comments get the clear icon, the accent chip color and 8dp end padding. Each
            // color comes from a theme attribute, with a fixed color resource passed as the
            // fallback.
            if (isFavorite) {
                closeIcon = null
                isCloseIconVisible = false
                setTextColor(
                    ThreadUtils.resolveColor(
                        context,
                        R.attr.SecondaryChipColor,
                        ContextCompat.getColor(context, R.color.BlackColorTrans54)
                    )
                )
                setTextEndPadding(context.dpToPx(12).toFloat())
            } else {
                setCloseIconResource(R.drawable.ic_clear)
                isCloseIconVisible = true
                setTextColor(
                    ThreadUtils.resolveColor(
                        context,
                        R.attr.AccentChipColor,
                        ContextCompat.getColor(context, R.color.BlackColorTrans87)
                    )
                )
                setTextEndPadding(context.dpToPx(8).toFloat())
            }
        }
    }
}
