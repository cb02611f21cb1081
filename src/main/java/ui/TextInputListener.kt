/*
 * Only onInputCleared must be implemented; the change and submit callbacks default to doing
 * nothing.
 */
package ui

interface TextInputListener {
    fun onInputCleared()
    fun onInputChanged(inputText: String?) {}
    fun onInputSubmitted(inputText: String?) {}
}
