package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import ui.PanelCallbacks
import java.util.Calendar

/**
 * A date picker. The arguments "day", "month" (1-12) and "year" preset the date (today when absent).
 * The callbacks hear: onPanelExpanded when it opens, onPanelSlide(year, month 1-12, day) when a date
 * is set, onPanelCollapsed when it is cancelled. They live in a field only, so a recreated picker has none.
 */
class DatePickerDialog : AppCompatDialogFragment() {

    private var callbacks: PanelCallbacks? = null

    fun setPanelCallbacks(callbacks: PanelCallbacks?) {
        this.callbacks = callbacks
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val today = Calendar.getInstance()
        val args = arguments
        val year = args?.getInt("year", -1)?.takeIf { it > 0 } ?: today.get(Calendar.YEAR)
        val month = args?.getInt("month", -1)?.takeIf { it > 0 }?.minus(1) ?: today.get(Calendar.MONTH)
        val day = args?.getInt("day", -1)?.takeIf { it > 0 } ?: today.get(Calendar.DAY_OF_MONTH)
        return android.app.DatePickerDialog(requireContext(), { _, y, m, d ->
            callbacks?.onPanelSlide(y, m + 1, d)
        }, year, month, day).apply {
            setOnShowListener { callbacks?.onPanelExpanded() }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callbacks?.onPanelCollapsed()
    }
}
