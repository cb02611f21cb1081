/*
 * Runs a screen that creates or edits one saved address template: its name, its color and a single
 * route point. onCreate registers an address-search result launcher, shows a loading dialog and
 * attaches the presenter with the launching intent. The views are built only later, in the
 * FavoriteView callback onFavoriteSaved, which also wires the save button, fills the inputs and
 * requests colors. The presenter's template object is the shared state: name, color, meet point
 * and route point are written into it before validation, saving or instance-state saving. Save and
 * delete both show a loading dialog, and their responses set the activity result and finish on
 * success.
 */
package com.priravik.priravik.feature.template

import adapters.ColorsAdapter
import adapters.RoutePointsAdapter
import analytics.FavoritesAnalytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.ui.widgets.LoadingDialog
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.ui.PaddingItemDecoration
import common.BaseActivity
import common.TemplatePresenterImpl
import databinding.AddAddressBinding
import di.AddAddressComponent
import app.extensions.isDisplayed
import app.extensions.makeVisible
import favorite.FavoritePresenter
import favorite.FavoriteView
import helpers.SnackbarHelper
import meetpoint.MeetPointFragment
import modules.AddAddressModule
import utils.ViewHelper
import java.util.Locale

class AddAddressActivity : BaseActivity(), ColorsAdapter.Listener, MeetPointFragment.Listener, FavoriteView {
    /**
     * Declared lateinit, so any access before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var favoritePresenter: FavoritePresenter
    /**
     * Kept so the injected component can be released in onDestroy.
     */
    private var presenterSubscription: AddAddressComponent? = null
    lateinit var favoritesAnalytics: FavoritesAnalytics
    private var colorsAdapter: ColorsAdapter? = null
    private var addressResultLauncher: ActivityResultLauncher<Intent>? = null
    private var routePointsAdapter: RoutePointsAdapter? = null
    private lateinit var binding: AddAddressBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AddAddressBinding.inflate(layoutInflater)
        val view = binding.root
        // When checkLayout returns false, onCreate stops here, so no launcher is registered and
        // the presenter is not attached.
        if (!checkLayout(view)) return

