/*
 * Shows one cached picture full screen, opened through launch with a URL and an optional title,
 * with a shared-element move from the tapped view. onCreate styles the toolbar, installs a drag
 * listener on the photo, posts the bitmap lookup, sets the enter and return transitions and makes
 * the system bars translucent. Dragging the photo fades the background and slides the toolbar
 * away. Releasing it past a quarter of the photo's height finishes with the reverse transition;
 * otherwise the background and toolbar are restored. The activity is registered with pictureCache
 * only between onStart and onStop.
 */
package com.priravik.priravik.feature.photo

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.Color.argb
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import app.binding.PhotoViewBinding
import com.priravik.base.R
import ui.TextInputListener
import keyboard.KeyboardUtils
import kotlin.math.abs
import app.account.storage.PictureType
import utils.ThreadUtils

class ViewPhotoActivity : HiltViewPhotoActivity(), TextInputListener {

    private lateinit var binding: PhotoViewBinding
    /**
     * Read from the intent in onCreate before the first load; stays null when the extra is missing
     * and is passed to the cache as is.
     */
    private var photoUrl: String? = null

    companion object {
        /**
         * launch gives the source view this name and setupSharedElementTransition gives it to
         * binding.photo, so the two views pair up for the shared-element animation.
         */
        private const val ANIM_NAME = "view_photo_view_transition"
        private const val ANIM_DURATION = 350L
        private const val INTENT_ARG_URL = "extra_photo_source_url"
        private const val INTENT_ARG_TITLE = "extra_title"

        /**
         * With a null view no options bundle is built and the activity starts without a scene
         * transition; with a null activity the safe call skips startActivity entirely.
         */
        fun launch(activity: Activity?, url: String?, title: String?, view: View?) {
            val intent = Intent(activity, ViewPhotoActivity::class.java).apply {
                putExtra(INTENT_ARG_URL, url)
                putExtra(INTENT_ARG_TITLE, title)
            }
            val compat = view?.let {
                ViewCompat.setTransitionName(it, ANIM_NAME)
                ActivityOptions.makeSceneTransitionAnimation(activity, Pair(it, ANIM_NAME))
            }
            activity?.startActivity(intent, compat?.toBundle())
        }
    }

    private fun closeActivity() {
        finishWithTransition()
    }

    private fun loadPhotoBitmap() {
        // Looks only in the cache under TEMP. On a miss the loading panel stays visible and the
        // photo stays hidden until a later call finds the bitmap.
        val bitmap = pictureCache.getPicture(photoUrl, PictureType.TEMP)
        if (bitmap != null) {
            binding.photo.setImageBitmap(bitmap)
            binding.loadingPanel.visibility = View.GONE
            binding.photo.visibility = View.VISIBLE
        }
    }

    private fun finishWithTransition() {
        finishAfterTransition()
    }

    /**
     * Re-runs the posted cache lookup, so a picture that was missing at creation can still appear.
     */
    override fun onInputCleared() {
        loadPhotoAsync()
    }

    private fun setupSharedElementTransition(view: View) {
        ViewCompat.setTransitionName(binding.photo, ANIM_NAME)
        // The same move transition, limited to the given view, serves both entering and returning.
        val move = TransitionInflater.from(this).inflateTransition(android.R.transition.move).apply {
            duration = ANIM_DURATION
            interpolator = FastOutSlowInInterpolator()
            addTarget(view)
        }
        // The photo returns with the same 350 ms move it uses when entering.
        window.sharedElementReturnTransition = move
        window.sharedElementEnterTransition = move
    }

    private fun loadPhotoAsync() {
        // Posting defers the lookup until the photo view's queue runs, after onCreate has
        // returned.
        binding.photo.post{
            loadPhotoBitmap()
        }
    }

    override fun onInputChanged(s: String?) = super.onInputChanged(s)
    override fun onInputSubmitted(s: String?) = super.onInputSubmitted(s)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhotoViewBinding.inflate(layoutInflater)
        // If the content view was not set, all further setup is skipped and the bindings are never
        // wired.
        if (!setContentViewSafely(binding.root)) return

        setSupportActionBar(binding.toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_clear)
            // On API 29 and newer a BlendModeColorFilter is used; older versions use the
            // PorterDuff overload; both tint the clear icon white with SRC_IN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                upArrow?.colorFilter =
                    BlendModeColorFilter(
                        ContextCompat.getColor(this, R.color.WhiteColor),
                        BlendMode.SRC_IN,
                    )
            else
                upArrow?.setColorFilter(
                    ContextCompat.getColor(this, R.color.WhiteColor),
                    PorterDuff.Mode.SRC_IN,
                )
            it.setHomeAsUpIndicator(upArrow)
            it.setHomeActionContentDescription(R.string.back)

