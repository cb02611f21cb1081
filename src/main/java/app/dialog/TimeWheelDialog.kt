/*
 * Shows a three-wheel day, hour and minute picker in a dialog fragment and reports the picked time
 * or a "now" choice to a TimeSelectionListener. onCreate reads the arguments, computes the
 * earliest allowed start, builds the adapters and wheels, and restores a preset date. The
 * wheel-change listeners narrow or widen the lower wheels' ranges whenever a higher wheel changes.
 * onCreateDialog wraps the already inflated view and wires the OK, Cancel and "now" buttons.
 * Arguments double as saved state: onSaveInstanceState copies them out and onCreate merges them
 * back.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.extensions.hide
import app.extensions.invisible
import app.extensions.isTrue
import app.extensions.orZero
import app.extensions.show
import app.ui.DialogHelper
import app.ui.adapters.DayWheelAdapter
import app.ui.adapters.HourWheelAdapter
import app.ui.adapters.MinuteWheelAdapter
import app.utils.CalendarUtils
import utils.DialogButtonCallback
import utils.DialogButtonsHelper
import com.priravik.base.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kankan.wheel.widget.OnWheelChangedListener
import kankan.wheel.widget.WheelView

/**
 * Requires the arguments Bundle that newInstance builds; onCreate must run before onCreateDialog
 * because the content view and adapters are created there.
 */
class TimeWheelDialog : LoggingDialogFragment() {

    private var dayWheel: WheelView? = null
    private var hourWheel: WheelView? = null
    private var minuteWheel: WheelView? = null

    private var minuteAdapter: MinuteWheelAdapter? = null
    private var hourAdapter: HourWheelAdapter? = null
    private var dayAdapter: DayWheelAdapter? = null

    /**
     * Only held in memory; it is not written to the arguments or saved state.
     */
    private var listener: TimeSelectionListener? = null

    fun setListener(listener: TimeSelectionListener?) {
        this.listener = listener
    }

    interface TimeSelectionListener {
        /**
         * @param advanceOrder - date picked by the user, null means "now"
         */
        fun onTimeSelected(
            orderNow: Calendar,
            advanceOrder: Date?
        )

        fun onCancelled()
    }

    /**
     * Inflated once in onCreate and reused by onCreateDialog; also the view that posts the delayed
     * accessibility announcement.
     */
    private var contentView: View? = null
    private val announceRunnable = Runnable {
        announceTime()
    }

