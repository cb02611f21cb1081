package utils

import com.priravik.priravik.struct.Option

object OptionUtils {

    /**
     * The trip's chosen options with the newly chosen ones added: an option of the same id is
     * replaced by the new one. Null when neither list is given.
     */
    @JvmStatic
    fun mergeOptions(current: List<Option>?, chosen: List<Option>?): List<Option>? {
        if (current == null && chosen == null) return null
        val merged = LinkedHashMap<Int, Option>()
        current.orEmpty().forEach { merged[it.id] = it }
        chosen.orEmpty().forEach { merged[it.id] = it }
        return merged.values.toList()
    }
}
