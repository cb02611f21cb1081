package app.speedup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.priravik.struct.SpeedUpResponse
import ui.controls.ToastHelper

/**
 * The speed-up sheet of a searching trip: automatic or manual mode, the manual step on a slider
 * and the new price. "Speed up" hands the mode and, for manual, the new price to [onConfirm].
 */
class SpeedUpModeDialog : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(response: SpeedUpResponse, onConfirm: (SpeedUpMode, Double?) -> Unit) = SpeedUpModeDialog().apply {
            arguments = bundleOf("extraSpeedUpResponse" to response)
            this.onConfirm = onConfirm
        }
    }

    private var onConfirm: ((SpeedUpMode, Double?) -> Unit)? = null

    private val viewModel: SpeedUpViewModel by lazy {
        val graph = (requireContext().applicationContext as BaseApplication).graph
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SpeedUpViewModel(arguments, graph.memoryCache, graph.remoteConfigManager) as T
        })[SpeedUpViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_speed_up_mode, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val automatic = view.findViewById<RadioButton>(R.id.automaticMode)
        val manual = view.findViewById<RadioButton>(R.id.manualMode)
        val slider = view.findViewById<SeekBar>(R.id.manualSlider)
        val minMax = view.findViewById<TextView>(R.id.minMaxText)
        val price = view.findViewById<TextView>(R.id.priceText)

        automatic.setOnClickListener { viewModel.selectMode(requireContext(), SpeedUpMode.Automatic) }
        manual.setOnClickListener { viewModel.selectMode(requireContext(), SpeedUpMode.Manually) }
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) viewModel.setSelectedValue(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        view.findViewById<Button>(R.id.confirmButton).setOnClickListener {
            val mode = viewModel.mode.value?.first ?: SpeedUpMode.Manually
            onConfirm?.invoke(mode, if (mode == SpeedUpMode.Manually) viewModel.price.value?.first else null)
            dismiss()
        }

        viewModel.mode.observe(viewLifecycleOwner) { (mode, _) ->
            automatic.isChecked = mode == SpeedUpMode.Automatic
            manual.isChecked = mode == SpeedUpMode.Manually
            slider.visibility = if (mode == SpeedUpMode.Manually) View.VISIBLE else View.GONE
        }
        viewModel.dataset.observe(viewLifecycleOwner) {
            // The slider counts steps from min to max.
            slider.max = if (it.step > 0) ((it.max - it.min) / it.step).toInt() else 0
            slider.progress = it.index
            minMax.text = getString(R.string.speed_up_min_max, it.min, it.max, it.currency.orEmpty())
        }
        viewModel.minMaxVisible.observe(viewLifecycleOwner) { minMax.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.price.observe(viewLifecycleOwner) { (value, currency) -> price.text = getString(R.string.speed_up_price, value, currency) }
        viewModel.toastMessage.observe(viewLifecycleOwner) { ToastHelper.showToast(requireContext(), it, false) }
        viewModel.closeEvent.observe(viewLifecycleOwner) { dismiss() }
    }
}
