/*
 * Shows the signed-in user's favorites and templates in a reorderable list, with pull-to-refresh,
 * a two-action speed-dial button and a sign-in panel for signed-out users. The view model's
 * LiveData streams drive the screen: loading flags choose between list and sign-in panel, the
 * favorites pair fills the adapter, and other streams toggle refresh, selection, the button,
 * snackbars and navigation. The list adapter is built lazily on the first favorites emission, and
 * its callbacks send drag order, selection and history clearing back to the view model. The
 * fragment registers with pictureCache on every start and unregisters on stop, and the user's
 * photo is shown only once that cache holds it.
 */
package com.priravik.priravik.feature.main.favorites

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.priravik.base.R
import app.extensions.onLifecycleEvent
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.Template
import app.account.storage.PictureType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.priravik.priravik.ui.adapters.TemplatesAdapter
import app.analytics.AddTemplateTracker
import app.binding.FavoritesBinding
import app.extensions.BooleanUtils
import app.extensions.ViewUtils
import favorites.FavoritesListener
import favorites.ShortcutCreator
import ui.SeekControl
import ui.TextInputListener
import app.ui.FontManager
import utils.DialogButtonCallback
import utils.DialogButtonsHelper
import utils.SnackbarFactory
import utils.ThreadUtils
import utils.resolveColor

@AndroidEntryPoint
class FavoritesFragment : HiltFavoritesFragment(), FlagHolder, TextInputListener {

    /**
     * Receives the analytics events for opening the speed dial, list clicks, template apply and
     * history clearing.
     */
    @Inject
    protected lateinit var favoritesAnalytics: AddTemplateTracker
    /**
     * Refreshed after every favorites update with a copy of the adapter's full item list and the
     * raw nullable selection.
     */
    @Inject
    protected lateinit var shortcutCreator: ShortcutCreator

    /**
     * Assigned in onCreateView; every other method reads it, so none may run before the view is
     * created.
     */
    private lateinit var binding: FavoritesBinding

    private val viewModel by viewModels<FavoritesViewModel>()

    /**
     * The binding must be inflated before initViews and setViewListeners, because both read it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FavoritesBinding.inflate(inflater, container, false)

        initViews()
        setViewListeners()

        // Runs on every start, so returning to the screen always reloads favorites; the matching
        // stop hook removes the cache listener.
        onLifecycleEvent(Lifecycle.Event.ON_START) {
            pictureCache.addListener(this)
            viewModel.updateFavorites()
        }

        onLifecycleEvent(Lifecycle.Event.ON_STOP) {
            pictureCache.removeListener(this)
        }

        return binding.root
    }

    /**
     * After the base handling, shows the generic program error message.
     */
    override fun onError(e: Exception?) {
        super.onError(e)
        showSnackbar(getString(R.string.ProgramErrorMsg), 0)
    }

    /**
     * Pull-to-refresh only asks the view model to reload; the spinner is stopped later by the
     * favorites or empty observers.
     */
    override fun setViewListeners() {
        super.setViewListeners()
        binding.swipeRefresh.setOnRefreshListener {
            refreshFavorites()
        }

        val speedDial = binding.speedDial
        speedDial.setOnChangeListener(object : SpeedDialView.OnChangeListener {
            override fun onMainActionSelected(): Boolean {
                return false
            }

            // Only opening the dial is tracked; closing it sends nothing.
            override fun onToggleChanged(open: Boolean) {
                if (open) {
                    favoritesAnalytics.trackAddTemplate()
                }
            }
        })
        speedDial.setOnActionSelectedListener { actionItem ->
            onSpeedDialAction(actionItem)
        }

        // The clicked view is ignored; the sign-in button always opens login with the "templates"
        // source.
        binding.unauthorized.button.setOnClickListener { view ->
            openTemplates(view)
        }
    }

