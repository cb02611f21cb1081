/*
 * Shows the user's trips in a swipe-to-refresh list, or a sign-in prompt when the user is not
 * authorized, and fills both with a city image from the picture cache. The view model drives the
 * screen through three LiveData streams. A pair of authorized and loading flags switches between
 * the list and the prompt, a progress flag toggles the shimmer placeholder, and trip emissions
 * feed an adapter that is created on the first emission. onCreateView must inflate the binding
 * before initViews and setViewListeners run, because both read it. Work tied to ON_START registers
 * with the picture cache and requests trips, and work tied to ON_STOP undoes that.
 */
package com.priravik.priravik.feature.main.trips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.extensions.launchAndRepeatOnLifecycle
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.main.MainActivityView
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.status.Status
import com.priravik.priravik.ui.adapters.TripsAdapter
import app.analytics.TripsAnalytics
import ui.SeekControl
import ui.TextInputListener
import app.binding.TripsFragmentBinding
import app.extensions.hide
import app.extensions.isTrue
import app.extensions.EventTracker
import app.extensions.setTopMargin
import app.extensions.setVisible
import app.extensions.show
import app.ui.FontManager
import helpers.InsetsHelper
import utils.SnackbarFactory
import app.account.storage.PictureType
import kotlinx.coroutines.launch
import app.model.Trip
import app.model.TripType
import trips.TripsListener

class TripsFragment : TripsFragmentBase(), FlagHolder, TextInputListener {

    /**
     * Read by the adapter's shown and copy callbacks; as a lateinit property it must be assigned
     * before either runs, or the read throws.
     */
    protected lateinit var analytics: TripsAnalytics

    private lateinit var binding: TripsFragmentBinding

    private val viewModel: TripsViewModel by viewModels()

    /**
     * The pair is (authorized, isLoading). The loading block runs after the authorization branch
     * and overrides it. For example, (false, true) first shows the prompt and unsubscribes, then
     * shows the list disabled and hides the prompt again.
     */
    private fun onUiStateChanged(state: Pair<Boolean, Boolean>) {
        val authorized = state.first
        val isLoading = state.second
        if (authorized) {
            binding.tripsRefresh.show()
            binding.tripsRefresh.isEnabled = true
            binding.unauthorized.root.hide()
            loadCityImage(binding.emptyLayout.imageView)
        } else {
            binding.tripsRefresh.hide()
            binding.unauthorized.root.show()
            loadCityImage(binding.unauthorized.image)
            viewModel.unsubscribeFromUpdates()
        }
        if (isLoading) {
            binding.tripsRefresh.show()
            binding.tripsRefresh.isEnabled = false
            binding.unauthorized.root.hide()
            loadCityImage(binding.emptyLayout.imageView)
        }
    }

    /**
     * Both input callbacks only forward to the interface's default bodies.
     */
    override fun onInputChanged(text: String?) {
        super<TextInputListener>.onInputChanged(text)
    }

    override fun onInputSubmitted(text: String?) {
        super<TextInputListener>.onInputSubmitted(text)
    }

    override fun onInputCleared() {
        // The posted block reads the binding, so it is only queued while the view is active.
        if (isViewActive()) {
            binding.tripsList.post { upemptyImage() }
        }
    }

    override fun onError(e: Exception?) {
        // Every error, whatever its type or content, shows the same connection message; the
        // exception is ignored.
        showSnackbar(getString(R.string.ConnectionErrorMsg), 0)
    }

    /**
     * Rebinds every row, then uses the authorized flag from the same state pair as
     * onUiStateChanged to decide which image view gets the city picture.
     */
    private fun upemptyImage() {
        binding.tripsList.adapter?.notifyDataSetChanged()
        val isLoggedIn = viewModel.loadingFlagsLiveData.value?.first.isTrue()
        loadCityImage(if (isLoggedIn) binding.emptyLayout.imageView else binding.unauthorized.image)
    }

    private fun refreshTrips() {
        // Pull-to-refresh passes true, while the start hook and onPause2 pass false.
        viewModel.updateTrips(true)
    }

