package app.tariff

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.di.BaseApplication
import com.priravik.base.R
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

/**
 * Picks tariffs of one category (several when the category allows multiple choice), the ones
 * already requested checked. With showCategories the tariffs of every category are listed. Until
 * the tariffs are loaded it only says so.
 */
class CategoriesDialog : DialogFragment() {

    interface CategoriesCallbacks {
        fun onTariffSelected(tariffs: List<Tariff>, selectedCarrier: Carrier?)
    }

    companion object {
        fun newInstance(
            callbacks: CategoriesCallbacks,
            categoryCode: String? = null,
            requestedTariffs: List<Int>?,
            loadingFinished: Boolean,
            showCategories: Boolean = false,
            categoryId: Int? = null
        ) = CategoriesDialog().apply {
            this.callbacks = callbacks
            arguments = bundleOf(
                "categoryCode" to categoryCode,
                "categoryId" to categoryId,
                "requestedTariffs" to requestedTariffs?.toIntArray(),
                "loadingFinished" to loadingFinished,
                "showCategories" to showCategories
            )
        }
    }

    private var callbacks: CategoriesCallbacks? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext()).setTitle(R.string.Tariff)
            .setNegativeButton(R.string.Cancel, null)
        val categories = (requireContext().applicationContext as BaseApplication).graph.tariffsInteractor.getTariffs(-1).orEmpty()
        val category = categories.firstOrNull {
            it.code == args.getString("categoryCode") || it.id != null && it.id == args.get("categoryId")
        }
        if (!args.getBoolean("loadingFinished") || category == null) {
            return builder.setMessage(R.string.loadingData).create()
        }
        val tariffs = if (args.getBoolean("showCategories")) categories.flatMap { it.tariffs.orEmpty() } else category.tariffs.orEmpty()
        val names = tariffs.map { it.name.orEmpty() }.toTypedArray()
        val requested = args.getIntArray("requestedTariffs") ?: IntArray(0)
        if (!category.isMultiply) {
            builder.setSingleChoiceItems(names, tariffs.indexOfFirst { it.id in requested }) { _, which ->
                callbacks?.onTariffSelected(listOf(tariffs[which]), null)
                dismissAllowingStateLoss()
            }
        } else {
            val checked = BooleanArray(tariffs.size) { tariffs[it].id in requested }
            builder.setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(R.string.Ok) { _, _ ->
                    callbacks?.onTariffSelected(tariffs.filterIndexed { i, _ -> checked[i] }, null)
                }
        }
        return builder.create()
    }
}
