/*
 * Edits one favourite address through EditFavoriteAddressViewModel. The views send each change to
 * the model inside coroutines: the typed name and comment, the picked address, the meet point and
 * the colour. Observers draw back what the model publishes, from the title and Save button to the
 * close request. The intent's id tells a new favourite (no extra) from a stored one, and only a
 * stored one gets the delete item. The address returns from AddressSearchActivity through an
 * activity-result launcher, and the meet point from a dialog the model builds.
 */
package com.priravik.priravik.feature.template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseApplication
import app.di.fillBaseActivity2
import app.ui.adapters.ColorCircleAdapter
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.struct.RoutePointResponse
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import ui.meetpoint.MeetPointDialog

/**
 * Adds a favourite address (no id) or edits one: its name (or one of the suggested names), the
 * address picked in the address search, where the car is met there, its colour and a comment. Save stores it and closes with RESULT_OK;
 * the delete item removes a stored one.
 */
class EditFavoriteAddressActivity : BaseActivity2(), GeneratedComponentManager<Any> {

    /**
     * Lazy, so the component is made only when generatedComponent is first called.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }
    private val viewModel: EditFavoriteAddressViewModel by viewModels()

    /**
     * Registered as a field initialiser, before the activity is started, as the activity-result
     * API requires; the callback also receives a result that arrives after recreation.
     */
    private val addressLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onAddressResult(it) }

    private var favoriteId: Long? = null
    private lateinit var nameEdit: EditText
    private lateinit var addressText: TextView
    private lateinit var commentEdit: EditText
    private lateinit var hintsList: RecyclerView
    private lateinit var meetPointText: TextView
    private lateinit var saveButton: Button

    init {
        // graph.fillBaseActivity2 receives this activity once its context is available, which
        // happens during onCreate before the layout is set.
        addOnContextAvailableListener { (application as BaseApplication).graph.fillBaseActivity2(this) }
    }

    /**
     * View models from viewModels() are made through Hilt's activity factory, which wraps the
     * default one.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!setContentViewSafely(R.layout.activity_edit_favorite_address)) return
        // -1 marks a missing extra, so an intent without an id gives null, meaning a new
        // favourite; an id of exactly -1 reads as new too.
        favoriteId = intent.getLongExtra(EXTRA_ID, -1L).takeIf { it != -1L }
        setSupportActionBar(findViewById<Toolbar>(R.id.favorite_address_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nameEdit = findViewById(R.id.favorite_address_name)
        addressText = findViewById(R.id.favorite_address_address)
        commentEdit = findViewById(R.id.favorite_address_comment)
        hintsList = findViewById(R.id.favorite_address_hints)
        meetPointText = findViewById(R.id.favorite_address_meet_point)
        saveButton = findViewById(R.id.favorite_address_save)

        addressText.setOnClickListener { openAddressSearch() }
        meetPointText.setOnClickListener { openMeetPoint() }
        // Save is handed the activity as its context; its outcome reaches the screen only through
        // the observers below.
        saveButton.setOnClickListener { launch { viewModel.save(this@EditFavoriteAddressActivity) } }

        with(viewModel) {
            title.observe(this@EditFavoriteAddressActivity) { supportActionBar?.title = it }
            loading.observe(this@EditFavoriteAddressActivity) { if (it) showLoading(null) else hideLoading() }
            saveEnabled.observe(this@EditFavoriteAddressActivity) { saveButton.isEnabled = it }
            buttonText.observe(this@EditFavoriteAddressActivity) { saveButton.text = it }
            name.observe(this@EditFavoriteAddressActivity) {
                // Setting the same text again would move the cursor and fire doAfterTextChanged,
                // sending the name to the model again; the comparison breaks that loop.
                if (nameEdit.text.toString() != it) nameEdit.setText(it)
            }
            // hints publishes a pair: the list of colours and the selected colour.
            hints.observe(this@EditFavoriteAddressActivity) { (names, selected) -> showHints(names, selected) }
            // cityAddress is a pair whose second part is the address; only that part is shown
            // here.
            cityAddress.observe(this@EditFavoriteAddressActivity) { (_, address) -> showAddress(address) }
            errorMessage.observe(this@EditFavoriteAddressActivity) { showMessage(it) }
            successResponse.observe(this@EditFavoriteAddressActivity) { response ->
                response?.message?.let { showMessage(it) }
            }
            close.observe(this@EditFavoriteAddressActivity) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            dismiss.observe(this@EditFavoriteAddressActivity) { removed ->
                if (removed) showLoading(null) else hideLoading()
            }
        }
        // The field edits go to the model as typed; it enables Save when the favourite is complete.
        nameEdit.doAfterTextChanged { text -> launch { viewModel.setTemplateName(text?.toString()) } }
        commentEdit.doAfterTextChanged { text -> launch { viewModel.setAddressComment(text?.toString()) } }

        // The favourite is loaded on a fresh start. After recreation it is loaded only if the
        // model has no title yet, as when a new model was made; otherwise the kept model already
        // holds the edits.
        if (savedInstanceState == null || viewModel.title.value == null) {
            viewModel.loadFavorite(this, favoriteId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only a stored favourite can be deleted.
        if (favoriteId != null) menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.menu_delete)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.delete -> launch { viewModel.removeFavorite() }
            else -> return super.onOptionsItemSelected(item)
        }
        // Home and delete are consumed here; every other item goes to the base class.
        return true
    }

    private fun openAddressSearch() {
        launch {
            // The search arguments come from the model inside the coroutine, so the search screen
            // opens only once they are built.
            val arguments = viewModel.buildAddressSearchArguments(this@EditFavoriteAddressActivity)
            addressLauncher.launch(Intent(this@EditFavoriteAddressActivity, AddressSearchActivity::class.java).putExtras(arguments))
        }
    }

    private fun onAddressResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        // A cancelled search, or a result without an "address" parcel, leaves everything
        // unchanged.
        val address = result.data?.getParcelableExtra<RoutePointResponse>("address") ?: return
        // The address is drawn at once, before the model's setAddress runs, so the field does not
        // wait for the coroutine.
        showAddress(address)
        launch { viewModel.setAddress(address) }
    }

    /** Where at the address the car is met; Done puts it on the address. */
    private fun openMeetPoint() {
        launch {
            viewModel.buildMeetPointDialog(getString(R.string.meet_point_hint), object : MeetPointDialog.Listener {
                override fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?) {
                    // The meet point is written onto the address object the model already holds,
                    // and that same object is passed back so the model publishes it again. Without
                    // a picked address the choice is dropped.
                    val address = viewModel.cityAddress.value?.second ?: return
                    address.meetPoint = meetPoint
                    launch { viewModel.setAddress(address) }
                }
            }).show(supportFragmentManager, "fragment_dialog")
        }
    }

    private fun showAddress(address: RoutePointResponse?) {
        addressText.text = address?.address ?: getString(R.string.Address)
        // Without an address there is no meet point to choose, so its row is hidden.
        meetPointText.visibility = if (address == null) View.GONE else View.VISIBLE
        meetPointText.text = address?.meetPoint?.takeIf { it.isNotEmpty() } ?: getString(R.string.meet_point)
        // The address's comment fills only an empty comment field, so typed text is never
        // overwritten. That fill also reaches the model through doAfterTextChanged.
        if (commentEdit.text.isNullOrEmpty() && !address?.comment.isNullOrEmpty()) commentEdit.setText(address?.comment)
    }

    /** The server's colours for the favourite as circles; the selected one is marked, a tap takes one. */
    private fun showHints(colors: List<String>, selected: String?) {
        // Each hints update builds a new adapter, which redraws the circles with the new
        // selection.
        hintsList.visibility = if (colors.isEmpty()) View.GONE else View.VISIBLE
        hintsList.adapter = ColorCircleAdapter(colors, selected, object : ColorCircleAdapter.ColorSelectListener {
            override fun onColorSelected(color: String?) {
                launch { viewModel.setColor(color) }
            }
        })
    }

    companion object {
        private const val EXTRA_ID = "extraFavoriteId"

        /** The screen for the favourite with this id, or for a new favourite address. */
        fun createIntent(context: Context, id: Long?): Intent =
            Intent(context, EditFavoriteAddressActivity::class.java).apply { id?.let { putExtra(EXTRA_ID, it) } }
    }
}
