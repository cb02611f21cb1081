package utils

// Left-to-right embedding marks: digits and times keep their order inside right-to-left text.
private const val LTR_EMBEDDING = '\u202A'
private const val POP_DIRECTIONAL = '\u202C'

/** The text inside left-to-right embedding marks (once: wrapped text is returned as is). */
fun CharSequence.wrap(): CharSequence =
    if (startsWith(LTR_EMBEDDING)) this else "$LTR_EMBEDDING$this$POP_DIRECTIONAL"

/** The text without the marks [wrap] adds. */
fun CharSequence.unwrap(): CharSequence = toString().filter { it != LTR_EMBEDDING && it != POP_DIRECTIONAL }
