/*
 * Shows a searchable country list. Each search bar edit is forwarded to the viewModel, and a
 * lazily built CityAdapter sends row taps back to the same viewModel. The countries LiveData is
 * observed for the view's lifetime and fills that adapter. The adapter is attached to the list on
 * the first emission and detached in onDestroyView, while the adapter instance itself belongs to
 * the fragment and is reused by later views.
 */
package com.priravik.priravik.feature.cities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import app.extensions.orFalse
import app.ui.adapters.CityAdapter
import com.priravik.base.R
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo

class CityListFragment2 : CityBaseFragment() {
    companion object {
        /**
         * The flag is stored under SHOW_COUNTRY_CODE and read once, when the adapter is first
         * built; a missing argument becomes false through orFalse.
         */
        fun newInstance(showCountryCode: Boolean) = CityListFragment2().apply {
            arguments = Bundle().apply {
                putBoolean("SHOW_COUNTRY_CODE", showCountryCode)
            }
        }
    }

    /**
     * Built on first access, so arguments and viewModel are read at that moment rather than when
     * the fragment is constructed.
     */
    private val adapterLazy = lazy {
        CityAdapter(listOf(),
                arguments?.getBoolean("SHOW_COUNTRY_CODE").orFalse(),
                object : CityAdapter.Listener {
                    override fun onCountryInfoSelected(countryInfo: CountryInfo) {
                        viewModel.selectCountryInfo(countryInfo)
                    }

                    override fun onCountrySelected(country: Country) {
                        viewModel.selectCountry(country)
                    }
                })
    }
    private val adapter by adapterLazy

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        ablToolbarRoot.toolBar.setTitle(R.string.select_country)

        with(ablToolbarRoot.searchBar) {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    viewModel.onSearchChanged(editable.toString())
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    // A call where count and after are both zero removes and inserts nothing; only
                    // such calls trigger onBeforeSearchChange.
                    if (count == 0 && after == 0) {
                        viewModel.onBeforeSearchChange()
                    }
                }

                override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    viewModel.onTextChanged(text)
                }
            })
        }
        styleToolbarTextViews()

        viewModel.getCountries().observe(viewLifecycleOwner, Observer { countries ->
            if (list.adapter == null) {
                list.setForceShow(false)
                list.adapter = adapter
            }

            // Each emission is a pair whose first and second parts become the two arguments of
            // updateItems.
            adapter.updateItems(countries.first, countries.second)
        })
    }

    override fun onDestroyView() {
        // Clearing the adapter here lets the fragment-scoped adapter outlive this view without
        // holding the old list; the next view's first emission attaches it again.
        binding.list.adapter = null
        super.onDestroyView()
    }
}