            val title = intent?.getStringExtra(INTENT_ARG_TITLE)
            // The title display is switched on only when a title was passed; otherwise the title
            // is set to an empty string.
            if (title != null)
                it.setDisplayShowTitleEnabled(true)
            it.title = title.orEmpty()
        }

        binding.loadingPanel.visibility = View.VISIBLE

        // Captured by the listener and shared by its three callbacks; each drag start resets them.
        var startTop = 0
        var shouldClose = false

        val dragListener = object : DraggableCoordinatorLayout.ViewDragListener {
            override fun onDragStarted(view: View, activePointerId: Int) {
                startTop = view.top
                shouldClose = false
                // Slide the toolbar out while the photo is dragged
                val toolbar = binding.toolbar
                // Cancelling first stops a running show or hide animation from competing with the
                // new one.
                toolbar.animate().cancel()
                toolbar.animate()
                    .translationY(toolbar.height * -1f)
                    .alpha(0f)
                    .setDuration(200L)
                    .setInterpolator(FastOutLinearInInterpolator())
                    .setStartDelay(150L)
                    .start()
            }

            override fun onDragged(
                view: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int
            ) {
                // The close threshold is a quarter of the photo height: for an 800 px photo, delta
                // is 200, so moving 201 px from startTop sets shouldClose; moving back under it
                // clears it again.
                val delta = (view.height * .25).toInt()
                shouldClose = abs(startTop - top) > delta

                // Opacity falls linearly with distance: moving 200 px on an 800 px photo gives
                // 0.75, so alpha = (0.75 * 255 + 0.5).toInt() = 191.
                val percent = (1f - abs(startTop - top).toFloat() / view.height)
                // Keeps the current RGB and replaces only the alpha; falls back to black when the
                // background is not a ColorDrawable.
                val color = (binding.contentLayout.background as? ColorDrawable)
                    ?.color ?: Color.BLACK

                binding.contentLayout
                    .setBackgroundColor(
                        argb(
                            (percent * 255f + .5f).toInt(),
                            Color.red(color),
                            Color.green(color),
                            Color.blue(color)
                        )
                    )
            }

            override fun onDragReleased(view: View, xvel: Float, yvel: Float) {
                // A release past the threshold finishes with the return transition instead of
                // snapping back.
                if (shouldClose) closeActivity()
                else {
                    KeyboardUtils.hide(binding.contentLayout)
                    val color = (binding.contentLayout.background as? ColorDrawable)
                        ?.color ?: Color.BLACK
                    // Restores full opacity with the same RGB, undoing the fade from onDragged.
                    binding.contentLayout
                        .setBackgroundColor(
                            argb(
                                (255f).toInt(),
                                Color.red(color),
                                Color.green(color),
                                Color.blue(color)
                            )
                        )
                    binding.contentLayout.requestLayout()
                    // Bring the toolbar back
                    val toolbar = binding.toolbar
                    toolbar.animate().cancel()
                    toolbar.animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(200L)
                        .setInterpolator(LinearOutSlowInInterpolator())
                        .setStartDelay(150L)
                        .start()
                }
            }
        }

        binding.contentLayout.setViewDragListener(dragListener)
        // Only the photo is registered as draggable, so only it triggers these callbacks.
        binding.contentLayout.addDraggableView(binding.photo)

        photoUrl = intent?.getStringExtra(INTENT_ARG_URL)
        loadPhotoAsync()
        setupSharedElementTransition(binding.photo)

        // Mask and value are identical, so both translucent flags are switched on.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
        )
        ThreadUtils.applyTopInset(this, binding.root, object : Function1<Int, Unit> {
            override fun invoke(p1: Int) {
                val layoutParams = binding.toolbar.layoutParams as ViewGroup.MarginLayoutParams?
                if (layoutParams != null) {
                    // Pushes the toolbar down by the top inset so it sits below the translucent
                    // status bar.
                    layoutParams.topMargin += p1
                }
                binding.toolbar.layoutParams = layoutParams
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button also finishes with the return transition; the item is still
                // passed on to super.
                finishWithTransition()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Registration is undone in onStop, so the cache holds this activity only while it is
        // started.
        pictureCache.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        pictureCache.removeListener(this)
    }
}
