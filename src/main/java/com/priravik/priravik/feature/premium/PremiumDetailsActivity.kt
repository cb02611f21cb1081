/*
 * Shows the details of one promo passed in the "promo" extra: a picture from a bitmap cache,
 * HTML-formatted text, and a button that either shares promo text or opens login. onCreate finds
 * the promo, sets up the toolbar and the shared-element transition, then calls logDisplay, which
 * fills every view from the promo. logDisplay runs again when the login activity returns and when
 * onInputCleared fires while the screen is ready. The activity is registered as a cache listener
 * only between onStart and onStop. The companion start method opens this screen with the same
 * transition name, so the picture can animate between screens.
 */
package com.priravik.priravik.feature.premium

import app.analytics.PromoCodeContract
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.transition.TransitionInflater
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.priravik.base.R
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.struct.SharePromoResponseEx
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.binding.PremiumDetailsBinding
import app.extensions.EventTracker
import app.extensions.ViewUtils
import app.ui.FontManager
import helpers.AppHelper
import utils.DimensionUtils
import kotlinx.coroutines.launch
import ui.TextInputListener

class PremiumDetailsActivity : HiltPremiumDetailsActivity(), TextInputListener {

    private lateinit var binding: PremiumDetailsBinding
    protected lateinit var promoCodeAnalytics: PromoCodeContract

