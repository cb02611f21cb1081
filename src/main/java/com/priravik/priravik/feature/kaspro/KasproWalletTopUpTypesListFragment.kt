/*
 * Lists the types of one top-up method and opens the type info step for the type the user taps,
 * passing that type as the navigation argument. It sets the method name as the host toolbar title.
 * On every scroll it turns the list's scroll offset into a 0..1 progress for the host's toolbar
 * shadow through SeekControl.
 */
package com.priravik.priravik.feature.kaspro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentKasproWalletTopUpTypesListBinding
import ui.SeekControl
import app.dialog.BaseSnackFragment
import app.extensions.navigateSafe
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.KasproTopUpMethodType
import com.priravik.tools.StringExtension

class KasproWalletTopUpTypesListFragment: BaseSnackFragment(), FlagHolder {

    private lateinit var binding: FragmentKasproWalletTopUpTypesListBinding

    private val args by navArgs<KasproWalletTopUpTypesListFragmentArgs>()

    /**
     * Always true, so back presses on this step reach the host's default handling.
     */
    override fun isFlagSet(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentKasproWalletTopUpTypesListBinding.inflate(inflater, container, false)
        return with(binding) {
            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((requireActivity() as? SeekControl)
            ?.setText(
                StringExtension.fromHtml(args.method.name)
            ))

        with(binding.typesList) {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // RecyclerView scrolls its rows rather than itself, so the offset is computed
                    // instead of read from scrollY.
                    val scrollY = binding.typesList.computeVerticalScrollOffset()
                    (activity as? SeekControl)
                        ?.getProgress()?.let { scrollBoundary ->
                            val progress = when ((scrollY < scrollBoundary)) {
                                true -> scrollY.toFloat() / scrollBoundary
                                else -> 1f
                            }
                            (activity as? SeekControl)
                                ?.setProgress(progress)
                        }
                } })
            (args.method.types ?: ArrayList()).let { list ->

                with(KasproTopUpTypesAdapter(list, object : KasproTopUpTypesAdapter.Listener {
                    override fun onTypeSelected(item: KasproTopUpMethodType) {
                        // Uses the fragment's nav controller; the tapped type becomes the type
                        // info step's argument.
                        this@KasproWalletTopUpTypesListFragment.findNavController()
                            .navigateSafe(KasproTopUpTypesListFragmentDirections.actionToTypeInfo(item))
                    }
                })) {
                    adapter = this
                }

            }
        }
    }

}
