/*
 * Shows the user's payment methods so one can be picked and handed back to the calling screen as
 * an activity result. The presenter loads methods, optionally for a trip id, and reports them
 * through onPayments, which caches the list, rechecks the current selection and fills the adapter.
 * Adapter callbacks either return a method and finish, or open the account screen, whose return
 * triggers a reload. Authorization decides whether the list or the sign-in prompt is visible. The
 * list, selection and trip id are kept across recreation in the saved state, and the presenter
 * runs only between onStart and onStop.
 */
package com.priravik.priravik.feature.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.orderacar.R
import com.priravik.priravik.di.components.ActivityComponentBuilder
import com.priravik.priravik.di.components.PaymentsActivityComponent
import com.priravik.priravik.di.modules.PaymentsModule
import com.priravik.priravik.feature.analytics.PaymentsAnalytics
import com.priravik.priravik.struct.LoginResponse
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.ui.adapters.PaymentMethodsAdapter
import com.priravik.priravik.ui.decorations.AddressItemDecoration
import com.priravik.priravik.utils.AuthNavigator
import app.extensions.ViewUtils
import com.priravik.priravik.ui.activities.BaseActivity
import com.priravik.priravik.ui.activities.PaymentAccountActivity
import com.priravik.priravik.ui.widgets.PriravikProgressBar
import javax.inject.Inject

