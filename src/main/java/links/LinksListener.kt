package links

import com.priravik.priravik.struct.LinkItem

/** Opens a menu link: inside the app or outside it. */
interface LinksListener {
    fun onLinkClick(item: LinkItem)
    fun onExternalLink(item: LinkItem)
}
