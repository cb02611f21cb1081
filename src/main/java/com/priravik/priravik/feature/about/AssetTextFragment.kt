package com.priravik.priravik.feature.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.binding.AssetTextBinding
import app.dialog.BaseSnackFragment
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.tools.StringExtension
import java.io.BufferedReader
import java.io.InputStreamReader
import utils.ThreadUtils
import ui.controls.ErrorLinkMovementMethod

class AssetTextFragment : BaseSnackFragment() {
    private lateinit var binding: AssetTextBinding

    companion object {
        fun newInstance(assetName: String?): AssetTextFragment {
            return AssetTextFragment().apply {
                arguments = Bundle().apply { putString("extraAssetName", assetName) }
            }
        }
    }

    override fun display() {
        super.display()
        val buf = StringBuilder()
        var reader: BufferedReader? = null
        try {
            // A missing argument falls back to an empty name. Lines are appended without
            // separators, so the file's line breaks are dropped.
            reader = BufferedReader(InputStreamReader(requireContext().assets.open((arguments?.getString("extraAssetName", "")?:"")), "UTF-8"))
            var str = reader.readLine()
            while (str != null) {
                buf.append(str)
                str = reader.readLine()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try { reader?.close() } catch (ignored: Throwable) {}
        }
        binding.assetText.text = StringExtension.fromHtml(buf.toString())
        if (ThreadUtils.isTablet(requireContext())) {
            binding.assetText.movementMethod = ErrorLinkMovementMethod.getInstance()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = AssetTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.copyright)
        FontManager.setRegular(binding.assetText)
        display()
    }
}