class PaymentsActivity : BaseActivity(),
        PaymentMethodsAdapter.Callbacks,
        PaymentsView {

    @Inject
    lateinit var paymentsPresenter: PaymentsPresenter


    @Inject
    lateinit var paymentsAnalytics: PaymentsAnalytics

    private var adapter: PaymentMethodsAdapter? = null

    var paymentsActivityComponent: PaymentsActivityComponent? = null

    /**
     * Stays null when no trip id was passed, and is then passed as null to loadPayments.
     */
    private var tripId: Long? = null

    /**
     * Last list from the presenter or from saved state; null means nothing has loaded yet, which
     * makes onAuthData load instead of reusing it.
     */
    private var methods: ArrayList<PaymentMethod>? = null
    private var selectedMethod: PaymentMethod? = null

    /**
     * Anchors snackbars to the payment list when the layout has one, otherwise falls back to the
     * base view.
     */
    override fun getSnackbarView(): View = if (findViewById<RecyclerView>(R.id.list_payment_methods) == null) super.getSnackbarView() else findViewById(R.id.list_payment_methods)

    override fun initViews() {
        super.initViews()
        toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            f(true)
            d(true)
            c(R.drawable.back_button)
            b(R.string.back)

            d(R.string.Payment)
        }

        progressBar = findViewById<PriravikProgressBar>(R.id.loader)

        findViewById<TextView>(R.id.auth_text).setText(R.string.payment_method_auth_text)

        with (findViewById<RecyclerView>(R.id.list_payment_methods)) {
            addItemDecoration(AddressItemDecoration(this@PaymentsActivity))
            layoutManager = LinearLayoutManager(this@PaymentsActivity)
            // Receives only the selection here, so onCreate must set selectedMethod before calling
            // initViews; rows are filled later by setItems.
            adapter = PaymentMethodsAdapter(this@PaymentsActivity, this@PaymentsActivity, selectedMethod).also {
                this@PaymentsActivity.adapter = it
            }
        }

        ViewUtils.setupViews(
                findViewById<TextView>(R.id.auth_text),
                findViewById<MaterialButton>(R.id.auth_button)
        )
    }

    override fun setViewsListeners() {
        super.setViewsListeners()
        // The button's listener is cleared once signed in, so calling this again after an auth
        // change swaps its behaviour.
        if (authInteractor().isAuthorized()) {
            findViewById<MaterialButton>(R.id.auth_button).setOnClickListener(null)
        } else {
            findViewById<MaterialButton>(R.id.auth_button).setOnClickListener {
                paymentsAnalytics.trackAuthClick()
                AuthNavigator.startAuth(this)
            }
        }
    }

    /**
     * A cached list is shown again without a new request; reloading happens only when nothing is
     * cached. The visibility and the button listener are refreshed whether or not the user is
     * signed in.
     */
    override fun onAuthData(loginResponse: LoginResponse) {
        super.onAuthData(loginResponse)
        if (authInteractor().isAuthorized()) {
            if (methods == null) {
                paymentsPresenter.loadPayments(tripId)
            } else {
                adapter?.setItems(methods!!, selectedMethod)
            }
        }
        display()
        setViewsListeners()
    }

    /**
     * setResult runs before super so the current selection, even null, reaches the caller when the
     * screen closes.
     */
    override fun onBackPressed() {
        returnSelectedMethod(selectedMethod)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload after returning from the payment account screen
        if (requestCode == 15) {
            paymentsPresenter.loadPayments(tripId)
        }
    }

    /**
     * Sets the result first because finish delivers whatever result is set at that moment.
     */
    override fun onMethodSelected(method: PaymentMethod) {
        returnSelectedMethod(method)
        finish()
    }

    override fun onMethodInfo(method: PaymentMethod) {
        paymentsAnalytics.trackMethodInfo(method)
        val intent = Intent(this@PaymentsActivity, PaymentAccountActivity::class.java).apply {
            putExtra("payment_method", method)
        }
        startActivityForResult(intent, 15)
    }

    override fun showLoading() {
        showLoadingDialog(getString(R.string.loadingData))
    }

    override fun hideLoading() {
        hideLoadingDialog()
    }

    override fun onPayments(list: List<PaymentMethod>?) {
        // A null list keeps the previous items and selection unchanged.
        if (list == null) return
        methods = ArrayList(list)
        val m = selectedMethod
        if (m != null) {
            // Drop the selection if the method is gone or unavailable
            val method = paymentsPresenter.findMethod(m.id!!)
            selectedMethod =
                    if (method == null || !method.available) {
                        null
                    } else {
                        method
                    }
        }
        adapter?.setItems(methods!!, selectedMethod)
        display()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymentmethods)

        paymentsAnalytics.trackOpen()

        // A fresh launch reads the caller's extras, while a recreated activity reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            selectedMethod = intent.getParcelableExtra("method")
            if (intent.hasExtra("ride_id")) {
                tripId = intent.extras?.getLong("ride_id")
            }
        } else {
            methods = savedInstanceState.getParcelableArrayList("methods")
            selectedMethod = savedInstanceState.getParcelable("method")
            // getLong gives 0 when the key is absent, so 0 is treated as having no trip id.
            val t = savedInstanceState.getLong("ride_id")
            if (t != 0L) {
                tripId = t
            }
        }

        initViews()
    }


    override fun injectDependencies() {
        super.injectDependencies()
        // With no component builder nothing is injected, and the lateinit presenter and analytics
        // stay unset.
        activityComponentBuilder?.let {
            paymentsActivityComponent = it.plus(PaymentsModule(this))
            paymentsActivityComponent?.inject(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        paymentsActivityComponent = null
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putParcelableArrayList("methods", methods)
            putParcelable("method", selectedMethod)
            // The trip id is written only when present, which pairs with the zero check on
            // restore.
            tripId?.let { putLong("ride_id", it) }
        }
    }

    /**
     * Only one of the list and the unauthorized layout is visible at a time, chosen by the current
     * auth state.
     */
    override fun display() {
        super.display()
        if (authInteractor().isAuthorized()) {
            findViewById<ViewGroup>(R.id.list_payment_methods).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.unauthorized_layout).visibility = View.GONE
        } else {
            findViewById<ViewGroup>(R.id.list_payment_methods).visibility = View.GONE
            findViewById<LinearLayout>(R.id.unauthorized_layout).visibility = View.VISIBLE
        }

    }

    override fun onStart() {
        super.onStart()
        paymentsPresenter.start()
    }

    override fun onStop() {
        super.onStop()
        paymentsPresenter.stop()
    }

    /**
     * Records the choice, null included, and sets it as an OK result under "method" without
     * closing the screen; callers decide whether to finish.
     */
    private fun returnSelectedMethod(method: PaymentMethod?) {
        paymentsAnalytics.trackMethodSelected(method)
        val intent = Intent()
        intent.putExtra("method", method)
        setResult(Activity.RESULT_OK, intent)
    }
}
