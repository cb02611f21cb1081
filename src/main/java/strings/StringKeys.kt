package strings

import com.priravik.priravik.PriravikApplication

/** Keys of the texts the server may replace: a text's key is its string resource's name. */
object StringKeys {

    @JvmStatic
    fun keyFor(resId: Int): String = PriravikApplication.context.resources.getResourceEntryName(resId)
}
