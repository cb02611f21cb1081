package extensions

import com.priravik.priravik.struct.status.Status

/** The trips of a cached list that are Status items (others are left out); null for no list. */
fun List<*>?.asStatusList(): List<Status>? = this?.filterIsInstance<Status>()
