package share

import androidx.annotation.StringRes
import com.priravik.priravik.PriravikApplication

/** Remote texts are keyed by the name of the string resource they replace. */
object ResourceKeys {
    fun keyOf(@StringRes id: Int): String = PriravikApplication.context.resources.getResourceEntryName(id)
}
