/*
 * Interface for a pair of open and close tracking calls.
 */
package app.analytics

interface OpenCloseContract {
    fun trackOpen()

    fun trackClose()
}