    /**
     * Reads each wheel's current index, converts it to its label through the matching adapter, and
     * speaks "day hour:minute"; a missing wheel falls back to index 0.
     */
    private fun announceTime() {
        contentView?.let {
            val day = dayAdapter?.getItemText(dayWheel?.currentItem.orZero())
            val hour = hourAdapter?.getItemText(hourWheel?.currentItem.orZero())
            val minute = minuteAdapter?.getItemText(minuteWheel?.currentItem.orZero())
            it.announceForAccessibility("$day $hour:$minute")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Merges state saved by onSaveInstanceState back into arguments, so every later read of
        // arguments sees the restored values.
        if (savedInstanceState != null && arguments != null) {
            arguments!!.putAll(savedInstanceState)
        }
        // Defaults to cancelable when there are no arguments at all.
        isCancelable = arguments?.getBoolean(EXTRA_CANCELABLE) ?: true

        val themedContext = ContextThemeWrapper(requireActivity(), R.style.PriravikDialogTheme)
        val factory = LayoutInflater.from(themedContext)
        contentView = factory.inflate(R.layout.three_wheel_dialog, null)

        // Shared by all three wheels so any scroll restarts the single delayed announcement.
        val scrollListener = OnWheelChangedListener { wheel, oldValue, _ ->
            onWheelScrolled(wheel, oldValue)
        }

        dayWheel = contentView?.findViewById(R.id.wheel1)
        dayWheel?.let { wheel ->
            wheel.setVisibleItems(9)
            wheel.setDisableRightBorder(true)
            // Added before scrollListener, so range updates happen before the announcement is
            // rescheduled.
            wheel.addChangingListener(dayWheelListener)
            wheel.addChangingListener(scrollListener)
        }

        hourWheel = contentView?.findViewById(R.id.wheel2)
        hourWheel?.let { wheel ->
            wheel.setVisibleItems(9)
            wheel.setDisableRightBorder(true)
            wheel.addChangingListener(hourWheelListener)
            wheel.addChangingListener(scrollListener)
        }

        minuteWheel = contentView?.findViewById(R.id.wheel3)
        minuteWheel?.let { wheel ->
            wheel.setVisibleItems(9)
            wheel.addChangingListener(scrollListener)
        }

        val fgv = contentView?.findViewById<View>(R.id.foreground_gradient)
        // Posted so it runs after layout; until then the wheel container's height reads 0.
        contentView?.post {
            syncForegroundHeight(fgv)
        }

        val timeZone = arguments?.getString(EXTRA_TIME_ZONE)?.let {
            TimeZone.getTimeZone(it)
        } ?: TimeZone.getDefault()
        // When the requested zone differs from the device zone, shows a subtitle naming the city
        // and computes "now" in that zone; otherwise the device zone is used.
        val startNowCalendar = if (TimeZone.getDefault() != timeZone) {
            val subtitleText: TextView? =
                contentView?.findViewById(R.id.time_subtitle)
            subtitleText?.text = getString(
                R.string.time_zone_text,
                arguments?.getString(EXTRA_CITY_NAME)
            )
            subtitleText?.visibility = View.VISIBLE
            Calendar.getInstance(timeZone, Locale.US)
        } else {
            Calendar.getInstance(Locale.US)
        }
        // getInt returns 0 for a missing key, so an absent, zero or negative lead time falls back
        // to 10 minutes.
        val minPreorderTime: Int = arguments?.getInt(EXTRA_MIN_PREORDER_TIME)?.takeIf {
            it > 0
        } ?: 10
        // Shift the start by the minimum lead time and step past a partial 5-minute interval
        startNowCalendar.add(Calendar.MINUTE, minPreorderTime + 1)
        if (startNowCalendar[Calendar.MINUTE] % 5 > 0) {
            startNowCalendar.add(Calendar.MINUTE, 5)
        }
        val startNow = startNowCalendar
        val startDate: Date? = arguments?.getSerializable(EXTRA_DATE) as? Date
        // As with the lead time, a missing or non-positive value falls back to 6 days.
        val maxDays = arguments?.getInt(EXTRA_MAX_DAYS)?.takeIf {
            it > 0
        } ?: 6
        val showDayOfWeek = arguments?.getBoolean(EXTRA_SHOW_DAY_OF_WEEK, false) ?: false
        val useFullMonthName = arguments?.getBoolean(EXTRA_USE_FULL_MONTH_NAME, false) ?: false
        dayAdapter = DayWheelAdapter(
            themedContext,
            startNow,
            maxDays,
            showDayOfWeek,
            useFullMonthName
        )
        // The hour and minute adapters start from startNow's hour and minute, so on the first day
        // they offer only times after the earliest allowed start.
        hourAdapter = HourWheelAdapter(
            themedContext,
            startNow[Calendar.HOUR_OF_DAY],
            MAX_HOURS
        )
        minuteAdapter = MinuteWheelAdapter(
            themedContext,
            startNow[Calendar.MINUTE],
            MAX_MINUTES,
            TIME_INTERVAL
        )
        dayWheel?.apply {
            // The day adapter is attached to its wheel before being set as the wheel's adapter.
            dayAdapter?.attachWheel(this)
            viewAdapter = dayAdapter
        }
        hourWheel?.viewAdapter = hourAdapter
        minuteWheel?.viewAdapter = minuteAdapter

        // A preset date is only applied when it lies after the earliest allowed start; otherwise
        // all wheels start at index 0.
        if (startDate != null && startDate > startNow.time) {
            val cal = Calendar.getInstance(timeZone, Locale.US)
            cal.time = startDate
            // Day index is the number of days from startNow to the preset date.
            var currentDay = CalendarUtils.daysBetween(startNow, cal)
            val currentHour = cal[Calendar.HOUR_OF_DAY]
            val startNowHour = startNow[Calendar.HOUR_OF_DAY]
            dayWheel?.currentItem = currentDay
            if (currentDay == 0) {
                // On the first day the hour wheel starts at startNow's hour, so its index is an
                // offset from it.
                hourWheel?.currentItem = currentHour - startNowHour
                if (currentHour == startNowHour) {
                    // Same hour as the start: index is the preset's 5-minute slot minus the
                    // adapter's lowest slot, e.g. minute 40 is slot 8, and with a minimum of 4 the
                    // index is 4.
                    minuteWheel?.currentItem =
                        (cal[Calendar.MINUTE] / 5) - minuteAdapter?.getMinValue().orZero()
                } else {
                    // A later hour on the first day offers all minutes, so the slot number is used
                    // directly, e.g. minute 37 gives index 7.
                    minuteAdapter?.setRange(0, MAX_MINUTES)
                    minuteWheel?.currentItem = cal[Calendar.MINUTE] / 5
                }
            } else {
                // Later days offer the full hour and minute ranges, so the preset hour and minute
                // slot are used as indices.
                hourAdapter?.setRange(0, MAX_HOURS)
                minuteAdapter?.setRange(0, MAX_MINUTES)
                hourWheel?.currentItem = cal[Calendar.HOUR_OF_DAY]
                minuteWheel?.currentItem = cal[Calendar.MINUTE] / 5
            }
        } else {
            hourWheel?.currentItem = 0
            minuteWheel?.currentItem = 0
            dayWheel?.currentItem = 0
        }
        // Redraws all wheels after the ranges and positions above were changed.
        hourAdapter?.notifyDataInvalidatedEvent()
        minuteAdapter?.notifyDataInvalidatedEvent()
        dayAdapter?.notifyDataInvalidatedEvent()

        if (arguments?.getBoolean(EXTRA_HIDE_DAYS).isTrue()) {
            dayWheel.hide()
            // Width is set to 0 as well as hiding, so the hidden day wheel takes no horizontal
            // space.
            dayWheel?.layoutParams?.width = 0
            dayWheel?.requestLayout()
        } else {
            dayWheel?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            dayWheel?.requestLayout()
            dayWheel.show()
        }

        if (arguments?.getBoolean(EXTRA_HIDE_TIME).isTrue()) {
            hourWheel?.invisible()
            contentView?.findViewById<View?>(R.id.text).invisible()
            minuteWheel?.invisible()
            contentView?.findViewById<View?>(R.id.time_subtitle).invisible()
        } else {
            hourWheel?.show()
            contentView?.findViewById<View?>(R.id.text).show()
            minuteWheel?.show()
            contentView?.findViewById<View?>(R.id.time_subtitle).show()
        }
    }

    /**
     * On the first day the hour and minute ranges are rebuilt from the day adapter's
     * selectedCalendar; any other day gets hours 0..MAX_HOURS and minutes 0..MAX_MINUTES. Both
     * lower wheels reset to index 0 so they stay in range.
     */
    private val dayWheelListener = OnWheelChangedListener { _, _, newValue ->
        if (newValue == 0) {
            dayAdapter?.selectedCalendar?.let {
                hourAdapter?.setFromCalendar(
                    it,
                    MAX_HOURS
                )
                minuteAdapter?.setFromCalendar(
                    it,
                    MAX_MINUTES
                )
            }
        } else {
            hourAdapter?.setRange(0, MAX_HOURS)
            minuteAdapter?.setRange(0, MAX_MINUTES)
        }
        hourWheel?.currentItem = 0
        minuteWheel?.currentItem = 0
        hourAdapter?.notifyDataInvalidatedEvent()
        minuteAdapter?.notifyDataInvalidatedEvent()
    }


    /**
     * Makes the gradient overlay as tall as the wheel container; does nothing when the overlay is
     * absent.
     */
    private fun syncForegroundHeight(view: View?) {
        if (view != null) {
            val params = view.layoutParams
            params.height = contentView?.findViewById<View>(R.id.flWheelContainer)?.height.orZero()
            view.requestLayout()
        }
    }

    /**
     * Minutes are only limited on the first day and its first hour; every other hour gets the full
     * minute range. The minute wheel resets to 0 after each hour change.
     */
    private val hourWheelListener = OnWheelChangedListener { _, _, newValue ->
        if (dayWheel?.currentItem == 0) {
            if (newValue == 0) {
                dayAdapter?.selectedCalendar?.let {
                    minuteAdapter?.setFromCalendar(it, MAX_MINUTES)
                }
            } else {
                minuteAdapter?.setRange(0, MAX_MINUTES)
            }
        }
        minuteWheel?.currentItem = 0
        minuteAdapter?.notifyDataInvalidatedEvent()
    }

    /**
     * Debounces announcements: each scroll cancels the pending one and schedules a new one after
     * one second of no scrolling.
     */
    private fun onWheelScrolled(wheel: WheelView, oldValue: Int) {
        contentView?.removeCallbacks(announceRunnable)
        contentView?.postDelayed(announceRunnable, 1000L)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancels a pending announcement so it does not fire after the dialog is gone.
        contentView?.removeCallbacks(announceRunnable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves all arguments, which onCreate merges back on re-creation.
        arguments?.let {
            outState.putAll(it)
        }
    }

    override fun onStart() {
        super.onStart()
        contentView?.removeCallbacks(announceRunnable)
        // Announces the initial selection two seconds after the dialog becomes visible.
        contentView?.postDelayed(announceRunnable, 2000L)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.PriravikDialogTheme)
        (contentView?.parent as? ViewGroup)?.removeView(contentView)
        val title = arguments?.getString(EXTRA_TITLE)

        val dialog = builder
            .setView(contentView)
            .setView(contentView)
            .setTitle(
                if (title.isNullOrEmpty()) getString(R.string.advanceOrder) else title
            )
            .create()

        val groupView: ViewGroup? = contentView?.findViewById(R.id.llDialogButtons)
        val okText = getString(R.string.Ok)
        val cancelText = getString(R.string.Cancel)
        // The third button is the "now" choice; its label can be overridden by argument.
        val nowText = arguments?.getString(EXTRA_NOW_BUTTON_TEXT) ?: getString(R.string.orderTimeNow)
        DialogButtonsHelper.setupButtons(
            dialog,
            groupView,
            okText,
            cancelText,
            nowText,
            object : DialogButtonCallback {
                // "Now" reports the day adapter's calendar with a null date, which the listener
                // interface defines as "now".
                override fun onDefaultClick(dialog: DialogInterface?) {
                    dialog?.dismiss()
                    dayAdapter?.selectedCalendar?.let {
                        listener?.onTimeSelected(it, null)
                    }
                }

                override fun onNegativeClick(dialog: DialogInterface?) {
                    dialog?.dismiss()
                    listener?.onCancelled()
                }

                override fun onPositiveClick(dialog: DialogInterface?) {
                    dialog?.dismiss()
                    // Builds the picked time from selectedCalendar: adds the day index in days,
                    // sets the hour to the adapter minimum plus the wheel index, and sets the
                    // minute to 5 × (minimum slot + index). Example: minimum slot 3 and index 2
                    // give minute 25. Returns without notifying when there is no calendar.
                    val orderInterval = dayAdapter?.selectedCalendar?.apply {
                        add(
                            Calendar.DAY_OF_YEAR,
                            dayWheel?.currentItem.orZero()
                        )
                        set(
                            Calendar.HOUR_OF_DAY,
                            hourAdapter?.getMinValue().orZero() + hourWheel?.currentItem.orZero()
                        )
                        set(
                            Calendar.MINUTE,
                            TIME_INTERVAL * (minuteAdapter?.getMinValue().orZero() + minuteWheel?.currentItem.orZero())
                        )
                    } ?: return

                    listener?.onTimeSelected(
                        dayAdapter?.selectedCalendar ?: return,
                        orderInterval.time
                    )
                }
            }
        )
        DialogHelper.applyDialogFonts(dialog)

        return dialog
    }

    /**
     * Keys shared by newInstance, onCreate and onCreateDialog for the arguments Bundle.
     */
    companion object {
        private const val EXTRA_TITLE = "extraTitle"
        private const val EXTRA_DATE = "extraDate"
        private const val EXTRA_CANCELABLE = "extraCancelable"
        private const val EXTRA_TIME_ZONE = "extraTimeZone"
        private const val EXTRA_CITY_NAME = "extraCityName"
        private const val EXTRA_MIN_PREORDER_TIME = "extraMinPreOrderTime"
        private const val EXTRA_MAX_DAYS = "extraMaxDays"
        private const val EXTRA_HIDE_DAYS = "extraHideDays"
        private const val EXTRA_HIDE_TIME = "extraHideTime"
        private const val EXTRA_NOW_BUTTON_TEXT = "extraNowButtonText"
        private const val EXTRA_SHOW_DAY_OF_WEEK = "extraShowDayOfWeek"
        private const val EXTRA_USE_FULL_MONTH_NAME = "extraShowFullMonthName"

        /**
         * Upper hour and minute values passed to the adapters' full ranges; minutes are in
         * TIME_INTERVAL steps.
         */
        private const val MAX_HOURS = 23
        private const val MAX_MINUTES = 55
        private const val TIME_INTERVAL = 5

        /**
         * Builds the fragment with all options in its arguments; nullable lead time and day count
         * are left out when null, so onCreate applies its defaults.
         */
        fun newInstance(
            listener: TimeSelectionListener?,
            title: String?,
            date: Date?,
            cancelable: Boolean,
            timeZone: String?,
            cityName: String?,
            minPreOrderTime: Int?,
            maxDays: Int? = null,
            hideDays: Boolean = false,
            hideTime: Boolean = false,
            nowButtonText: String? = null,
            isShowDayOfWeek: Boolean? = null,
            isShowFullMonthName: Boolean? = null
        ): TimeWheelDialog {
            val args = Bundle()
            // Stored as Serializable, while onCreateDialog reads it back with getString.
            args.putSerializable(EXTRA_TITLE, title)
            args.putSerializable(EXTRA_DATE, date)
            args.putBoolean(EXTRA_CANCELABLE, cancelable)
            args.putString(EXTRA_TIME_ZONE, timeZone)
            args.putString(EXTRA_CITY_NAME, cityName)
            if (minPreOrderTime != null) {
                args.putInt(EXTRA_MIN_PREORDER_TIME, minPreOrderTime)
            }
            if (maxDays != null) {
                args.putInt(EXTRA_MAX_DAYS, maxDays)
            }
            args.putBoolean(EXTRA_HIDE_DAYS, hideDays)
            args.putBoolean(EXTRA_HIDE_TIME, hideTime)
            args.putString(EXTRA_NOW_BUTTON_TEXT, nowButtonText)
            // Null flags are stored as false.
            args.putBoolean(EXTRA_SHOW_DAY_OF_WEEK, isShowDayOfWeek ?: false)
            args.putBoolean(EXTRA_USE_FULL_MONTH_NAME, isShowFullMonthName ?: false)
            // The listener is set directly on the instance because it is not put in the Bundle.
            return TimeWheelDialog().apply {
                setListener(listener)
                arguments = args
            }
        }
    }
}