    private fun openHistory(v: View) {
        // The host activity must implement TripsListener, or this cast throws.
        val listener = activity as TripsListener
        listener.openLogin("history")
    }

    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        // The snackbar is anchored to the refresh layout; when the factory returns null, the base
        // class builds it instead.
        return SnackbarFactory.create(binding.tripsRefresh, message, duration)
                ?: super.makeSnackbar(message, duration)
    }

    override fun isFlagSet(): Boolean {
        return true
    }

    override fun initViews() {
        super.initViews()

        val activity = requireActivity()
        val seekControl = activity as? SeekControl
        seekControl?.setVisible(true)
        seekControl?.setProgress(1f)


        // Runs only if the user is authorized when the views are built; later changes in
        // authorization do not re-apply it. The status bar height is added to the existing margin,
        // so a margin of 16 with a 24 px bar becomes 40.
        if (authPresenter.isAuthorized) InsetsHelper.doOnStatusBarHeight(requireActivity(), binding.root) {
            binding.contentLayout.setTopMargin(
                    ((binding.contentLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + it
            )
        }

        // Empty
        binding.shimmerEmpty.root.setup(4, content = binding.shimmerEmpty.content)
        // Starts hidden; only progressLiveData shows it.
        binding.shimmerEmpty.root.setVisible(false)

        binding.emptyLayout.textView.setText(R.string.ride_tab_auth_text)
        binding.unauthorized.authText.setText(R.string.ride_tab_auth_text)

        FontManager.setRegular(
                binding.emptyLayout.textView,
                binding.unauthorized.authText,
                binding.unauthorized.authButton
        )


        // distinctUntilChanged drops repeated pairs, so images are not reloaded and the view model
        // is not unsubscribed again for an unchanged state.
        viewModel.loadingFlagsLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { state -> onUiStateChanged(state) }

        // The refresh spinner is only stopped when progress ends. While progress shows, the empty
        // layout is made fully transparent so that it does not show through the shimmer.
        viewModel.progressLiveData.observe(viewLifecycleOwner) { visible: Boolean ->
            if (!visible) {
                binding.tripsRefresh.isRefreshing = false
            }
            binding.shimmerEmpty.root.setVisible(visible)
            binding.emptyLayout.root.alpha = if (visible) 0f else 1f
        }

        // setupRecyclerView returns at once after the first call, so it is safe on every emission;
        // it must run first so that the adapter exists.
        viewModel.tripsLiveData.observe(viewLifecycleOwner) { (trips, silent) ->
            setupRecyclerView()
            val adapter: TripsAdapter? = binding.tripsList.adapter as? TripsAdapter
            if (adapter != null) {
                val count = adapter.itemCount
                // Emitted trips come before the current ones: 2 emitted plus 3 current gives 5
                // rows, with the emitted ones first.
                val concatenateTrips = trips + viewModel.getCurrentTrips()
                val isSetItemsChanged = adapter.setItems(concatenateTrips, silent)
                // A full rebind without animation happens when setItems reports no change, when
                // the list was empty before, or when the result is empty. The animator is removed
                // for that rebind and put back in a posted block after it.
                if (!isSetItemsChanged || count == 0 || concatenateTrips.isEmpty()) {
                    val itemAnimator = binding.tripsList.itemAnimator
                    binding.tripsList.itemAnimator = null
                    adapter.notifyDataSetChanged()
                    binding.tripsList.post { binding.tripsList.itemAnimator = itemAnimator }
                }
            }
        }
    }

    override fun setViewListeners() {
        super.setViewListeners()
        binding.tripsRefresh.setOnRefreshListener { refreshTrips() }
        binding.unauthorized.authButton.setOnClickListener { v: View -> openHistory(v) }
    }

    /**
     * Calls after the first return early once an adapter is set, so the layout manager, empty view
     * and adapter are set up only once per view.
     */
    private fun setupRecyclerView() {
        if (binding.tripsList.adapter != null) {
            return
        }

        binding.tripsRefresh.setColorSchemeResources(R.color.Accent)
        binding.tripsList.run {
            layoutManager = LinearLayoutManager(context)
            setEmptyView(binding.emptyLayout.root)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }

        if (binding.tripsList.adapter == null) {
            binding.tripsList.adapter = TripsAdapter(requireContext(), object : TripsAdapter.Listener {

                // Nothing happens for a null trip, or once the view is no longer active.
                override fun onTripAction(trip: Trip?, copy: Boolean) {
                    if (isViewActive() && trip != null) {
                        // The order tab opens when the job completes, whether it succeeds, fails
                        // or is cancelled. If no job is returned, it stays closed.
                        viewModel.copyTrip(requireContext(), trip, copy)
                                ?.invokeOnCompletion { (activity as? MainActivityView)?.openOrder() }
                    }
                }

                override fun onTripClick(trip: Trip?) {
                    if (trip != null) {
                        // The click is reported to the view model before routing, for every
                        // non-null trip. Only common trips that are Status open a ride, and only
                        // if the host is a TripsListener. Short joint trips only send a tracking
                        // event, and other types do nothing.
                        viewModel.onTripClicked(trip)
                    }
                    when (trip?.type) {
                        TripType.COMMON_TRIP -> {
                            (trip as? Status)?.let {
                                (requireActivity() as? TripsListener)
                                        ?.openRide(it.id)
                            }
                        }
                        TripType.SHORT_JOINT_TRIP -> {
                            (trip as? ShortJointTrip)?.let {
                                EventTracker.track(requireActivity(),
                                        "openintercityorder",
                                        mapOf(
                                                "id" to it.id.toString()
                                        )
                                )
                            }
                        }
                        else -> {}
                    }
                }

                override fun onTripShown(trip: Trip?) {
                    // Only common trips that cast to Status are tracked; all other shown rows are
                    // ignored.
                    if (trip?.type == TripType.COMMON_TRIP) {
                        (trip as? Status)?.let {
                            analytics.trackTripShown(it)
                        }
                    }
                }

                override fun getTripDescription(trip: Trip?): CharSequence? {
                    // Both branches pass the primary plate picture from the cache: for common
                    // trips it comes from the trip's plate, and for short joint trips from the
                    // driver's car plate. Other types, or a failed cast, give null.
                    return when (trip?.type) {
                        TripType.COMMON_TRIP -> {
                            (trip as? Status)?.let {
                                it.getStatus(
                                        requireContext(),
                                        pictureCache.getPicture(
                                                it.plate?.number,
                                                PictureType.PRIMARY
                                        )

                                )
                            }
                        }
                        TripType.SHORT_JOINT_TRIP -> {
                            (trip as? ShortJointTrip)?.let {
                                it.getDescription(requireContext(),
                                        pictureCache.getPicture(
                                                it.driver?.auto?.plate?.number,
                                                PictureType.PRIMARY
                                        )
                                )
                            }
                        }
                        else -> null
                    }
                }

                override fun getCityId(trip: Trip?): Int? {
                    // The trip is not used, so every row gets the same city. The result is null
                    // when the previous auth data has no city.
                    val city = authPresenter.getPrevAuthData().city ?: return null
                    return city.id
                }

                override fun onCopyTrip(trip: Trip?) {
                    // The copy event is tracked even for a null trip. The copy always passes true,
                    // unlike onTripAction, which passes its flag through; join suspends until the
                    // copy job finishes.
                    analytics.trackCopyTrip()
                    trip?.let {
                        launch { viewModel.copyTrip(requireContext(), it, true)?.join() }
                    }
                }

            }, ArrayList<Trip>(), -1)
        }
    }

    private fun loadCityImage(view: ImageView) {
        // The picture key comes from the last auth data's user. A null key shows the placeholder
        // image.
        val picture = authPresenter.lastAuthData?.user?.picture

        if (picture != null) {
            if (pictureCache.contains(picture)) {
                view.setImageBitmap(pictureCache.getPicture(picture, PictureType.PRIMARY))
                view.show()
            } else {
                // When the picture is not cached, the view is hidden and getPicture's result is
                // not used. The view stays hidden until a later call to this method finds the
                // picture cached.
                view.hide()
                pictureCache.getPicture(picture, PictureType.PRIMARY)
            }
        } else {
            view.setImageResource(R.drawable.placeholder_image)
            view.show()
        }
    }

    override fun onPause2() {
        super.onPause2()
        // Asks the view model to update trips with false each time the fragment pauses.
        viewModel.updateTrips(false)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must exist before initViews and setViewListeners, since both read it.
        binding = TripsFragmentBinding.inflate(inflater, container, false)
        initViews()
        setViewListeners()

        // Each start registers this fragment with the picture cache, refreshes trips and then
        // updates them. Each stop removes the listener and unsubscribes, so the registrations stay
        // paired.
        launchAndRepeatOnLifecycle(Lifecycle.Event.ON_START) {
            pictureCache.addListener(this)
            viewModel.refreshTrips()
            viewModel.updateTrips(false)
        }

        launchAndRepeatOnLifecycle(Lifecycle.Event.ON_STOP) {
            pictureCache.removeListener(this)
            viewModel.unsubscribeFromUpdates()
        }

        return binding.root
    }
}
