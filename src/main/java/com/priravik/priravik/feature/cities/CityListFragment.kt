/*
 * Shows the city picker: a search field, a country selector at the end of the toolbar, and the
 * city list. Typed text, taps on the country selector and a chosen city all go to the shared view
 * model. The fragment redraws from three LiveData streams: the selected country, the city items
 * and the selected city. The adapter is a field that outlives the view, so it is detached in
 * onDestroyView and attached again when the first item list arrives for a new view.
 */
package com.priravik.priravik.feature.cities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import app.binding.CountrySpinnerBinding
import app.ui.FontManager
import app.ui.adapters.CityListAdapter
import com.priravik.base.R
import com.priravik.priravik.struct.City

class CityListFragment : CityBaseFragment() {
    private lateinit var spinnerBinding: CountrySpinnerBinding
    /**
     * Built once per fragment with an empty list; the chosen city is passed to the view model
     * rather than handled here.
     */
    private val cityAdapter: CityListAdapter = CityListAdapter(emptyList(), object : CityListAdapter.OnCitySelectedListener {
         override fun onCitySelected(city: City) {
             viewModel.selectCity(city)
         }
     }, null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        val toolbar = binding.ablToolbarRoot.toolBar
        // attachToParent is false so the view can be added below with its own ActionBar params,
        // where Gravity.END places it at the toolbar's trailing edge.
        spinnerBinding = CountrySpinnerBinding.inflate(inflater, toolbar, false)
        val layoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.END
        )
        toolbar.addView(spinnerBinding.root, layoutParams)
        return root
    }

    override fun onDestroyView() {
        // Detaching before super releases the old RecyclerView, because the adapter field lives
        // longer than the view.
        binding.list.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ablToolbarRoot.toolBar.setTitle(R.string.select_city)

        val searchBar = binding.ablToolbarRoot.searchBar

        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onSearchChanged(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // onBeforeSearchChange fires only when the change neither removes nor inserts any
                // characters.
                if (count == 0 && after == 0) {
                    viewModel.onBeforeSearchChange()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onTextChanged(s)
            }
        })

        styleToolbarTextViews()

        FontManager.setRegular(spinnerBinding.countrySpinner)
        spinnerBinding.countrySpinner.setOnClickListener {
            viewModel.openScreen(TripRepository.COUNTRIES)
        }

        // The country selector is hidden while no country is selected, and its text is the
        // selected country's name.
        viewModel.selectedCountry().observe(viewLifecycleOwner) { country ->
            spinnerBinding.countrySpinner.visibility = if (country == null) View.GONE else View.VISIBLE
            spinnerBinding.countrySpinner.text = country?.name
        }

        // Only the first component of each emission is used. The first emission for a view stops
        // the forced loading view and attaches the adapter, and later ones only replace its items.
        viewModel.cityItems().observe(viewLifecycleOwner) { (list) ->
            if (binding.list.adapter == null) {
                binding.list.setForceShow(false)
                binding.list.adapter = cityAdapter
            }
            cityAdapter.setItems(list)
        }

        // A null city passes a null id, which clears the adapter's current city.
        viewModel.selectedCity().observe(viewLifecycleOwner) { city ->
            cityAdapter.setCurrentCityId(city?.id)
        }
    }
}
