package app.tariff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.binding.FragmentTariffsBinding
import app.binding.TariffDescriptionBinding
import app.di.BaseApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.priravik.feature.tariffs.TariffsCategoryAdapter
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory

/**
 * The tariff panel: the tariffs of one category with their prices for the order the caller put in
 * the memory cache (TariffsPanelViewModel), the ones already requested checked. A tap picks a tariff
 * of a single-choice category; in a multiple-choice one the taps check tariffs and Select hands them
 * over. With showCategories the categories are listed above to switch between them. Until the
 * tariffs are loaded the loader covers the panel.
 */
class CategoriesDialog : BottomSheetDialogFragment(), TariffAdapter.OnTariffClickListener {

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
                "selectedTariffs" to requestedTariffs?.let { ArrayList(it) },
                "loadingFinished" to loadingFinished,
                "extraShowTariffCategories" to showCategories,
                "tariffInfoEnabled" to true
            )
        }
    }

    private var callbacks: CategoriesCallbacks? = null
    private lateinit var binding: FragmentTariffsBinding

    private val graph by lazy { (requireContext().applicationContext as BaseApplication).graph }

    private val viewModel: TariffsPanelViewModel by lazy {
        val args = Bundle(requireArguments())
        // A category given by its id (a trip's) is looked up by its code.
        if (args.getString("categoryCode") == null) {
            args.putString("categoryCode", graph.tariffsInteractor.getCategoryById(args.get("categoryId") as? Int)?.code)
        }
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = graph.tariffsPanelViewModelFactory.create(args) as T
        })[TariffsPanelViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTariffsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tariffsAdapter = TariffAdapter(this)
        binding.tariffsList.adapter = tariffsAdapter
        val categoriesAdapter = TariffsCategoryAdapter(object : TariffsCategoryAdapter.Listener {
            override fun onCategoryClick(category: TariffCategory?) = viewModel.setCategory(category)
        })
        binding.categoriesList.adapter = categoriesAdapter
        binding.loaderContainer.visibility = if (requireArguments().getBoolean("loadingFinished")) View.GONE else View.VISIBLE
        // While the loader shows, a tap on it asks for the prices again.
        binding.loaderContainer.setOnClickListener { viewModel.calculatePrices() }

        viewModel.tariffs.observe(viewLifecycleOwner) { categories ->
            binding.categoriesList.visibility = if (categories.isEmpty()) View.GONE else View.VISIBLE
            categoriesAdapter.setItems(categories.toMutableList())
        }
        viewModel.prices.observe(viewLifecycleOwner) { (category, items) ->
            binding.loaderContainer.visibility = View.GONE
            binding.categoryHeader.root.text = category?.categoryName
            categoriesAdapter.setSelected(category, items.filter { it.isSelected }.map { it.id })
            binding.selectButton.visibility = if (category?.isMultiply == true) View.VISIBLE else View.GONE
            tariffsAdapter.setItems(items)
        }
        viewModel.selectedTariffs.observe(viewLifecycleOwner) { tariffs ->
            callbacks?.onTariffSelected(tariffs, null)
            dismissAllowingStateLoss()
        }
        binding.selectButton.setOnClickListener { viewModel.publishSelectedTariffs() }
    }

    override fun onItemSelected(item: TariffAdapter.TariffItem) = viewModel.onTariffClicked(item)

    /** The tariff's description, as the server writes it (HTML), under its name. */
    override fun onItemInfoClicked(item: TariffAdapter.TariffItem) {
        val tariff = graph.tariffsInteractor.getTariffsByIds(listOf(item.id)).firstOrNull() ?: return
        val description = TariffDescriptionBinding.inflate(layoutInflater)
        description.toolbar.toolbar.title = tariff.name
        description.tariffDescriptionContent.loadData(tariff.description.orEmpty(), "text/html", "utf-8")
        AlertDialog.Builder(requireContext()).setView(description.root).show()
    }
}