        // Registered in onCreate, before the activity is started, as the result API requires. Only
        // RESULT_OK with an "address" extra changes the template; a cancel or a missing extra
        // leaves it as it was.
        addressResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val address = result.data?.getParcelableExtra<RoutePointResponse>("address")
                applyRoutePoint(address)
            }
        }

        // This dialog stays up until onFavoriteSaved hides it or showLoadingError dismisses it.
        showLoading(getString(R.string.loadingData))
        favoritePresenter.setLoading(true)

        (favoritePresenter as? TemplatePresenterImpl)?.attach(this, intent)
    }

    /**
     * A null address returns early. Otherwise it always writes index 0, so this screen edits
     * exactly one point, and then it refreshes the adapter from the presenter's points and
     * options.
     */
    private fun applyRoutePoint(address: RoutePointResponse?) {
        val safeAddress = address ?: return
        favoritePresenter.setRoutePoint(0, safeAddress)
        routePointsAdapter?.updatePoints(favoritePresenter.getRoutePoints(), favoritePresenter.getRouteOptions())
    }

    override fun showTemplate() {
        super.showTemplate()
        binding.nameInput.setText(favoritePresenter.getTemplate().name)
        // Only the first point is shown. For a new template, onFavoriteSaved makes that point
        // null, so applyRoutePoint returns without changes.
        if (favoritePresenter.getTemplate().points.isNotEmpty()) {
            applyRoutePoint(favoritePresenter.getTemplate().points[0])
        }
    }

    override fun showLoadingError(error: String?) {
        dismissDialogLocal()
        // The content keeps its current visibility, so an error after the content is displayed
        // does not hide the form.
        binding.progressLayout.progressBar.setContentVisible(binding.content.isDisplayed())
        binding.progressLayout.progressBar.showError(this, error, false)
    }

    override fun initViews() {
        super.initViews()
        binding.colorsList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Converts 8dp to pixels, e.g. 16px at density 2.0.
        val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        binding.colorsList.i(PaddingItemDecoration(1, offset, offset))
        setSupportActionBarView(binding.toolbarLayout.toolbar)

        setupToolbarLocal(toolbarContainer)

        supportActionBar?.let { actionBar ->
            actionBar.t(true)
            actionBar.u(true)
            actionBar.x(R.drawable.back_button)
            actionBar.w(R.string.back)
            // The title is add_address for a new template and edit_address otherwise.
            actionBar.D(if (favoritePresenter.isNewTemplate()) R.string.add_address else R.string.edit_address)
            actionBar.elevation = 0f
        }

        setProgressBarLocal(binding.progressLayout.progressBar)

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            // The elevation is 4dp in pixels plus 0.5 whenever scrolled, e.g. 12.5 at density 3.
            // At the top it is 0.
            val elevationPx = 4 * resources.displayMetrics.density
            val elevation = if (binding.scrollView.scrollY != 0) elevationPx + 0.5f else 0f
            toolbarContainer?.elevation = elevation
        }

        // Vertical scrolling is disabled, so the points list moves with the outer scroll view
        // instead of scrolling itself.
        binding.pointsList.layoutManager = object : LinearLayoutManager(applicationContext) {
            override fun canScrollVertically(): Boolean = false
        }
        routePointsAdapter = RoutePointsAdapter(
            this,
            favoritePresenter.getRoutePoints(),
            object : RoutePointsAdapter.Callbacks {
                override fun onMeetPointChanged(position: Int, title: String?, subtitle: String?, meetPointHint: String?) {
                    // getOrNull skips out-of-range positions and null points. A null title is
                    // stored as an empty string.
                    favoritePresenter.getTemplate().points.getOrNull(position)?.setMeetPoint(title ?: "")
                    routePointsAdapter?.o(position)
                }

                override fun onPointRemoved(position: Int) {

                }

                // points[position] requires a valid index and throws IndexOutOfBoundsException
                // otherwise.
                override fun onMeetPointClick(position: Int, meetHint: String, view: View) {
                    showFragment(
                        supportFragmentManager,
                        MeetPointFragment.newInstance(this@AddAddressActivity, position, favoritePresenter.getTemplate().points[position], meetHint),
                        BaseActivity.meetPointDialogTag
                    )
                }

                override fun onAddPoint() {

                }

                override fun onPointsChanged(points: List<RoutePointResponse>) {

                }

                // This always searches for point 0, whatever position was clicked, and the result
                // returns through addressResultLauncher into applyRoutePoint.
                override fun onAddressClick(position: Int, title: String, metAddressesListVisible: Boolean?) {
                    val intent = Intent(this@AddAddressActivity, AddressSearchActivity::class.java).apply {
                        putExtra("extraTariffIds", favoritePresenter.getTemplate().getTariffIds()?.toIntArray())
                        putExtra("extraPointIndex", 0)
                        putExtra("extraSelectedAddressTitle", getString(R.string.Address))
                        putExtra("extraPreviousAddress", favoritePresenter.getTemplate().points[0])
                        // The list-visibility extra is added only when the adapter passes a
                        // non-null flag.
                        metAddressesListVisible?.let {
                            putExtra("extraAddressesListVisible", it)
                        }
                    }
                    addressResultLauncher?.launch(intent)
                    refreshNavigation()
                }

                override fun onRoutePointSelected(position: Int, point: RoutePoint?) {

                }
            })
        binding.pointsList.adapter = routePointsAdapter

        binding.saveButton.setButtonText(
            0,
            getString(if (favoritePresenter.isNewTemplate()) R.string.AddToFavorites else R.string.Save).uppercase(Locale.getDefault())
        )

        ViewHelper.setup(binding.nameInput)
    }

    override fun dismissDialogLocal() {
        val fragment = supportFragmentManager.findFragmentByTag(BaseActivity.loadingDialogTag)
        if (fragment is LoadingDialog) {
            fragment.dismiss()
        }
    }

    /**
     * onSaveResponse hides this dialog when the presenter answers.
     */
    private fun saveAddress() {
        showLoading(getString(R.string.saving_address))
        favoritePresenter.saveTemplate()
    }

    override fun setupSaveButton() {
        super.setupSaveButton()
        binding.saveButton.setCallbacks(object : TextAccentButton.Callbacks {
            // The name is copied into the template first, so validation sees the current text. A
            // null or blank error means the template is valid. Any other text is shown and the
            // save is skipped.
            override fun onButtonClick(actionId: Int) {
                readTitleIntoTemplate()
                val error = favoritePresenter.validate(this@AddAddressActivity)
                if (error.isNullOrBlank()) {
                    saveAddress()
                } else {
                    showMessage(error)
                }
            }
        })
    }

    override fun hideProgress() {
        // The progress bar is hidden only once the presenter is a TemplatePresenterImpl that
        // reports it is initialized. Otherwise the call does nothing.
        if ((favoritePresenter as? TemplatePresenterImpl)?.isInitialized() == true) {
            binding.progressLayout.progressBar.hide(this)
        }
    }

    override fun onDeleteAction(actionId: Int) {
        super.onDeleteAction(actionId)
        // 3 identifies the delete confirmation dialog
        if (actionId == 3) {
            showLoading(getString(R.string.deleting_address))
            favoritePresenter.deleteTemplate()
        }
    }

    /**
     * There are three outcomes. Success records analytics and finishes with RESULT_OK. A failure
     * shows the server's message. A null response shows a generic saving error and keeps the
     * screen open.
     */
    override fun onSaveResponse(response: SuccessMessageResponse?) {
        hideLoading()
        if (response != null) {
            if (response.isSuccess()) {
                favoritesAnalytics.onAddressSaved()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showMessage(response.getMessage())
            }
        } else {
            showMessage(getString(R.string.address_saving_error))
        }
    }

    /**
     * Stores the chosen color name on the template, where the next save picks it up.
     */
    override fun setComment(name: String?) {
        favoritePresenter.getTemplate().color = name
        favoritesAnalytics.onColorChanged()
    }

    private fun readTitleIntoTemplate() {
        val template = favoritePresenter.getTemplate()
        template.name = binding.nameInput.text.toString()
    }

    /**
     * A new template gets a one-element point list holding null, which gives the adapter one empty
     * slot at index 0 for applyRoutePoint to fill.
     */
    override fun onFavoriteSaved(favorite: Template) {
        val isNew = favoritePresenter.isNewTemplate()
        if (isNew) {
            favoritePresenter.getTemplate().points = ArrayList()
            favoritePresenter.getTemplate().points.add(null)
        }
        favoritesAnalytics.onScreenOpened()
        binding.content.makeVisible()
        // initViews must run before showTemplate, because showTemplate refreshes
        // routePointsAdapter and that refresh is skipped while the adapter is still null.
        initViews()
        setupSaveButton()
        showTemplate()
        favoritePresenter.loadColors()
        hideLoading()
    }

    override fun setColors(colors: List<String>) {
        // The template's current color is passed so the adapter starts from the existing
        // selection.
        colorsAdapter = ColorsAdapter(colors, favoritePresenter.getTemplate().color, this)
        binding.colorsList.setAdapter(colorsAdapter)
    }

    override fun onDeleteResponse(response: SuccessMessageResponse?) {
        hideLoading()
        if (response != null) {
            if (response.isSuccess()) {
                // On success the caller receives RESULT_OK with a "text" extra holding the
                // deleted-address message. A null response shows a generic program error instead.
                favoritesAnalytics.onAddressDeleted("2")
                val intent = Intent()
                intent.putExtra("text", getString(R.string.address_deleted))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                showMessage(response.getMessage())
            }
        } else {
            showMessage(getString(R.string.ProgramErrorMsg))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_ride, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // A null menu returns false before the super call.
        menu ?: return false

        super.onPrepareOptionsMenu(menu)
        val removeFromFav = menu.findItem(R.id.delete)
        removeFromFav?.let {
            // Delete is hidden for new templates, since there is nothing saved yet to remove.
            removeFromFav.isVisible = !favoritePresenter.isNewTemplate()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation finishes without saving typed changes.
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.delete -> {
                favoritesAnalytics.onDeleteClicked()
                showRemoveFromFavoritesDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showRemoveFromFavoritesDialog() {
        // Action id 3 must match the check in onDeleteAction, or confirming the dialog will not
        // delete anything.
        showConfirmDialog(this, R.string.delete_address_from_favorites, 3)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The name is read first, so text typed but not yet saved goes into the parcel with the
        // template.
        readTitleIntoTemplate()
        outState.putParcelable("template", favoritePresenter.getTemplate())
        outState.putBoolean("is_tempalte_new", favoritePresenter.isNewTemplate())
    }

    override fun onRoutePointChanged(index: Int, meetPoint: String, tag: String?, note: String?) {
        // This reuses the adapter's meet-point callback so the template is updated in one place.
        // tag and note land in the subtitle and hint parameters, which that callback ignores.
        routePointsAdapter?.callbacks?.onMeetPointChanged(index, meetPoint, tag, note)
        routePointsAdapter?.m()
    }

    override fun onDialogDismissed() {

    }

    override fun onAttachedAction() {

    }

    override fun onDetachedAction() {

    }

    override fun makeSnackbar(message: String?, duration: Int): Snackbar {
        // Falls back to the base snackbar when the helper returns null.
        return SnackbarHelper.make(binding.saveButton, message, duration) ?: super.makeSnackbar(message, duration)
    }

    override fun onEmptyAction() {

    }

    override fun hideKeyboard() {
        // The qualified super call selects MeetPointFragment.Listener's implementation over any
        // other inherited one.
        super<MeetPointFragment.Listener>.hideKeyboard()
    }

    /**
     * The presenter's load job is cancelled so it cannot deliver into a destroyed activity. The
     * launcher is unregistered and the component reference is dropped.
     */
    override fun onDestroy() {
        super.onDestroy()

        (favoritePresenter as? TemplatePresenterImpl)?.getLoadJob()?.let { loadJob ->
            loadJob.cancel()
        }
        addressResultLauncher?.unregister()

        presenterSubscription = null
    }

    override fun attachPresenter() {
        super.attachPresenter()
        // When appComponent is null nothing is injected, and the lateinit presenter and analytics
        // stay unassigned.
        appComponent?.let { component ->
            presenterSubscription = component.plus(AddAddressModule(this))
            presenterSubscription?.inject(this)
        }
    }

    companion object
}
