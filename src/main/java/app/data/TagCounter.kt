/*
 * Counts occurrences per string tag.
 */
package app.data

interface TagCounter {
    fun increment(tag: String)
    fun getCount(tag: String): Int
}
