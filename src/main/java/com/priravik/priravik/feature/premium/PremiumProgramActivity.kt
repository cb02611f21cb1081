/*
 * Runs the premium program screen, where a signed-in user can enter a promo code and see either a
 * bonus list or a single shareable promo panel, and a signed-out user gets a sign-in prompt.
 * onCreate inflates the layout, then calls initViews, setViewsListeners and display, in that
 * order. display asks the presenter to load promo data, and the presenter reports back through
 * onGetMyPromo or onGetMyPromoOld, with showLoading and hideLoading around the request. Code
 * activation locks the input in activateCode and unlocks it in onCodeActivated. A picture-manager
 * subscription held between onStart and onStop refreshes the list when images arrive.
 */
package com.priravik.priravik.feature.premium

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.orderacar.R
import com.priravik.priravik.di.components.PremiumProgramActivityComponent
import com.priravik.priravik.di.modules.PremiumProgramModule
import com.priravik.priravik.feature.analytics.PromoCodeActivityAnalytics
import com.priravik.priravik.struct.SharePromoResponse
import com.priravik.priravik.struct.SharePromoResponseEx
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.ui.activities.BaseActivity
import com.priravik.priravik.ui.decorations.BonusItemDecoration
import com.priravik.priravik.ui.interfaces.DebouncedClickListener
import com.priravik.priravik.ui.interfaces.PictureLoaded
import com.priravik.priravik.ui.widgets.CustomProgressBar
import com.priravik.priravik.utils.AuthNavigator
import com.priravik.priravik.utils.DateUtils
import com.priravik.priravik.utils.DensityUtils
import app.extensions.ViewUtils
import javax.inject.Inject
import ru.priravik.tools.VisibilityUtils
import ru.priravik.tools.ui.SpaceItemDecoration

class PremiumProgramActivity : BaseActivity(), PremiumView, PictureLoaded {

    /**
     * lateinit, so reading it before injection has filled it throws; onCreate calls
     * trackScreenOpened right after super.onCreate, so injection must be complete by then.
     */
    @Inject
    lateinit var promoCodeActivityAnalytics: PromoCodeActivityAnalytics
    @Inject
    lateinit var premiumPresenter: PremiumPresenter

    /**
     * Created in initViews; later calls use ?. and do nothing while it is still null.
     */
    private var premiumAdapter: PremiumAdapter? = null

    private var premiumComponent: PremiumProgramActivityComponent? = null

