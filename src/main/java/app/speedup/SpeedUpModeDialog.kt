/*
 * Builds a SpeedUpViewModel from the SpeedUpResponse in the arguments and the app graph's memory
 * cache and remote config, then wires the panel in two directions. Input goes into the view model:
 * the switch goes to selectMode and a dragged slider to setSelectedValue. The view model's live
 * data flows back into the views. OK reads the mode and price from the view model's current
 * values. The confirm callback is set only by newInstance.
 */
package app.speedup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.binding.SpeedupSearchPanelBinding
import app.di.BaseApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.priravik.struct.SpeedUpResponse
import ui.controls.ToastHelper

/**
 * The speed-up panel of a searching trip: the car's icon, automatic mode on the switch (the server
 * raises the price by its step) or the rider's own price on the slider, between its min and max. OK
 * hands the mode and, for manual, the new price to [onConfirm].
 */
class SpeedUpModeDialog : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(response: SpeedUpResponse, onConfirm: (SpeedUpMode, Double?) -> Unit) = SpeedUpModeDialog().apply {
            arguments = bundleOf("extraSpeedUpResponse" to response)
            // Kept only in this field, not in the arguments, so it is lost when the system
            // recreates the fragment. The null check in onViewCreated handles that case.
            this.onConfirm = onConfirm
        }
    }

    private var onConfirm: ((SpeedUpMode, Double?) -> Unit)? = null

    /**
     * Created on first access from the listeners and observers below. The factory passes the
     * fragment's arguments, which hold the response, to the view model.
     */
    private val viewModel: SpeedUpViewModel by lazy {
        val graph = (requireContext().applicationContext as BaseApplication).graph
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SpeedUpViewModel(arguments, graph.memoryCache, graph.remoteConfigManager) as T
        })[SpeedUpViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SpeedupSearchPanelBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Recreated by the system without its callback: nothing would take the choice.
        if (onConfirm == null) {
            dismissAllowingStateLoss()
            return
        }
        val binding = SpeedupSearchPanelBinding.bind(view)
        binding.vHeader.tvTitle.setText(R.string.speed_up_title)
        binding.tvSubHeader.setText(R.string.speed_up_subtitle)
        binding.tvAutoSearchHint.setText(R.string.speed_up_automatic_hint)
        binding.tvPriceManuallyTitle.setText(R.string.speed_up_manual)

        // Switch on means Automatic. The mode observer sets isChecked, but a CompoundButton only
        // notifies on a real change, so mirroring the mode does not loop back here.
        binding.sMode.setOnCheckedChangeListener { _, checked ->
            viewModel.selectMode(requireContext(), if (checked) SpeedUpMode.Automatic else SpeedUpMode.Manually)
        }
        binding.sbPrice.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress that the observers below set arrives with fromUser false, so it is not
                // fed back into the view model.
                if (fromUser) viewModel.setSelectedValue(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        binding.bOk.setOnClickListener {
            // Manually is assumed before the view model has a mode. The price is sent only for the
            // manual mode, and it is null while the view model has none.
            val mode = viewModel.mode.value?.first ?: SpeedUpMode.Manually
            onConfirm?.invoke(mode, if (mode == SpeedUpMode.Manually) viewModel.price.value?.first else null)
            dismiss()
        }

        viewModel.mode.observe(viewLifecycleOwner) { (mode, _) ->
            val manual = mode == SpeedUpMode.Manually
            binding.sMode.isChecked = !manual
            binding.tvAutoSearchHint.visibility = if (manual) View.GONE else View.VISIBLE
            binding.llManualPriceContainer.visibility = if (manual) View.VISIBLE else View.GONE
            // the slider stands at the step the rider chose, kept while the automatic mode was on
            (viewModel.valueForMode(mode) as? Int)?.let { binding.sbPrice.progress = it }
        }
        viewModel.dataset.observe(viewLifecycleOwner) {
            // The slider counts steps from min to max.
            binding.sbPrice.max = if (it.step > 0) ((it.max - it.min) / it.step).toInt() else 0
            // This is set after max because the SeekBar clamps progress to its current max; the
            // other order could cut the index down to the old max.
            binding.sbPrice.progress = it.index
            // A null currency shows as nothing rather than the text null.
            binding.tvPriceManuallyMin.text = getString(R.string.speed_up_price, it.min, it.currency.orEmpty())
            binding.tvPriceManuallyMax.text = getString(R.string.speed_up_price, it.max, it.currency.orEmpty())
        }
        viewModel.minMaxVisible.observe(viewLifecycleOwner) {
            val visibility = if (it) View.VISIBLE else View.GONE
            binding.tvPriceManuallyMin.visibility = visibility
            binding.tvPriceManuallyMax.visibility = visibility
        }
        viewModel.iconRes.observe(viewLifecycleOwner) { binding.ivImage.setImageResource(it) }
        viewModel.price.observe(viewLifecycleOwner) { (value, currency) ->
            binding.tvPrice.text = getString(R.string.speed_up_price, value, currency)
            // This is read from manualPrice on each price change. When manualPrice is null, the
            // line is blank.
            binding.tvPriceManuallyValue.text = viewModel.manualPrice?.let { getString(R.string.speed_up_surcharge, it, currency) }
        }
        viewModel.toastMessage.observe(viewLifecycleOwner) { ToastHelper.showToast(requireContext(), it, false) }
        // Lets the view model close the panel itself, without calling the OK callback.
        viewModel.closeEvent.observe(viewLifecycleOwner) { dismiss() }
    }
}
