/*
 * Contract for a seek control; only setEnabled has a default, and it does nothing.
 */
package ui

interface SeekControl {
    fun setVisible(visibility: Boolean)
    fun setProgress(progress: Float)
    fun setText(text: CharSequence?)
    fun setEnabled(enabled: Boolean) {}
    fun getProgress(): Int
}
