/*
 * Displays joint-trip search results in a list and turns the view model's LiveData streams into UI
 * updates, bookings, login prompts and calls to the host's callbacks. The login launcher is
 * registered in onAttach and the binding is inflated in onCreateView. onViewCreated then sets up
 * the views, subscribes to every stream and calls init(arguments), and onStart triggers loadTrips.
 * The first batch of results creates the adapter and later batches update it. Picking a trip books
 * it inside launch. When the view model emits a runnable, LoginActivity opens and the runnable
 * runs only after a successful login.
 */
package com.priravik.priravik.feature.joint_trip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.SearchResultJointTrip
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.ui.widgets.TextAccentButton
import databinding.JointTripBinding
import app.extensions.hide
import app.extensions.isTrue
import app.extensions.isVisible
import app.extensions.show
import ui.SeekControl
import utils.SnackbarFactory
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Date
import com.priravik.priravik.feature.main.FlagHolder

class ResultsJointTripFragment : BaseJointTripFragment(), FlagHolder, ResultsAdapter.Listener {

    /**
     * Scoped to this fragment by viewModels(), so it outlives view recreation; its streams are
     * observed in onViewCreated.
     */
    private val viewModel: ResultsJointTripViewModel by viewModels()
    /**
     * Assigned in onCreateView; every method that reads it must run after the view exists.
     */
    private lateinit var binding: JointTripBinding
    private var callbacks: JointTripCallbacks? = null
    /**
     * Pending action for the next login result, kept as a no-op when nothing is waiting.
     */
    private var loginCallback: () -> Unit = {}
    /**
     * Null until onAttach registers it, and while it is null a login request starts nothing.
     */
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Stays null until the first results arrive in showResults.
     */
    private var adapter: ResultsAdapter? = null
    lateinit var analytics: JointTripAnalytics

    /**
     * Runs when loading turns false, attaching the loader to the hosting activity.
     */
    private fun setupLoader() {
        with(binding.loader) {
            loader.attach(requireActivity())
        }
    }

    private fun showMessage(message: String?) {
        // Null or empty messages are ignored, so a cleared message shows no snackbar.
        if (message.isNullOrEmpty()) return
        showSnackbarMessage(
            message,
            Snackbar.LENGTH_LONG
        )
    }

    /**
     * A null callback is stored as a no-op, so onLoginResult can always invoke it.
     */
    private fun setLoginCallback(callback: (() -> Unit)?) {
        loginCallback = callback ?: {}
        loginLauncher?.launch(LoginActivity.createIntent(requireContext()))
    }

    private fun onRefresh() {
        viewModel.loadTrips()
    }

    private fun onLoginResult(result: ActivityResult) {
        // Only RESULT_OK runs the action, and it is reset either way, so each launch runs it at
        // most once.
        if (result.resultCode == Activity.RESULT_OK) loginCallback()
        loginCallback = {}
    }

    private fun dispatchIntent(intent: Intent?) {
        // When isReady() is false the intent is dropped, not queued.
        if (isReady()) callbacks?.handleIntent(intent)
    }

    private fun dispatchTripInfo(tripInfo: JointTripInfo) {
        if (isReady()) callbacks?.handleTripInfo(tripInfo)
    }

    private fun showLoading(message: String?) {
        with(binding.loader) {
            loader.setVisible(false)
            // The loader is made invisible first and then shown over the activity.
            loader.show(requireActivity())
        }
    }

    private fun animateButtonVisibility(visible: Boolean) {
        // Animate when the visibility changes or a running fade-out must be reversed. Cancelling
        // first stops a running fade from finishing over the new one.
        if (visible && !binding.button.isVisible()) {
            binding.button.run {
                alpha = 0f
                // Starting one full height lower makes the button slide up into place as it fades
                // in.
                translationY = measuredHeight.toFloat()
                show()
                animate().cancel()
                animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(250L)
                    .start()
            }
        } else if (!visible && binding.button.isVisible()) {
            binding.button.run {
                animate().cancel()
                animate()
                    .alpha(0f)
                    .translationY(measuredHeight.toFloat())
                    .setDuration(250L)
                    .withEndAction { binding.button.hide() }
                    .start()
            }
        } else if (visible) {
            binding.button.run {
                animate().cancel()
                animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(250L)
                    .start()
            }
        }
    }

    private fun selectTrip(id: Long?) {
        adapter?.selectTrip(id)
    }

