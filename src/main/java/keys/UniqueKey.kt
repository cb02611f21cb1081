package keys

import java.util.UUID

/** Keys that never repeat. */
object UniqueKey {
    fun next(): UUID = UUID.randomUUID()
}
