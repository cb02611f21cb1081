package utils

import android.content.DialogInterface

/** The buttons of a dialog set up by DialogButtonsHelper; the neutral one reports onDefaultClick. */
interface DialogButtonCallback {
    fun onPositiveClick(dialogInterface: DialogInterface?) {}
    fun onNegativeClick(dialogInterface: DialogInterface?) {}
    fun onDefaultClick(dialogInterface: DialogInterface?) {}
}
