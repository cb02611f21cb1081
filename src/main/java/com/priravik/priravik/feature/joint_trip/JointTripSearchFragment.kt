/*
 * A joint-trip search screen where the user picks a departure point, a destination and a date;
 * each choice goes to SearchJointTripViewModel, and the screen redraws from that view model's
 * LiveData. Address picks go to AddressSearchActivity through a launcher registered in onAttach.
 * They come back in onAddressResult, which hands the point index and response to the view model.
 * routePoints drives the two point views and the swap button, dateAndPhone drives the date button
 * title, and routeAndDate is passed on to the attached JointTripCallbacks. A separate button tries
 * a driver-app deep link and, if that fails, falls back to a download page taken from remote
 * config.
 */
package com.priravik.priravik.feature.joint_trip

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.ui.widgets.RoutePointView
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.binding.SearchJointTripBinding
import app.dialog.TimeWheelDialog
import app.extensions.hide
import app.extensions.orZero
import app.ui.FontManager
import java.util.Calendar
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import ui.SeekControl
import utils.DateFormats
import utils.SnackbarFactory
import utils.ThreadUtils
import utils.getColorFromAttr

/**
 * Built through newInstance, which puts the points and date in the arguments and sets the
 * callbacks directly. The callbacks live only in a field, so a fragment rebuilt from its arguments
 * alone has none until attachCallbacks is called again.
 */
class JointTripSearchFragment : BaseFragment(), FlagHolder {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var remoteConfig: RemoteConfigManager

    private val viewModel by viewModels<SearchJointTripViewModel>()
    private lateinit var binding: SearchJointTripBinding
    /**
     * While this is null, dispatchDateChange does nothing and route or date changes reach no one.
     */
    private var callbacks: JointTripCallbacks? = null

    private var activityLauncher: ActivityResultLauncher<Intent>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registering in onAttach happens before the fragment is created, as
        // registerForActivityResult requires; onDetach unregisters the launcher again.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onAddressResult)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SearchJointTripBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        activityLauncher?.unregister()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        analytics.logScreenOpened()

        setupListeners()

        // Observers are bound to viewLifecycleOwner, so updates stop once the view is destroyed
        // and resume for a recreated view.
        viewModel.routePoints.observe(viewLifecycleOwner) { updateRoutePoints(it.orEmpty()) }
        viewModel.dateAndPhone.observe(viewLifecycleOwner) {
            setSubmitButtonTitle(formatDateAndPhone(it?.first, it?.second))
        }
        viewModel.routeAndDate.observe(viewLifecycleOwner) {
            dispatchDateChange(it.first, it.second)
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            showError(it)
        }

