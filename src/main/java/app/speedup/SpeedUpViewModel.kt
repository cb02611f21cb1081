/*
 * Builds the speed-up screen state from a SpeedUpResponse passed in the arguments bundle and
 * exposes it as LiveData. When the response is missing, init only fires the close event. Otherwise
 * it publishes the mode, min/max visibility, picker dataset, vehicle icon and a first price. Every
 * LiveData write uses setValue on the main thread and postValue elsewhere. selectedValue, a picker
 * index, is the shared state: setSelectedValue changes it, and updatePrice turns it into basePrice
 * plus index times step.
 */
package app.speedup

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.extensions.BooleanUtils
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.tools.remoteconfig.RemoteConfigManager
import cache.MemoryCache
import utils.ThreadUtils
import ui.controls.SingleLiveEvent
import kotlin.math.ceil

/**
 * ViewModel holding the speed-up options state.
 */
class SpeedUpViewModel(
    arguments: Bundle?,
    private val memoryCache: MemoryCache,
    private val remoteConfigManager: RemoteConfigManager
) : CoroutineViewModel() {

    /**
     * Null when the bundle is null or lacks the key; init then only emits the close event.
     */
    private var speedUpResponse: SpeedUpResponse? = arguments?.getParcelable("extraSpeedUpResponse")

    /**
     * The second component is true only when the mode comes from a user selection that selectMode
     * accepted.
     */
    private val _mode = MutableLiveData<Pair<SpeedUpMode, Boolean>>()
    val mode: LiveData<Pair<SpeedUpMode, Boolean>> = _mode

    private val _minMaxVisible = MutableLiveData<Boolean>()
    val minMaxVisible: LiveData<Boolean> = _minMaxVisible

    private val _toastMessage = SingleLiveEvent<String>()
    val toastMessage: LiveData<String> = _toastMessage

    private val _minMaxData = MutableLiveData<SpeedUpManualDataset>()
    val dataset: LiveData<SpeedUpManualDataset> = _minMaxData

    private val _iconRes = MutableLiveData<Int>()
    val iconRes: LiveData<Int> = _iconRes

    private val _price = MutableLiveData<Pair<Double, String>>()
    val price: LiveData<Pair<Double, String>> = _price

    private val _close = SingleLiveEvent<Unit>()
    val closeEvent: LiveData<Unit> = _close

    /**
     * An index of the manual step, not an amount; prices multiply it by step.
     */
    private var selectedValue: Int = 0

    init {
        if (speedUpResponse == null) {
            if (ThreadUtils.isMainThread()) {
                _close.setValue(Unit)
            } else {
                _close.postValue(Unit)
            }
        } else {
            // Automatic is offered only when modeFlag maps to 1; any other value starts in
            // Manually.
            val initialMode = if (BooleanUtils.toFlag(speedUpResponse?.modeFlag) == 1) {
                SpeedUpMode.Automatic
            } else {
                SpeedUpMode.Manually
            }
            if (ThreadUtils.isMainThread()) {
                _mode.setValue(Pair(initialMode, false))
            } else {
                _mode.postValue(Pair(initialMode, false))
            }

            val showMinMax = BooleanUtils.toFlag(speedUpResponse?.minMaxFlag) == 1
            if (ThreadUtils.isMainThread()) {
                _minMaxVisible.setValue(showMinMax)
            } else {
                _minMaxVisible.postValue(showMinMax)
            }

            // Without a stored index, start a quarter of the way between min and max
            selectedValue = speedUpResponse?.manually?.index
                ?: runCatching {
                    // Default index example: min 200, max 1000 and step 50 give ceil(800 / 4) =
                    // 200, then ceil(200 / 50) - 1 = 3. A null step gives 0, negative results are
                    // raised to 0, and any exception falls back to 0.
                    val idx = speedUpResponse?.manually?.step?.let { step ->
                        val max = BooleanUtils.orZero(speedUpResponse?.manually?.max)
                        val min = BooleanUtils.orZero(speedUpResponse?.manually?.min)
                        val avg = ceil((max - min) / 4)
                        (ceil(avg / step).toInt() - 1).let { if (it < 0) 0 else it }
                    } ?: 0
                    idx
                }.getOrElse { 0 }

            val manually = speedUpResponse?.manually
            val remoteConfigShowMinMax = run {
                // The remote config switch counts as on for "1" or for "true" in any case. It
                // feeds only the dataset, while minMaxVisible comes from the response flag.
                val k = remoteConfigManager.getCachedString("speedSearchNewPanelNeedShowMinMax")
                "1" == k || k.equals("true", ignoreCase = true)
            }
            val dataset = SpeedUpManualDataset(
                min = BooleanUtils.orZero(manually?.min),
                max = BooleanUtils.orZero(manually?.max),
                isMinMaxVisible = remoteConfigShowMinMax,
                step = BooleanUtils.orZero(manually?.step),
                index = selectedValue,
                currency = loadCurrency()
            )
            if (ThreadUtils.isMainThread()) {
                _minMaxData.setValue(dataset)
            } else {
                _minMaxData.postValue(dataset)
            }
            // Unknown or null vehicle types get the economy icon.
            val iconRes = when (speedUpResponse?.vehicleType) {
                "MOTORCYCLE" -> R.drawable.ic_speedup_map_moto
                "TRUCK" -> R.drawable.ic_speedup_map_cargo
                else -> R.drawable.ic_speedup_map_economy
            }
            if (ThreadUtils.isMainThread()) {
                _iconRes.setValue(iconRes)
            } else {
                _iconRes.postValue(iconRes)
            }
            updatePrice(initialMode)
        }
    }

    private fun loadCurrency(): String {
        // Returns an empty string when the cache holds no String under this key.
        return memoryCache.get("CURRENCY") as? String ?: ""
    }

    private fun updatePrice(mode: SpeedUpMode) {
        if (mode == SpeedUpMode.Automatic) {
            val price = BooleanUtils.orZero(speedUpResponse?.automatic?.price)
            if (ThreadUtils.isMainThread()) {
                _price.setValue(Pair(price, loadCurrency()))
            } else {
                _price.postValue(Pair(price, loadCurrency()))
            }
        } else {
            // Manual price example: basePrice 300, index 3 and step 50 give 300 + 150 = 450.
            val basePrice = BooleanUtils.orZero(speedUpResponse?.basePrice)
            val value = selectedValue
            val step = BooleanUtils.orZero(speedUpResponse?.manually?.step)
            val price = basePrice + (value * step)
            if (ThreadUtils.isMainThread()) {
                _price.setValue(Pair(price, loadCurrency()))
            } else {
                _price.postValue(Pair(price, loadCurrency()))
            }
        }
    }

    fun selectMode(context: Context, mode: SpeedUpMode) {
        // Without modeFlag 1 the requested mode is ignored. The mode is forced back to Manually
        // with false, a toast explains why, and the manual price is shown.
        if (BooleanUtils.toFlag(speedUpResponse?.modeFlag) == 1) {
            if (ThreadUtils.isMainThread()) {
                _mode.setValue(Pair(mode, true))
            } else {
                _mode.postValue(Pair(mode, true))
            }
            updatePrice(mode)
        } else {
            if (ThreadUtils.isMainThread()) {
                _mode.setValue(Pair(SpeedUpMode.Manually, false))
            } else {
                _mode.postValue(Pair(SpeedUpMode.Manually, false))
            }
            val message = context.getString(R.string.UnavailableBecauseAdditionalOptions)
            if (ThreadUtils.isMainThread()) {
                _toastMessage.setValue(message)
            } else {
                _toastMessage.postValue(message)
            }
            updatePrice(SpeedUpMode.Manually)
        }
    }

    fun valueForMode(mode: SpeedUpMode): Any? = when (mode) {
        is SpeedUpMode.Manually -> selectedValue
        else -> null
    }

    fun setSelectedValue(value: Int) {
        selectedValue = value
        // The price follows the index only while the current mode is Manually; in Automatic mode
        // the new index is only stored.
        if (mode.value?.first == SpeedUpMode.Manually) {
            updatePrice(SpeedUpMode.Manually)
        }
    }

    val manualPrice: Double?
        get() {
            val isManual = mode.value?.first == SpeedUpMode.Manually
            // Unlike updatePrice, this leaves out basePrice, so index 3 and step 50 give 150. It
            // returns null outside Manually mode.
            return if (isManual) selectedValue * BooleanUtils.orZero(speedUpResponse?.manually?.step) else null
        }
}
