/*
 * Holds two collection helpers: one keeps the non-null, non-Default entries of a scope list in a
 * ScopeSet, the other merges two collections into an insertion-ordered set.
 */
package scopes

import containers.ScopeSet
import messaging.MessagingServiceBase

fun filterValidScopes(scopes: Iterable<MessagingServiceBase?>): ScopeSet<MessagingServiceBase?> {
    val result = ScopeSet<MessagingServiceBase?>()
    for (scopeObj in scopes) {
        if (scopeObj != null && scopeObj != MessagingServiceBase.Default) {
            result.add(scopeObj)
        }
    }
    return result
}

// Adds to collection1 in place when it already is a LinkedHashSet, otherwise copies it first.
fun <T> union(collection1: Collection<T?>?, collection: Collection<T?>): Collection<T?>? {
    // An empty second collection returns the first unchanged, even when null; a null first returns
    // the second itself, not a copy.
    if (collection.isEmpty()) {
        return collection1
    }
    if (collection1 == null) {
        return collection
    }
    if (collection1 is LinkedHashSet<*>) {
        @Suppress("UNCHECKED_CAST")
        val result = collection1 as LinkedHashSet<T?>
        result.addAll(collection)
        return result
    } else {
        val result = LinkedHashSet(collection1)
        result.addAll(collection)
        return result
    }
}
