package com.priravik.priravik.feature.voip

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.GridLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The keypad of a call in progress: each key pressed goes to the call as a DTMF digit (the activity's listener). */
class DtmfDialpad : DialogFragment() {

    interface DtmfDialpadListener {
        fun sendDtmf(digits: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val grid = GridLayout(requireContext()).apply { columnCount = 3 }
        "123456789*0#".forEach { key ->
            grid.addView(Button(requireContext()).apply {
                text = key.toString()
                setOnClickListener { (activity as? DtmfDialpadListener)?.sendDtmf(key.toString()) }
            })
        }
        return AlertDialog.Builder(requireContext()).setView(grid).create()
    }

    companion object {
        fun newInstance() = DtmfDialpad()
    }
}