    private fun showResults(results: List<SearchResultJointTrip>) {
        // Analytics receives the fragment arguments and the result count before the list changes.
        analytics.onResultsShown(arguments, results.size)
        with(binding) {
            swipeRefresh.isRefreshing = false
            // Ends the forced loading view turned on in setupViews so the list or its empty view
            // can appear.
            list.setForceShow(false)
        }
        // The adapter is attached once; after that, new results go through update on the same
        // instance.
        if (adapter == null) {
            adapter = ResultsAdapter(
                requireContext(),
                results,
                this@ResultsJointTripFragment
            )
            binding.list.adapter = adapter
        } else
            adapter?.update(results)
    }

    fun setCallbacks(callbacks: JointTripCallbacks?) {
        this.callbacks = callbacks
    }

    override fun isFlagSet(): Boolean {
        // Asks the callbacks to load the current points and date, then always reports false.
        callbacks?.load(viewModel.points.value, viewModel.date.value)
        return false
    }

    override fun onTripSelected(position: Int, item: SearchResultJointTrip?) {
        val locked = adapter?.isSelectionLocked()
        // No selection or booking happens while the adapter reports its selection as locked.
        if (!locked.isTrue()) {
            if (item != null) {
                // Falls back to 0 when there is no adapter, and a missing trip id is reported as
                // 0L.
                val selectedPosition: Int = adapter?.selectedPosition() ?: 0
                analytics.onTripSelected(position, selectedPosition, item.id ?: 0L)
                launch {
                    viewModel.bookTrip(
                        requireContext(),
                        item
                    )
                }
            }
        }
    }

    companion object Factory {

        fun newInstance(
            points: List<RoutePoint>?,
            date: Date?,
            callbacks: JointTripCallbacks?
        ): ResultsJointTripFragment {

            val bundle = Bundle()
            // putParcelableArrayList needs an ArrayList, so the points are copied into one; null
            // points are stored as null.
            bundle.putParcelableArrayList("extraPoints", points?.let { ArrayList(it) })
            bundle.putSerializable("extraDate", date)

            return ResultsJointTripFragment().apply {
                arguments = bundle
                // The callbacks go straight onto the instance rather than into the bundle.
                setCallbacks(callbacks)
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        (activity as? SeekControl)?.setProgress(1.0f)
        with(binding) {
            swipeRefresh.setOnRefreshListener { onRefresh() }
            list.setEmptyView(emptyView, true)
            list.layoutManager = LinearLayoutManager(requireContext())
            list.adapter = adapter
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val firstItem =
                        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                            ?: 0
                    // Reports the first visible position on every scroll, or 0 when the layout
                    // manager is not a LinearLayoutManager.
                    analytics.onScrolled(firstItem, adapter?.items())
                }
            })
            shimmerEmpty.root.setup(6, 6, shimmerEmpty.content)
            list.setLoadingView(shimmerEmpty.root)
            // The shimmer placeholder stays forced on until showResults clears it.
            list.setForceShow(true)
            button.setCallbacks(object : TextAccentButton.ButtonCallbacks {
                override fun onClick(position: Int) {
                    analytics.onRetry()
                    // The retry button records the retry before asking the view model to reload.
                    viewModel.reload()
                }
            })
        }
    }

    // region Lifecycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The Activity Result API requires registration before the fragment is created, and
        // onAttach meets that rule.
        loginLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onLoginResult)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = JointTripBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        loginLauncher?.unregister()
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, so the results reload whenever the fragment comes back into view.
        viewModel.loadTrips()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        with(viewModel) {
            // Observers are bound to the view lifecycle and stop when the view is destroyed.
            results.observe(viewLifecycleOwner) { showResults(it) }
            tripInfo.observe(viewLifecycleOwner) { dispatchTripInfo(it) }
            intents.observe(viewLifecycleOwner) { dispatchIntent(it) }
            // Each emitted runnable becomes the login callback and runs only after a successful
            // login.
            runnables.observe(viewLifecycleOwner) { setLoginCallback { it.run() } }
            tripId.observe(viewLifecycleOwner) { selectTrip(it) }
            buttonVisible.observe(viewLifecycleOwner) { animateButtonVisibility(it) }
            message.observe(viewLifecycleOwner) { showMessage(it) }
            loading.observe(viewLifecycleOwner) {
                if (it) showLoading(null)
                else setupLoader()
            }
            // Runs after every observer is attached, and because onViewCreated precedes onStart,
            // before the first loadTrips.
            init(arguments)
        }
    }

    override fun showSnackbar(message: String?, duration: Int): Snackbar? {
        val view = SnackbarFactory.create(binding.snackbarAnchor, message, duration)
        // Falls back to the base snackbar when the factory returns null for the anchor.
        return view ?: super.showSnackbar(message, duration)
    }

    // endregion

}