    /**
     * Uses findViewById throughout, so it must run after setContentView, as onCreate does.
     */
    override fun initViews() {
        super.initViews()

        toolbar = findViewById(R.id.tool_bar)

        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.back_button)
            actionBar.setHomeActionContentDescription(R.string.back)
            actionBar.elevation = 0.0f
            actionBar.setTitle(R.string.premium_program)
        }

        loader = findViewById(R.id.loader)

        (findViewById<TextView>(R.id.auth_text)).setText(R.string.promo_auth_text)

        //promo
        findViewById<RecyclerView>(R.id.bonuses_list).apply {
            layoutManager = LinearLayoutManager(this@PremiumProgramActivity)
            // dpToPx converts 8dp to pixels for the current screen density before it is passed to
            // the decoration.
            addItemDecoration(SpaceItemDecoration(0, DensityUtils.dpToPx(this@PremiumProgramActivity, 8), DensityUtils.dpToPx(this@PremiumProgramActivity, 8)))
            addItemDecoration(BonusItemDecoration(this@PremiumProgramActivity))
        }

        // A tapped bonus opens its details screen and passes the tapped view along as the
        // transition source.
        premiumAdapter = PremiumAdapter(object : PremiumAdapter.PremiumAdapterItemListener {

            override fun onItemClick(item: SharePromoResponseEx, transitionView: View) {
                PremiumDetailsActivity.start(this@PremiumProgramActivity, item, transitionView)
            }

        })
        findViewById<RecyclerView>(R.id.bonuses_list).adapter = premiumAdapter

        ViewUtils.applyRegularFont(
            findViewById(R.id.auth_text),
            findViewById(R.id.auth_button),
            findViewById(R.id.code),
            findViewById(R.id.code_activate)
        )

        // My promo
        ViewUtils.applyMediumFont(
            findViewById(R.id.mypromo_info),
            findViewById(R.id.mypromo_code),
            findViewById(R.id.mypromo_share),
            findViewById<LinearLayout>(R.id.mypromo_panel).findViewById(R.id.mypromo_label)
        )
    }

    override fun setViewsListeners() {
        super.setViewsListeners()

        findViewById<EditText>(R.id.code).apply {
            // Any IME_ACTION_SEND returns true so the keyboard's default handling is skipped.
            // Activation fires only on a null or ACTION_DOWN event, so a press that delivers both
            // down and up activates once.
            setOnEditorActionListener { _, i, keyEvent ->
                if (i == EditorInfo.IME_ACTION_SEND) {
                    // IME actions usually come without a key event
                    if (keyEvent == null || keyEvent.action == KeyEvent.ACTION_DOWN) {
                        activateCode()
                    }
                    true
                } else {
                    false
                }
            }
            // Hardware Enter keys are consumed on both down and up but activate only on down,
            // which avoids a double request per press.
            setOnKeyListener { _, i, keyEvent ->
                if (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        activateCode()
                    }
                    true
                } else {
                    false
                }
            }
        }
        findViewById<MaterialButton>(R.id.code_activate).setOnClickListener {
            activateCode()
        }
    }

    /**
     * An empty field shows a hint anchored to the field and sends nothing. Otherwise the field is
     * disabled and the button made invisible, which also stops it taking clicks, so no second
     * request can start until onCodeActivated restores both.
     */
    private fun activateCode() {
        val code = findViewById<EditText>(R.id.code).text.toString()
        if (code.isEmpty()) {
            showMessage(
                findViewById(R.id.code),
                getString(R.string.InputCodeMsg)
            )
        } else {
            findViewById<EditText>(R.id.code).isEnabled = false
            findViewById<MaterialButton>(R.id.code_activate).visibility = View.INVISIBLE
            findViewById<CustomProgressBar>(R.id.activating_progress).visibility = View.VISIBLE
            premiumPresenter.activateCode(code)
        }
    }

    /**
     * Paired with the unsubscribe in onStop, so onPictureLoaded is only delivered while the screen
     * is started.
     */
    override fun onStart() {
        super.onStart()
        pictureManager().subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        pictureManager().unsubscribe(this)
    }

    /**
     * If componentBuilder is null, plus is never called, premiumComponent stays null and inject is
     * skipped, leaving the lateinit fields unset.
     */
    override fun injectDependencies() {
        super.injectDependencies()
        premiumComponent = componentBuilder?.plus(PremiumProgramModule(this))
        premiumComponent?.inject(this)
    }

    /**
     * Runs from onCreate and again from onActivityResult, so each branch sets every view state it
     * depends on. The signed-in branch clears the sign-in click listener and leaves showing the
     * promo content to the presenter's callbacks.
     */
    override fun display() {
        super.display()
        if (authManager().isAuthorized()) {
            findViewById<LinearLayout>(R.id.unauthorized_layout).visibility = View.GONE
            findViewById<View>(R.id.auth_button).setOnClickListener(null)
            premiumPresenter.loadPromo()
        } else {
            findViewById<LinearLayout>(R.id.unauthorized_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.promo_content).visibility = View.GONE
            findViewById<RecyclerView>(R.id.bonuses_list).visibility = View.GONE

            findViewById<View>(R.id.auth_button).setOnClickListener(View.OnClickListener {
                promoCodeActivityAnalytics.trackAuthClicked()
                AuthNavigator.openAuth(this@PremiumProgramActivity)
            })
        }
    }

    override fun showLoading() {
        showLoader(null)
    }

    /**
     * The input is unlocked before the response is inspected, so it is restored on success, server
     * refusal and failure alike. A null response counts as a connection error. Otherwise the
     * server's message is shown, and the field is cleared only on success.
     */
    override fun onCodeActivated(response: SuccessMessageResponse?) {
        findViewById<MaterialButton>(R.id.code_activate).visibility = View.VISIBLE
        findViewById<CustomProgressBar>(R.id.activating_progress).visibility = View.INVISIBLE
        findViewById<EditText>(R.id.code).isEnabled = true
        if (response != null) {
            if (response.isSuccess()) {
                promoCodeActivityAnalytics.trackCodeActivated()
                findViewById<EditText>(R.id.code).setText("")
            }
            showMessage(
                findViewById(R.id.code_activate),
                response.getMessage()
            )
        } else {
            showMessage(
                findViewById(R.id.code_activate),
                getString(R.string.ConnectionErrorMsg)
            )
            promoCodeActivityAnalytics.trackActivationError()
        }
    }

    /**
     * A null list leaves the adapter's previous items in place while the list is still shown.
     */
    override fun onGetMyPromo(bonuses: List<SharePromoResponseEx>?) {
        findViewById<LinearLayout>(R.id.promo_content).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.bonuses_list).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.mypromo_content).visibility = View.GONE
        if (bonuses != null) {
            premiumAdapter?.setItems(bonuses)
        }
    }

    /**
     * Skipped once the activity is no longer alive. Posting through the list's message queue runs
     * the full refresh on the UI thread rather than during whatever work is in progress when the
     * callback fires.
     */
    override fun onPictureLoaded() {
        if (isActivityAlive())
            findViewById<RecyclerView>(R.id.bonuses_list).post {
                premiumAdapter?.notifyDataSetChanged()
            }
    }

    override fun hideLoading() {
        hideLoader()
    }

    /**
     * Handles the single-promo response and hides the bonus list. A missing, empty or
     * whitespace-only code hides the panel and shows a connection error instead.
     */
    override fun onGetMyPromoOld(promo: SharePromoResponse?) {
        findViewById<LinearLayout>(R.id.promo_content).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.bonuses_list).visibility = View.GONE
        if (promo != null && !promo.code.isNullOrBlank()) {
            findViewById<TextView>(R.id.mypromo_info).setText(
                DateUtils.formatText(
                    this,
                    promo.description,
                    20
                ),
                TextView.BufferType.SPANNABLE
            )
            // The content description copies the displayed text with the placeholder token
            // replaced by the app name, so screen readers announce the name rather than the token.
            findViewById<TextView>(R.id.mypromo_info).contentDescription =
                findViewById<TextView>(R.id.mypromo_info).text.toString()
                    .replace("#maximpremrub#", getString(R.string.app_name))
            findViewById<TextView>(R.id.mypromo_code).text = promo.code
            findViewById<MaterialButton>(R.id.mypromo_share).setOnClickListener(object :
                DebouncedClickListener(1000L) {
                override fun onDebouncedClick(v: View) {
                    // Shares promo.shareText as plain text through a chooser with no title.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, promo.shareText)
                    startActivity(Intent.createChooser(intent, null))
                }

            })
            VisibilityUtils.setVisibility(findViewById<LinearLayout>(R.id.mypromo_panel), View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.mypromo_panel).visibility = View.GONE
            showMessage(
                findViewById(R.id.mypromo_panel),
                getString(R.string.ConnectionErrorMsg)
            )
        }
    }

    /**
     * Ordering matters here: the layout must exist before initViews, and listeners must exist
     * before display.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_program)
        promoCodeActivityAnalytics.trackScreenOpened()
        initViews()
        setViewsListeners()
        display()
        // A launch URI such as ...?code=ABC prefills "ABC" but does not activate it. A URI without
        // that parameter yields null, which leaves the field empty.
        if (intent != null) {
            if (intent.data != null) {
                findViewById<EditText>(R.id.code).setText(intent.data!!.getQueryParameter("code"))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow just finishes this activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result with request code 7 reruns display, so the screen rechecks authorization and
        // reloads promo data if the user is now signed in.
        if (requestCode == 7) {
            display()
        }
    }
}
