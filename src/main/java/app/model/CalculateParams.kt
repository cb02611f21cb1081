package app.model

/**
 * What the server needs to price or place an order: the order's fields by name (route,
 * tariffIds, options, payment…). Null entries are left out.
 */
data class CalculateParams(val params: Map<String, Any>? = null) {
    companion object {
        @JvmStatic
        fun of(vararg entries: Pair<String, Any?>): CalculateParams =
            CalculateParams(entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }
}
