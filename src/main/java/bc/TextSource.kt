package bc

/** A text given as a literal, a string resource, or nothing. */
sealed class TextSource

data class TextLiteral(val value: String) : TextSource()

data class TextResource(val id: Int) : TextSource()

object TextEmpty : TextSource()