    private var promo: SharePromoResponseEx? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        AppHelper.setupTheme(this)
        super.onCreate(savedInstanceState)
        binding = PremiumDetailsBinding.inflate(layoutInflater)
        val view = binding.root
        // When the content view cannot be set, onCreate stops here, before the result launcher is
        // registered or the promo is read.
        if (!setContentViewSafely(view))
            return
        // Registration has to happen during onCreate, because the Activity Result API throws if a
        // launcher is registered once the activity has reached STARTED.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                onActivityResultReturned(
                    result
                )
            }

        // On recreation the saved promo comes first, and the intent extra is used only when the
        // saved value is missing or of another type.
        if (savedInstanceState != null)
            promo = (savedInstanceState.getParcelable<Parcelable>("promo") as? SharePromoResponseEx)
                ?: intent?.extras?.getParcelable<SharePromoResponseEx>("promo")
        else {
            val extras = if (intent != null) intent.extras else null
            promo = extras?.getParcelable("promo")
        }
        // finish() only asks for the activity to close, so the rest of onCreate still runs, and
        // the code after this point reaches the promo through safe calls.
        if (promo == null)
            finish()

        toolbar = binding.toolbarLayout.toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            ViewUtils.setupActionBar(actionBar, this)
            actionBar.setHomeActionContentDescription(R.string.back)
            actionBar.setElevation(0F)

            // If there is no promo, or e() gives null, the title falls back to the generic premium
            // program string.
            val actionTitle = promo?.e() ?: getString(R.string.premium_program)
            actionBar.setTitle(actionTitle)
        }
        setupSharedElementTransition(binding.premiumPicture)
        FontManager.setRegular(binding.title)
        logDisplay()
    }

    override fun onStart() {
        super.onStart()
        pictureCache.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        pictureCache.removeListener(this)
    }

    /**
     * Fills all views from the current promo and the current login state, so it can be called
     * again to refresh. Each call replaces the button's callback instead of adding another one.
     */
    override fun logDisplay() {
        super.logDisplay()
        // The bitmap loads in a coroutine, and the image changes only when a bitmap comes back, so
        // a failed load leaves the previous picture in place.
        launch {
            val bitmap: Bitmap? = pictureCache.loadBitmap(promo?.f())
            if (bitmap != null)
                binding.premiumPicture.setImageBitmap(bitmap)
        }
        val htmlTxt = promo?.c() ?: ""
        binding.title.setText(AppHelper.formatHtml(this, htmlTxt, 20), TextView.BufferType.SPANNABLE)

        // A logged-in user sees the share button only when the promo has j(). Any other user
        // always sees a login button, and after login the refresh reaches this branch again.
        if (authPresenter.isAuthorized) {
            val sharePromo = promo?.j()
            if (sharePromo != null) {
                ViewUtils.show(binding.promoButton)
                binding.promoButton.setLabel(0, sharePromo.b())
                binding.promoButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {

                    override fun onClick(code: Int) {
                        promoCodeAnalytics.trackPromoShare(promo)
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, sharePromo.c())
                        // The chooser gets a null title, so the system shows its default title.
                        startActivity(Intent.createChooser(intent, null as CharSequence?))
                    }
                })
            } else {
                ViewUtils.hide(binding.promoButton)
            }
        } else {
            ViewUtils.show(binding.promoButton)
            binding.promoButton.setLabel(0, getString(R.string.do_auth))
            binding.promoButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {

                override fun onClick(code: Int) {
                    // The login result is not inspected, because the return handler simply
                    // rebuilds the screen from the login state at that moment.
                    resultLauncher?.launch(LoginActivity.createIntent(this@PremiumDetailsActivity))
                }
            })
        }
    }

    private fun onActivityResultReturned(result: ActivityResult?) {
        logDisplay()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The info menu is inflated only when b() is neither null nor blank. Otherwise the menu
        // stays empty apart from what the superclass adds.
        val code = if (promo != null) promo!!.b() else null
        if (!code.isNullOrBlank()) {
            menuInflater.inflate(R.menu.menu_premium_details, menu)
            val color = ContextCompat.getColor(this, R.color.IconLight)
            AppHelper.tintMenuIcons(menu, color)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering lets go of the callback, which holds a reference to this activity.
        if (resultLauncher != null) {
            resultLauncher?.unregister()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        } else if (id == R.id.info) {
            // A blank code is passed on when b() gives null, but the info item exists only when
            // b() was not blank at menu creation.
            val code = promo?.b() ?: ""
            EventTracker.openInfo(this, code, false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the menu from being shown when there is none.
        if (menu == null)
            return false
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.info)
        if (item != null) {
            // From API 29 (Q) the icon is tinted with BlendModeColorFilter, and older versions use
            // the PorterDuff overload. Both use SRC_IN with the theme's ActionBarMenuItemColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                item.icon?.colorFilter = BlendModeColorFilter(
                    DimensionUtils.resolveColorAttr(
                        this,
                        R.attr.ActionBarMenuItemColor
                    ), BlendMode.SRC_IN
                )
            } else
                item.icon?.setColorFilter(
                    DimensionUtils.resolveColorAttr(
                        this,
                        R.attr.ActionBarMenuItemColor
                    ), PorterDuff.Mode.SRC_IN
                )
        }
        return true
    }

    private fun setupSharedElementTransition(view: View) {
        // This name must match the one set in start, or the shared picture will not animate
        // between the screens.
        ViewCompat.setTransitionName(binding.premiumPicture, "image_view_transition")
        val transition =
            TransitionInflater.from(this).inflateTransition(android.R.transition.move).apply {
                duration = 350L
                interpolator = FastOutSlowInInterpolator()
                addTarget(view)
            }
        // Only the exit and return transitions are set, and both use a 350 ms move with
        // fast-out-slow-in easing.
        window.sharedElementReturnTransition = transition
        window.sharedElementExitTransition = transition
    }

    override fun onInputCleared() {
        if (isReady())
            // Posting to the view's queue runs the refresh after the current message has been
            // handled, not inside the listener callback.
            binding.premiumPicture.post { refreshLater() }
    }

    private fun refreshLater() {
        logDisplay()
    }

    companion object {

        fun start(
            activity: Activity?,
            promo: SharePromoResponseEx,
            shared: View?
        ) {
            val intent = Intent(activity, PremiumDetailsActivity::class.java)
            intent.putExtra("promo", promo)
            var options: ActivityOptions? = null
            // Without a shared view the activity starts with null options, meaning no scene
            // transition. With a null activity nothing is started.
            if (shared != null) {
                ViewCompat.setTransitionName(shared, "image_view_transition")
                options = ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    Pair.create(shared, "image_view_transition")
                )
            }
            activity?.startActivity(intent, if (options != null) options.toBundle() else null)
        }
    }
}