    /**
     * Views are set up before observers attach, and every observer is bound to viewLifecycleOwner
     * so it stops with the view.
     */
    override fun initViews() {
        super.initViews()
        setupInsets()
        setupUnauthorizedViews()
        setupSpeedDial()

        // The pair is (authorized, loading); distinctUntilChanged skips a re-emitted equal pair.
        viewModel.loadingFlags.distinctUntilChanged().observe(viewLifecycleOwner) { state ->
            applyAuthState(state)
        }

        // True hides the list, shows the shimmer and makes the empty layout transparent; false
        // stops the refresh spinner, shows the list and makes the empty layout opaque again.
        viewModel.empty.observe(viewLifecycleOwner) { loading ->
            if (!loading) binding.swipeRefresh.isRefreshing = false
            ViewUtils.setVisible(binding.recyclerView, !loading)
            ViewUtils.setVisible(binding.shimmerEmpty.root, loading)

            val emptyView: View = binding.emptyLayout.root
            val emptyInfo = loading

            if (emptyInfo) {
                emptyView.alpha = 0f
            } else {
                emptyView.alpha = 1f
            }
        }

        // Each value is the favorites list plus the nullable selected position.
        viewModel.favorites.distinctUntilChanged().observe(viewLifecycleOwner) { data ->
            updateFavorites(data)
        }

        viewModel.ordering.distinctUntilChanged().observe(viewLifecycleOwner) { enabled ->
            setRefreshEnabled(enabled)
        }

        viewModel.authorized.distinctUntilChanged().observe(viewLifecycleOwner) { visible ->
            setFabVisible(visible)
        }

        // Asks the adapter to reset its items; nothing happens if the adapter has not been created
        // yet.
        viewModel.orderError.observe(viewLifecycleOwner) {
            (binding.recyclerView.adapter as? TemplatesAdapter)?.resetItems()
        }

        viewModel.message.observe(viewLifecycleOwner) { message ->
            showSnackbar(message, 0)
        }

        // The emitted id is not used; the activity is told to open an order with null.
        viewModel.selectedId.observe(viewLifecycleOwner) { selectedId ->
            (requireActivity() as? FavoritesListener)?.openOrder(null)
        }

        // The first value of the pair is the favorite passed back with the chosen point index; the
        // second is handed to the bottom sheet.
        viewModel.routePrompt.observe(viewLifecycleOwner) { pair ->
            RoutePointsBottomSheet.newInstance(
                object : RoutePointsBottomSheet.OnPointSelectedListener {
                    override fun onPointSelected(index: Int) {
                        viewModel.selectFavorite(pair.first, index)
                    }
                },
                pair.second
            ).show(requireActivity().supportFragmentManager, "specify_point")
        }
    }

