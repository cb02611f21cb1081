package com.priravik.priravik.feature.debt

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priravik.base.R

/**
 * Explains the debt panel of the account screen: what an unpaid balance is and how it is settled.
 */
class DebtInfoFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.debt_info_title)
            .setMessage(R.string.debt_info_text)
            .setPositiveButton(R.string.Ok, null)
            .create()
}
