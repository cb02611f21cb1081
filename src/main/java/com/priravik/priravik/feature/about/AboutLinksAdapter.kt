/*
 * Binds a nullable list of title and URL links to single text rows; a null list yields no rows. A
 * row whose title or URL is null or empty is hidden rather than removed, so positions still match
 * the list. The row is formatted through the link_fmt resource and parsed as HTML, and any
 * exception while binding also hides the row.
 */
package com.priravik.priravik.feature.about

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.login.AboutApplicationLink
import com.priravik.tools.StringExtension
import ui.controls.ErrorLinkMovementMethod
import app.binding.AboutLinkBinding
import app.extensions.ViewUtils
import app.ui.FontManager
import utils.ThreadUtils

class AboutLinksAdapter(private val links: List<AboutApplicationLink>?) : RecyclerView.Adapter<AboutLinksAdapter.LinkViewHolder>() {

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        // getOrNull turns an out-of-range position into a null item, which hides the row.
        val item = links?.getOrNull(position)
        val binding = holder.getBinding()
        val textView = binding.linkText
        runCatching {
            val context = textView.context

            val title = item?.title
            val url = item?.url

            if (!title.isNullOrEmpty() && !url.isNullOrEmpty()) {
                ViewUtils.show(textView)

                FontManager.setRegular(textView)
                if (ThreadUtils.isTablet(context)) {
                    textView.movementMethod = ErrorLinkMovementMethod.getInstance()
                }
                // link_fmt receives the URL as its first argument and the title as its second.
                textView.text = StringExtension.fromHtml(String.format(context.getString(R.string.link_fmt), url, title))
            } else {
                // Both branches set visibility, so a recycled row that showed a link is hidden
                // again.
                ViewUtils.hide(textView)
            }
        }.onFailure {
            ViewUtils.hide(textView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = AboutLinkBinding.inflate(layoutInflater, parent, false)
        return LinkViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return links?.size ?: 0
    }

    inner class LinkViewHolder(private val binding: AboutLinkBinding) : RecyclerView.ViewHolder(binding.root) {
        fun getBinding(): AboutLinkBinding = binding
    }
}