    /**
     * The top margin grows by the inset, for example a 16 px margin and a 24 px inset give 40 px;
     * this only happens if the user is authorized when the view is built.
     */
    private fun setupInsets() {
        (requireActivity() as? SeekControl)?.run {
            setVisible(true)
            setProgress(1.0f)
        }
        if (authPresenter.isAuthorized) {
            ThreadUtils.applyInsets(requireContext(), binding.root) { topInset ->
                ViewUtils.setTopMargin(binding.llRoot, ((binding.llRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                        ?: 0) + topInset)
            }
        }
    }

    /**
     * The shimmer gets zero cards and starts hidden; the empty and signed-out panels share one
     * text.
     */
    private fun setupUnauthorizedViews() {
        binding.shimmerEmpty.root.setup(cardsCount = 0,
                content = binding.shimmerEmpty.content)
        ViewUtils.setVisible(binding.shimmerEmpty.root, false)

        binding.emptyLayout.text.setText(R.string.my_favorites_auth_text)
        binding.unauthorized.text.setText(R.string.my_favorites_auth_text)

        FontManager.setRegular(binding.emptyLayout.text, binding.unauthorized.text, binding.unauthorized.button)
    }

    /**
     * Loading overrides the auth result, for example (false, true) first shows the sign-in panel,
     * then shows the list container again, disables pull-to-refresh and moves the photo to the
     * empty layout; nothing here enables refresh again.
     */
    private fun applyAuthState(state: Pair<Boolean, Boolean>) {
        val (authorized, loading) = state

        if (authorized) {
            ViewUtils.show(binding.swipeRefresh)
            ViewUtils.hide(binding.unauthorized.root)
            loadShortcutImage(binding.emptyLayout.image)
        } else {
            ViewUtils.hide(binding.swipeRefresh)
            ViewUtils.show(binding.unauthorized.root)
            loadShortcutImage(binding.unauthorized.image)
        }

        if (loading) {
            ViewUtils.show(binding.swipeRefresh)
            binding.swipeRefresh.isEnabled = false
            ViewUtils.hide(binding.unauthorized.root)
            loadShortcutImage(binding.emptyLayout.image)
        }
    }

    /**
     * The adapter shows favorites followed by viewModel.templates. A full notifyDataSetChanged
     * runs only when the adapter was empty, the new list is empty, or the selection changed. For
     * example, 5 shown items, selection 2 and new selection 2 update the items without a full
     * redraw.
     */
    private fun updateFavorites(data: Pair<List<Template>, Int?>) {
        setupRecyclerView()

        val adapter = binding.recyclerView.adapter as? TemplatesAdapter ?: return

        binding.swipeRefresh.isRefreshing = false

        val templatesAdapter = binding.recyclerView.adapter as? TemplatesAdapter ?: return

        val newData = data.first + viewModel.templates
        val needUpdate = templatesAdapter.itemCount == 0 ||
                templatesAdapter.itemCount != 0 && newData.isEmpty() ||
                data.second != templatesAdapter.selectedPosition()

        // A null selection reaches the adapter as -1.
        templatesAdapter.setItems(ArrayList(newData), data.second ?: -1)
        if (needUpdate) templatesAdapter.notifyDataSetChanged()
        shortcutCreator.refresh(ArrayList(templatesAdapter.templates), data.second)
    }

    /**
     * Returns early once an adapter exists, so the body runs at most once per view.
     */
    private fun setupRecyclerView() {
        with(binding) {
            if (recyclerView.adapter != null) return

            swipeRefresh.setColorSchemeResources(R.color.Accent)

            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.setEmptyView(emptyLayout.root)

            val adapter = TemplatesAdapter(requireContext(), emptyList(), object : TemplatesAdapter.Listener {
                override fun onHeaderClick() {
                    favoritesAnalytics.trackAddTemplateHistory(2)
                }

                // The item type comes from the adapter and falls back to 0 when no adapter is
                // found.
                override fun onTemplateClick(id: Long, position: Int) {
                    favoritesAnalytics.trackTemplateHistory(position)

                    val activity = requireActivity() as? FavoritesListener
                    activity?.editItem(id, (binding.recyclerView.adapter as? TemplatesAdapter)?.typeOf(id) ?: 0)
                }

                // Drag start and finish toggle pull-to-refresh so a vertical drag cannot start a
                // refresh.
                override fun onDragFinished() {
                    binding.swipeRefresh.isEnabled = true
                }

                // The view model gets a mutable copy of the current list, or an empty list if no
                // adapter is attached.
                override fun onOrderChanged(id: Long, order: Long) {
                    viewModel.setFavoriteOrder(id, order, (binding.recyclerView.adapter as? TemplatesAdapter)?.templates?.toMutableList()
                            ?: arrayListOf<Template>())
                }

                override fun onDragStarted() {
                    binding.swipeRefresh.isEnabled = false
                }

                // The dialog cannot be dismissed by tapping outside; only the positive button logs
                // the send and clears the history.
                override fun onClearHistoryClick() {
                    favoritesAnalytics.trackDeleteAllTAddress()
                    DialogButtonsHelper.createDialog(requireContext(),
                            message = getString(R.string.clear_history_addresses),
                            cancelable = false,
                            positiveText = getString(R.string.Yes),
                            negativeText = getString(R.string.No),
                            callback = object : DialogButtonCallback {
                                override fun onNegativeClick(dialog: DialogInterface?) {
                                    dialog?.dismiss()
                                }

                                override fun onPositiveClick(dialog: DialogInterface?) {
                                    favoritesAnalytics.trackDeleteAllTAddressSent()
                                    viewModel.clearHistoryAddresses(requireContext())
                                    dialog?.dismiss()
                                }
                            })?.show()
                }

                // The position is logged as text before the favorite is selected without a point
                // index.
                override fun onTemplateApply(id: Long, position: Int) {
                    favoritesAnalytics.trackDeleteTemplates(position.toString())
                    viewModel.selectFavorite(id)
                }
            }
            )
            recyclerView.adapter = adapter
        }
    }

    /**
     * The two item ids, fab_add_trip and fab_add_address, are the ids later passed to
     * onSpeedDialAction.
     */
    private fun setupSpeedDial() {
        with(binding.speedDial) {
            addActionItem(SpeedDialActionItem.Builder(R.id.fab_add_trip, R.drawable.ic_template)
                    .setFabImageTintColor(ContextCompat.getColor(requireContext(), R.color.IconSecondary))
                    .setFabBackgroundColor(requireActivity().resolveColor(R.attr.BackgroundColor))
                    .setLabel(R.string.Ride)
                    .setLabelColor(requireActivity().resolveColor(R.attr.DarkPrimaryTextColor))
                    .setLabelBackgroundColor(requireActivity().resolveColor(R.attr.BackgroundColor))
                    .create())
            addActionItem(SpeedDialActionItem.Builder(R.id.fab_add_address, R.drawable.ic_address)
                    .setFabImageTintColor(ContextCompat.getColor(requireContext(), R.color.IconSecondary))
                    .setFabBackgroundColor(requireActivity().resolveColor(R.attr.BackgroundColor))
                    .setLabel(R.string.Address)
                    .setLabelColor(requireActivity().resolveColor(R.attr.DarkPrimaryTextColor))
                    .setLabelBackgroundColor(requireActivity().resolveColor(R.attr.BackgroundColor))
                    .create())

            // If the dial is closed, it grows from zero to full size over 250 ms.
            if (!isOpen()) {
                scaleX = 0.0f
                scaleY = 0.0f
                animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(250)
                        .start()
            }
        }
    }

    /**
     * One flag controls both pull-to-refresh and item selection in the adapter.
     */
    private fun setRefreshEnabled(state: Boolean) {
        binding.swipeRefresh.isEnabled = state
        (binding.recyclerView.adapter as? TemplatesAdapter)?.setSelectionEnabled(state)
    }

    private fun setFabVisible(state: Boolean) {
        ViewUtils.setVisible(binding.speedDial, state)
    }

    /**
     * If a photo URL exists and is cached, its bitmap is shown. If it exists but is not cached,
     * the view is hidden and getPicture is called with its result ignored. With no URL, the
     * placeholder is shown.
     */
    private fun loadShortcutImage(view: ImageView) {
        val authResult = authPresenter.authResult
        val photoUrl = authResult?.user?.photoUrl

        if (photoUrl != null) {
            if (pictureCache.contains(photoUrl)) {
                view.setImageBitmap(pictureCache.getPicture(photoUrl, PictureType.PRIMARY))
                ViewUtils.show(view)
            } else {
                ViewUtils.hide(view)
                pictureCache.getPicture(photoUrl, PictureType.PRIMARY)
            }
        } else {
            view.setImageResource(R.drawable.placeholder_image)
            ViewUtils.show(view)
        }
    }

    /**
     * Uses the empty layout image only when BooleanUtils.isTrue accepts the authorized flag;
     * otherwise it uses the sign-in panel image.
     */
    private fun updateEmptyImage() {
        val authorized = viewModel.loadingFlags.value

        loadShortcutImage(if (BooleanUtils.isTrue(authorized?.first)) binding.emptyLayout.image else binding.unauthorized.image)
    }

    /**
     * Skipped once the fragment is no longer alive; posting to the list defers the image update to
     * a later pass of the main loop.
     */
    override fun onInputCleared() {
        if (isAlive) {
            binding.recyclerView.post(this::updateEmptyImage)
        }
    }

    private fun refreshFavorites() {
        viewModel.updateFavorites()
    }

    /**
     * The analytics flag is true only for the address action; the activity receives the item id.
     */
    private fun onSpeedDialAction(actionItem: SpeedDialActionItem): Boolean {
        favoritesAnalytics.trackAddressRoute(actionItem.id == R.id.fab_add_address)
        (activity as FavoritesListener).onAddClick(actionItem.id)
        return false
    }

    private fun openTemplates(view: View) {
        (activity as FavoritesListener).openLogin("templates")
    }

    override fun onReload() {
        super.onReload()
        viewModel.updateFavorites()
    }

    /**
     * An open speed dial is closed with animation and false is returned; true is returned only if
     * it was already closed.
     */
    override fun isFlagSet(): Boolean {
        return if (binding.speedDial.isOpen()) {
            binding.speedDial.close(true)
            false
        } else {
            true
        }
    }

    /**
     * Builds the snackbar on the speed dial and anchors it above the dial while the dial is
     * visible; if the factory returns null, the base snackbar is used.
     */
    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        return SnackbarFactory.make(binding.speedDial, message, duration)?.apply {
            if (ViewUtils.isVisible(binding.speedDial)) setAnchorView(binding.speedDial)
        }
                ?: super.makeSnackbar(message, duration)
    }

}