        // Reads the points and date that newInstance stored under "extraPoints" and "extraDate".
        viewModel.loadInitialState(arguments)
    }

    override fun showSnackbar(text: String?, duration: Int): Snackbar? {
        // Anchors the snackbar above the search button; if the factory returns null, the base
        // implementation is used instead.
        return SnackbarFactory.make(binding.bSearch, text, duration)?.apply {
            anchorView = binding.bSearch
        } ?: super.showSnackbar(text, duration)
    }

    override fun isFlagSet(): Boolean = true

    override fun setupListeners() {
        super.setupListeners()

        (requireActivity() as? SeekControl)?.setProgress(0f)

        // Both point views animate their own layout changes through onPreLayoutChanges.
        binding.rpvFrom.setPreLayoutChangesListener { onPreLayoutChanges() }
        binding.rpvTo.setPreLayoutChangesListener { onPreLayoutChanges() }

        // Tapping a view's end icon fires the same click as its main button, so both routes lead
        // to one handler.
        binding.rpvFrom.setButtonEndFirstIconClickListener(::onStartFirstIconClick)
        binding.rpvFrom.setButtonClickListener(::onStartButtonClick)

        binding.rpvTo.setButtonEndFirstIconClickListener(::onDestinationFirstIconClick)
        binding.rpvTo.setButtonClickListener(::onDestinationButtonClick)

        binding.rpvDate.setButtonEndFirstIconClickListener(::onEndFirstIconClick)
        binding.rpvDate.setButtonClickListener(::showDatePicker)

        // The swap button's handler onSearchClick only calls swapPoints; the search itself runs
        // from bSearch below.
        binding.bSwap.setOnClickListener(::onSearchClick)
        binding.bSearch.setButtonText(0, text = getText(R.string.Find))
        binding.bSearch.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(id: Int) {
                // Logs the points and date as they stand at the moment of the tap, before
                // confirmRoute runs.
                val routePoints = viewModel.routePoints.value.orEmpty()
                val routeDate = viewModel.dateAndPhone.value
                analytics.logSearch(routePoints, routeDate?.first)
                viewModel.confirmRoute(requireContext())
            }
        })
        binding.bGoToDriverApp.setOnClickListener(::onOpenAppClick)

        FontManager.setRegular(binding.tvTitle, binding.bGoToDriverApp)
    }

    fun attachCallbacks(callbacks: JointTripCallbacks?) {
        this.callbacks = callbacks
    }

    /**
     * Only RESULT_OK results that carry an "address" extra are handled. A missing "point" extra
     * gives -1, which is logged as an end point like any index other than 0 and is still passed to
     * setRoutePoint.
     */
    private fun onAddressResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                data.getParcelableExtra<RoutePointResponse>("address")?.let { addressResponse ->
                    val index = data.getIntExtra("point", -1)

                    if (index == 0)
                        analytics.onStartPointSelected(addressResponse)
                    else
                        analytics.onEndPointSelected(addressResponse)

                    viewModel.setRoutePoint(
                        requireContext(),
                        index,
                        addressResponse
                    )
                }
            }
        }
    }

    private fun launchAddressSearch(pointIndex: Int) {
        if (pointIndex == 0)
            analytics.logStartSearch()
        else
            analytics.logEndSearch()

        val intent = Intent(requireContext(), AddressSearchActivity::class.java).apply {
            // Sends 0 when routePoints has no value yet.
            putExtra("extraNumberOfPoints", viewModel.routePoints.value?.size.orZero())
            putExtra("extraPointIndex", pointIndex)
            // The previous address goes along only when the stored point has non-empty address
            // text; otherwise null is sent.
            putExtra("extraPreviousAddress", viewModel.routePoints.value?.getOrNull(pointIndex)?.address?.takeIf { !it.address.isNullOrEmpty() })
            putExtra("extraShowNearDrivers", false)
            putExtra("extraAddressesListVisible", false)
        }
        activityLauncher?.launch(intent)
    }

    /**
     * Animates the parent of the root view over 150 ms. Nothing happens if the parent is not a
     * ViewGroup, and runCatching drops any exception the transition throws.
     */
    private fun onPreLayoutChanges() {
        runCatching {
            (binding.root.parent as? ViewGroup)?.let {
                TransitionManager.beginDelayedTransition(
                    it,
                    AutoTransition().apply {
                        duration = 150L
                    }
                )
            }
        }
    }

    /**
     * Null and empty messages are ignored, so clearing errorMessage shows nothing.
     */
    private fun showError(error: String?) {
        error?.let {
            if (it.isNotEmpty())
                showMessage(it, 0)
        }
    }

    private fun setSubmitButtonTitle(title: String?) {
        binding.rpvDate.setButtonTitle(title)
    }

    private fun dispatchDateChange(routePoints: List<RoutePoint>, date: Date?) {
        callbacks?.onRouteAndDateChanged(routePoints, date)
    }

    private fun updateRoutePoints(routePoints: List<RoutePoint>) {
        // The swap button shows as soon as at least one point has an address, not only when both
        // do.
        if (routePoints.firstOrNull { it.address != null } != null) {
            binding.bSwap.show()
        } else {
            binding.bSwap.hide()
        }

        // Only the first two points are shown; a missing index binds as an empty placeholder.
        bindRoutePoint(binding.rpvFrom, 0, routePoints.getOrNull(0))
        bindRoutePoint(binding.rpvTo, 1, routePoints.getOrNull(1))
    }

    private fun bindRoutePoint(view: RoutePointView, index: Int, point: RoutePoint?) {
        val address = point?.address
        // Placeholder state: secondary colour, the departure label for index 0 and the destination
        // label otherwise, and a blank subtitle.
        if (address == null) {
            val ctx = requireContext()
            view.setButtonTitleColor(ctx.getColorFromAttr(R.attr.SecondaryColor))
            view.setButtonTitle(getString(if (index == 0) R.string.PointOfDeparture else R.string.Destination))
            view.setButtonSubtitle("")
        } else {
            val ctx = requireContext()
            view.setButtonTitleColor(ctx.getColorFromAttr(R.attr.DarkPrimaryTextColor))
            // A city id that matches none, so the title always names the city.
            view.setButtonTitle(address.getTitle(Int.MAX_VALUE))
            view.setButtonSubtitle(address.getSubtitle(false))
        }
    }

    private fun onSearchClick(v: View) {
        viewModel.swapPoints()
    }

    @SuppressLint("InlinedApi")
    private fun onOpenAppClick(v: View) {
        // A random UUID's hash code as a decimal string, which may be negative. The same value
        // goes into the deep link and into whichever analytics event follows, so an open and a
        // download can be matched.
        val uuid = UUID.randomUUID().hashCode().toString()
        val result = runCatching {
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("taxseedriver://app?action=openintercityorders&udid=${uuid}")
            ).apply {
                // From API 30, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw when
                // only a browser could handle the link, which sends control to the download
                // fallback below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                } else {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }.run { startActivity(this) }
        }
        if (result.isSuccess) {
            analytics.logDriverAppOpened(uuid)
        }
        // Any failure to start the deep link, including no installed handler, leads to the
        // download URL read under the key "priravikDriverDownloadUrl".
        if (result.exceptionOrNull() != null) {
            val downloadResult = runCatching {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(remoteConfig.getCachedString("priravikDriverDownloadUrl"))
                    )
                )
            }
            if (downloadResult.isSuccess) {
                analytics.logDriverAppDownloadOpened(uuid)
            }
            if (downloadResult.exceptionOrNull() != null) {
                binding.bGoToDriverApp.hide() // Neither the driver app nor its download page could be opened
            }
        }
    }

    private fun onStartFirstIconClick(v: View) {
        binding.rpvFrom.performButtonClick()
    }

    private fun onStartButtonClick(v: View) {
        launchAddressSearch(0)
    }

    private fun onDestinationFirstIconClick(v: View) {
        binding.rpvTo.performButtonClick()
    }

    private fun onDestinationButtonClick(v: View) {
        launchAddressSearch(1)
    }

    private fun onEndFirstIconClick(v: View) {
        binding.rpvDate.performButtonClick()
    }

    private fun showDatePicker(v: View) {
        analytics.logDatePickerOpened()

        val callback = object : TimeWheelDialog.TimeSelectionListener {
            // Cancelling leaves the stored date unchanged.
            override fun onCancelled() {

            }

            override fun onTimeSelected(date: Calendar, description: Date?) {
                analytics.logDatePickerSelected()
                // Sets the time zone of the formatter returned by sharedFormat, which
                // formatDateAndPhone also uses, so the button title shows the date in the zone of
                // the picked calendar.
                DateFormats.sharedFormat().timeZone = date.timeZone
                viewModel.setDate(description)
            }
        }

        // Opens on the currently chosen date, or with none when dateAndPhone is empty.
        val trans = TimeWheelDialog.newInstance(
            callback,
            getString(R.string.SortTripsFrom),
            viewModel.dateAndPhone.value?.first,
            true,
            null,
            null,
            null,
            12,
            nowButtonText = getString(R.string.Today)
        )

        trans.show(parentFragmentManager, "fragment_dialog")
    }

    /** The date (or the placeholder when none is picked) and the rider's phone under it. */
    private fun formatDateAndPhone(date: Date?, phone: String?): String {
        // For example, with no date and a phone of "  " the title is just the placeholder; with a
        // date and the phone "555" it is the formatted date, a line break, then "555".
        val dateText = date?.let { DateFormats.sharedFormat().format(it) } ?: getString(R.string.SortTripsFrom)
        return listOfNotNull(dateText, phone?.takeIf { it.isNotBlank() }).joinToString("\n")
    }

    companion object {
        fun newInstance(
            routePoints: List<RoutePoint>?,
            date: Date?,
            callbacks: JointTripCallbacks?
        ): JointTripSearchFragment {
            val args = Bundle().also {
                // putParcelableArrayList needs an ArrayList, so the list is copied into one; a
                // null list is stored as null.
                it.putParcelableArrayList("extraPoints", routePoints?.let { list -> ArrayList(list) })
                it.putSerializable("extraDate", date)
            }
            return JointTripSearchFragment().also {
                it.arguments = args
                // Callbacks are set on the instance rather than put in the arguments, so they do
                // not survive recreation.
                it.attachCallbacks(callbacks)
            }
        }
    }
}
