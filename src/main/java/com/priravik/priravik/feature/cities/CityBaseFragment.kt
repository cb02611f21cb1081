/*
 * Sets up the shared layout for picking a place: a list with not-found and shimmer loading views,
 * a toolbar that starts hidden above the screen, and a search bar. The view model comes from the
 * activity, so every fragment of this kind in that activity shares one CoroutineLauncher. Its
 * searchBarState drives the screen. The first flag switches between a no-data state and search
 * mode, and the second chooses whether the toolbar slides in or snaps into place. Subclasses call
 * super in onCreateView and onViewCreated, then fill the toolbar and list themselves.
 */
package com.priravik.priravik.feature.cities

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.binding.CountriesCitiesBinding
import app.dialog.BaseSnackFragment
import app.extensions.ViewUtils
import app.ui.FontManager
import com.priravik.base.R
import app.extensions.hideKeyboard
import ui.controls.DividerItemDecoration
import kotlin.math.abs

open class CityBaseFragment: BaseSnackFragment() {
    /**
     * Assigned in onCreateView, so it cannot be read before that call; subclasses use it right
     * after calling super there.
     */
    protected lateinit var binding: CountriesCitiesBinding
    protected val viewModel: CoroutineLauncher by activityViewModels<CoroutineLauncher>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CountriesCitiesBinding.inflate(inflater)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val list = binding.list
        list.setEmptyView(binding.notFoundView)
        list.addItemDecoration(DividerItemDecoration(requireContext()))
        // Closes the soft keyboard as soon as the user starts dragging the list, not when a scroll
        // settles.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard(this@CityBaseFragment, recyclerView)
                }
            }
        })

        // Uses the shimmer placeholder as the list's loading view and forces it to show;
        // CityListFragment turns forcing off when it first attaches its adapter.
        binding.shimmerEmpty.root.addItems(2, 6, binding.shimmerEmpty.shimmerItemsContainer)
        list.setLoadingView(binding.shimmerEmpty.root)
        list.setForceShow(true)

        // Start with the toolbar hidden above the screen
        binding.ablToolbarRoot.root.measure(0, 0)
        // measure(0, 0) passes unspecified specs, so measuredHeight is the toolbar's natural
        // height before layout; a 56 px toolbar gets translationY -56 and sits fully above the
        // screen.
        binding.ablToolbarRoot.root.translationY = -1f * binding.ablToolbarRoot.root.measuredHeight

        // Only screens that are not the root get a back icon, and it leaves through navigateBack.
        if (!viewModel.isRootScreen()) {
            val toolbar = binding.ablToolbarRoot.toolBar
            ViewUtils.applyNavigationIcon(toolbar, requireContext())
            toolbar.setNavigationContentDescription(R.string.back)
            toolbar.setNavigationOnClickListener { v -> navigateBack(this, v) }
        }

        FontManager.setRegular(binding.ablToolbarRoot.searchBar)

        viewModel.searchBarState().observe(this.viewLifecycleOwner) { (first, second) ->
                if (first) {
                    binding.ablToolbarRoot.llSearchContainer.visibility = View.GONE
                    binding.shimmerEmpty.shimmerItemsContainer.visibility = View.GONE
                    binding.notFoundView.setText(R.string.NoData)
                    binding.notFoundView.visibility = View.VISIBLE
                } else {
                    binding.ablToolbarRoot.llSearchContainer.visibility = View.VISIBLE
                    binding.notFoundView.setText(R.string.nothing_found)
                }

                if (second) {
                    // Slide the toolbar in, keeping the content offset by its visible part
                    val animator = ValueAnimator.ofFloat(binding.ablToolbarRoot.root.translationY, 0f)
                    // The content is pushed down by how far the toolbar has moved so far: with
                    // start -56 and value -20 the offset is 36, and it reaches 56 when the
                    // animation ends at 0.
                    val start = binding.ablToolbarRoot.root.translationY
                    animator.addUpdateListener {
                        val value = it.animatedValue
                        if (value is Float) {
                            binding.ablToolbarRoot.root.translationY = value
                            ViewUtils.setTopOffset(
                                binding.contentLayout,
                                abs(abs(start) - abs(value)).toInt()
                            )
                        }
                    }
                    animator.duration = 250
                    animator.start()
                } else {
                    // Without animation the offset jumps to the toolbar's remaining hidden height,
                    // for example 56 when it is fully hidden, which is read before translationY is
                    // reset to 0.
                    ViewUtils.setTopOffset(
                        binding.contentLayout,
                        abs(binding.ablToolbarRoot.root.translationY).toInt()
                    )
                    binding.ablToolbarRoot.root.translationY = 0f
                }
            }
    }

    /**
     * Centers each TextView that is a direct child of the toolbar, such as the title, and gives it
     * the regular font; call it after setTitle, because a Toolbar adds its title view as a child
     * only once a title is set.
     */
    protected fun styleToolbarTextViews() {
        for (i in 0 until binding.ablToolbarRoot.toolBar.childCount) {
            val view = binding.ablToolbarRoot.toolBar.getChildAt(i)
            if (view is TextView) {
                view.gravity = Gravity.CENTER_VERTICAL
                view.textAlignment = View.TEXT_ALIGNMENT_CENTER
                FontManager.setRegular(view)
            }
        }
    }
    /**
     * Uses the activity's back handling, so leaving this screen takes the same path as the system
     * back button.
     */
    private fun navigateBack(fragment: CityBaseFragment, v: View) {
        fragment.requireActivity().onBackPressed()
    }
}
